/*
 * Checks how Main validates its command line. A one-page PDF is made, and four malformed calls
 * must each be rejected. The same call made complete must then convert it to PNG and report
 * success.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line as Main checks it: each rejected call exits 1 with code 11. */
class MainContractTest {
	@TempDir
	File dir;

	/**
	 * Rejection means exit status 1 and code 11 in the JSON result line that MainRunner parses
	 * from the output.
	 */
	private void assertRejected(List<String> args) throws Exception {
		MainRunner.Result r = MainRunner.runArgs(args);
		assertEquals(1, r.exit, r.toString());
		assertEquals(11, r.code, r.toString());
	}

	@Test
	void rejectsBadCallsAndRunsAGoodOne() throws Exception {
		File pdf = new File(dir, "one.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(pdf);
		}
		String in = MainRunner.b64(pdf.getPath());
		String out = MainRunner.b64(new File(dir, "one.png").getPath());
		// The sign is the MD5 hex of the Base64 output path, as MainRunner.sign computes it.
		String sign = MainRunner.sign(out);
		String options = "format=png;method=0;dpi=36;";

		// no -o
		assertRejected(List.of("-i", in, "-sign", sign, "-convert", "pdf2image", "-options", options));
		// a sign that is not the MD5 of -o
		assertRejected(List.of("-i", in, "-o", out, "-sign", MainRunner.sign(in), "-convert", "pdf2image", "-options", options));
		// neither -convert nor -operate
		assertRejected(List.of("-i", in, "-o", out, "-sign", sign, "-options", options));
		// an unknown tool
		assertRejected(List.of("-i", in, "-o", out, "-sign", sign, "-convert", "pdf2nothing", "-options", options));

		// Each rejected call above differs from this one in a single respect.
		MainRunner.Result r = MainRunner.runArgs(List.of("-i", in, "-o", out, "-sign", sign, "-convert", "pdf2image", "-options", options));
		assertEquals(0, r.exit, r.toString());
		assertEquals(0, r.code, r.toString());
		assertEquals("success", r.msg, r.toString());
	}
}
