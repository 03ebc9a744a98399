// Stand-in for the Word library's break kinds: the one DocumentBuilder.insertBreak is given.
package com.aspose.words;

public final class BreakType {
	public static final int PAGE_BREAK = 1;

	private BreakType() {
	}
}
