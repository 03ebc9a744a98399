package com.zensavan.tools;

import com.aspose.pdf.Font;
import com.aspose.pdf.FontRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.cli.ParseException;

/**
 * Base class of every tool: the result code and message, the license flag, and the helpers the
 * tools share for options, page ranges, paths, errors and the fallback font.
 */
public abstract class PDFBase {
	protected boolean _License_OK = false;
	private int _ResultCode = 0;
	private String _ResultMsg = null;

	// Wide-coverage families tried in order for text the PDF code writes; a CJK family first.
	private static final String[] FALLBACK_FONT_FAMILIES = { "Noto Sans CJK SC", "WenQuanYi Zen Hei",
			"Droid Sans Fallback", "DejaVu Sans", "Liberation Sans", "FreeSans" };
	private static boolean _FontConfigured = false;
	private static Font _EmbeddedFallbackFont = null;

	public abstract void InitLicense();

	public abstract boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath);

	public abstract void StopOperate();

	public boolean IsLicenseOK() {
		return _License_OK;
	}

	public void SetResult(int code, String msg) {
		_ResultCode = code;
		_ResultMsg = msg;
	}

	public int GetResultCode() {
		return _ResultCode;
	}

	public String GetResultMsg() {
		return _ResultMsg;
	}

	/** Prints the one result line {"code":N,"msg":"..."}. */
	public static void PrintResult(int code, String msg) {
		StringBuilder sb = new StringBuilder();
		for (char c : (msg == null ? "" : msg).toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		System.out.println("{\"code\":" + code + ",\"msg\":\"" + sb + "\"}");
	}

	/** The sign is the lower-case hex MD5 of the output path exactly as given (its Base64 text). */
	public static boolean CheckSignString(String sign, String outputPath) {
		if (sign == null || sign.isEmpty() || outputPath == null) {
			return false;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(outputPath.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(digest).equals(sign);
		} catch (Exception e) {
			return false;
		}
	}

	public static int DumpThrowable(String where, Throwable t) {
		System.out.println(where + " Error: " + t);
		t.printStackTrace(System.out);
		return ClassifyError(t);
	}

	/** 11 for a caller's mistake, 1 for anything else. */
	public static int ClassifyError(Throwable t) {
		if (t instanceof ParseException || t instanceof IllegalArgumentException
				|| t instanceof FileNotFoundException || t instanceof NoSuchFileException) {
			return 11;
		}
		return 1;
	}

	/** "a=1;b=x=y;" gives {a=1, b=x=y}; null or empty gives an empty map. */
	public static Map<String, String> ParseOptionsToMap(String optionString) {
		Map<String, String> map = new HashMap<>();
		if (optionString == null || optionString.isEmpty()) {
			return map;
		}
		for (String part : optionString.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				map.put(part.substring(0, eq).trim(), part.substring(eq + 1));
			}
		}
		return map;
	}

	/** "1,3,5-7": the pages within 1..totalPages; null or blank gives every page. */
	public static Set<Integer> ParsePageRange(String pageRange, int totalPages) {
		TreeSet<Integer> pages = new TreeSet<>();
		if (pageRange == null || pageRange.isBlank()) {
			for (int i = 1; i <= totalPages; i++) {
				pages.add(i);
			}
			return pages;
		}
		for (Set<Integer> part : ParsePageRangeToList(pageRange, totalPages)) {
			for (int page : part) {
				if (page >= 1 && page <= totalPages) {
					pages.add(page);
				}
			}
		}
		return pages;
	}

	/** "1-3,5" gives [{1,2,3},{5}], numbers as written; a malformed part is skipped. */
	public static List<Set<Integer>> ParsePageRangeToList(String pageRange, int totalPages) {
		List<Set<Integer>> list = new ArrayList<>();
		if (pageRange == null) {
			return list;
		}
		for (String part : pageRange.split(",")) {
			try {
				String[] bounds = part.trim().split("-", -1);
				int from = Integer.parseInt(bounds[0].trim());
				int to = bounds.length == 2 ? Integer.parseInt(bounds[1].trim()) : from;
				if (bounds.length > 2 || from > to) {
					continue;
				}
				TreeSet<Integer> set = new TreeSet<>();
				for (int i = from; i <= to; i++) {
					set.add(i);
				}
				list.add(set);
			} catch (NumberFormatException e) {
				// malformed part: skipped
			}
		}
		return list;
	}

	public static String NormalizePsw(String psw) {
		return psw == null ? "" : psw;
	}

	/** "/a/report.v2.pdf" gives "report.v2". */
	public String getFileNameWithoutExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Picks, once, the first fallback family found on this machine, marked for embedding. */
	public static synchronized void InitFontConfiguration() {
		if (_FontConfigured) {
			return;
		}
		_FontConfigured = true;
		for (String family : FALLBACK_FONT_FAMILIES) {
			try {
				Font font = FontRepository.findFont(family);
				if (font != null) {
					font.setEmbedded(true);
					_EmbeddedFallbackFont = font;
					System.out.println("fallback font: " + family);
					return;
				}
			} catch (Throwable t) {
				// not on this machine: try the next family
			}
		}
		System.out.println("no fallback font found");
	}

	public static Font GetEmbeddedFallbackFont() {
		return _EmbeddedFallbackFont;
	}
}
