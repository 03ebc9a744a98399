// Helper of the office stand-ins (words, cells, slides, pdf): converts a file with LibreOffice
// (`soffice --headless --convert-to`) in a temporary folder with its own user profile.
package com.aspose.soffice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

public final class LibreOffice {
	/**
	 * Converts data, a file of type inputExt, as `--convert-to convertTo` does (e.g. "pdf",
	 * "doc:MS Word 97") and returns the file LibreOffice wrote; fails with LibreOffice's own output
	 * when it wrote none.
	 */
	public static byte[] convert(byte[] data, String inputExt, String convertTo) throws IOException {
		Path work = Files.createTempDirectory("soffice");
		try {
			Path input = work.resolve("in." + inputExt);
			Files.write(input, data);
			Path outDir = work.resolve("out");
			// A profile of its own, so that runs at the same time don't lock each other out.
			ProcessBuilder builder = new ProcessBuilder("soffice", "-env:UserInstallation=" + work.resolve("profile").toUri(),
					"--headless", "--convert-to", convertTo, "--outdir", outDir.toString(), input.toString());
			builder.redirectErrorStream(true);
			Process process = builder.start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				process.destroy();
				Thread.currentThread().interrupt();
				throw new IOException("interrupted while LibreOffice converted to " + convertTo, e);
			}
			File[] written = outDir.toFile().listFiles();
			if (written == null || written.length == 0) {
				throw new IOException("LibreOffice made no " + convertTo + " file (exit " + process.exitValue() + "): " + output);
			}
			return Files.readAllBytes(written[0].toPath());
		} finally {
			try (Stream<Path> paths = Files.walk(work)) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** A file's type as LibreOffice is told it: its name's extension, in lower case. */
	public static String typeOf(String path) {
		String name = Path.of(path).getFileName().toString();
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}

	private LibreOffice() {
	}
}
