// Stand-in for the PDF library's font repository: finds this machine's TrueType (.ttf) files by
// family name, read from each file's naming table with PDFBox's fontbox.
package com.aspose.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.fontbox.ttf.NamingTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;

public class FontRepository {
	private static final List<String> REGULAR = List.of("regular", "book", "normal", "roman");
	private static Map<String, File> files;
	private static final Map<String, Font> fonts = new HashMap<>();

	/** The family's regular style if there is one; null when no file of that family is installed. */
	public static synchronized Font findFont(String name) {
		if (files == null) {
			files = scan();
		}
		File file = files.get(name.trim().toLowerCase());
		return file == null ? null : fonts.computeIfAbsent(file.getPath(), p -> new Font(file));
	}

	private static Map<String, File> scan() {
		String home = System.getProperty("user.home");
		Map<String, File> found = new HashMap<>();
		for (String dir : List.of("/usr/share/fonts", "/usr/local/share/fonts", home + "/.fonts",
				home + "/.local/share/fonts", System.getProperty("java.home") + "/lib/fonts")) {
			if (!Files.isDirectory(Path.of(dir))) {
				continue;
			}
			try (Stream<Path> paths = Files.walk(Path.of(dir))) {
				paths.filter(p -> p.toString().toLowerCase().endsWith(".ttf")).sorted().forEach(p -> {
					try (TrueTypeFont ttf = new TTFParser().parse(new RandomAccessReadBufferedFile(p.toFile()))) {
						NamingTable naming = ttf.getNaming();
						String family = naming.getFontFamily().toLowerCase();
						boolean regular = REGULAR.contains(String.valueOf(naming.getFontSubFamily()).toLowerCase());
						if (regular || !found.containsKey(family)) {
							found.put(family, p.toFile());
						}
					} catch (IOException | RuntimeException unreadable) {
						// not a TrueType font PDFBox reads: left out
					}
				});
			} catch (IOException unreadable) {
				// a folder that cannot be read: left out
			}
		}
		return found;
	}
}
