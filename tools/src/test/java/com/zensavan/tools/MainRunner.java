/*
 * Runs Main in a child JVM on the test classpath and reads back what it reports. run builds the
 * argument list a user would type, with Base64 paths and an MD5 sign of the output argument. It
 * hands that list to runArgs, which starts the process, collects its merged output and picks out
 * the last JSON result line.
 */
package com.zensavan.tools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts Main in a child JVM as a user does: Base64 paths, the sign, then the tool and its options. */
final class MainRunner {
	/**
	 * exit is the process status. code and msg come from the last result line, or are -1 and null
	 * if there is none. out is the whole output.
	 */
	static final class Result {
		final int exit;
		final int code;
		final String msg;
		final String out;

		Result(int exit, int code, String msg, String out) {
			this.exit = exit;
			this.code = code;
			this.msg = msg;
			this.out = out;
		}

		@Override
		public String toString() {
			return "exit " + exit + ", code " + code + ", msg " + msg + "\n" + out;
		}
	}

	/**
	 * Matches a whole line such as {"code":11,"msg":"..."}. MULTILINE lets ^ and $ match at each
	 * line of the output.
	 */
	private static final Pattern RESULT = Pattern.compile("^\\{\"code\":(\\d+),\"msg\":\"(.*)\"\\}$", Pattern.MULTILINE);

	static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Lowercase hex of the MD5 over the UTF-8 bytes of the Base64 string, not of the plain path.
	 */
	static String sign(String b64Output) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b64Output.getBytes(StandardCharsets.UTF_8)));
	}

	/** kind is "-convert" or "-operate"; every option string becomes one -options. */
	static Result run(List<File> inputs, File output, String kind, String tool, String... options) throws Exception {
		// Argument order is each -i, then -o, -sign, the kind and the tool, then one -options per
		// string. Two inputs and one option give 12 arguments.
		List<String> args = new ArrayList<>();
		for (File input : inputs) {
			args.add("-i");
			args.add(b64(input.getPath()));
		}
		String out = b64(output.getPath());
		args.add("-o");
		args.add(out);
		args.add("-sign");
		args.add(sign(out));
		args.add(kind);
		args.add(tool);
		for (String option : options) {
			args.add("-options");
			args.add(option);
		}
		return runArgs(args);
	}

	static Result runArgs(List<String> mainArgs) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-Djava.awt.headless=true");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("Main");
		command.addAll(mainArgs);
		// stderr is merged into stdout and read to the end before waiting, so the child cannot
		// block on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		byte[] bytes = process.getInputStream().readAllBytes();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		String text = new String(bytes, StandardCharsets.UTF_8);
		Matcher m = RESULT.matcher(text);
		int code = -1;
		String msg = null;
		// Later matches overwrite earlier ones, so the last result line wins.
		while (m.find()) {
			code = Integer.parseInt(m.group(1));
			msg = m.group(2);
		}
		return new Result(process.exitValue(), code, msg, text);
	}

	private MainRunner() {
	}
}
