/*
 * Tests the shared PDFBase helpers that turn page-range, option and sign strings into values and
 * sort exceptions into error codes. Each check calls one static method and compares its result
 * with a literal.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.MissingOptionException;
import org.junit.jupiter.api.Test;

/** The parsing and error rules every tool rests on. */
class PDFBaseTest {
	@Test
	void pageRanges() {
		// A null or blank range means every page from 1 up to the page count given, here 3.
		assertEquals(Set.of(1, 2, 3), PDFBase.ParsePageRange(null, 3));
		assertEquals(Set.of(1, 2, 3), PDFBase.ParsePageRange(" ", 3));
		// out of range numbers and malformed parts are left out
		assertEquals(Set.of(1, 3, 5, 6), PDFBase.ParsePageRange("1,3,x,5-7,0", 6));
		// numbers as written, one set a part
		assertEquals(List.of(Set.of(1, 2), Set.of(5), Set.of(9, 10, 11, 12)), PDFBase.ParsePageRangeToList("1-2,5,9-12", 10));
	}

	@Test
	void options() {
		// The leading space is trimmed, empty parts between ";;" are skipped, and a value is split
		// only at its first '=', so psw keeps "a=b".
		Map<String, String> map = PDFBase.ParseOptionsToMap(" format=png;psw=a=b;;");
		assertEquals("png", map.get("format"));
		assertEquals("a=b", map.get("psw"));
		assertTrue(PDFBase.ParseOptionsToMap(null).isEmpty());
	}

	@Test
	void signAndErrorClasses() {
		// printf %s YS5wZGY= | md5sum
		assertTrue(PDFBase.CheckSignString("32a6ffd1abac2150e62d3b3aea2af796", "YS5wZGY="));
		// The same digits in upper case fail, so the match is case-sensitive and expects
		// lower-case hex.
		assertFalse(PDFBase.CheckSignString("32A6FFD1ABAC2150E62D3B3AEA2AF796", "YS5wZGY="));
		assertFalse(PDFBase.CheckSignString("", "YS5wZGY="));
		// Option, number and missing-file errors all give 11, while any other exception, such as
		// IllegalStateException below, gives 1.
		assertEquals(11, PDFBase.ClassifyError(new MissingOptionException("o")));
		assertEquals(11, PDFBase.ClassifyError(new NumberFormatException("x")));
		assertEquals(11, PDFBase.ClassifyError(new FileNotFoundException("x")));
		assertEquals(1, PDFBase.ClassifyError(new IllegalStateException("x")));
	}
}
