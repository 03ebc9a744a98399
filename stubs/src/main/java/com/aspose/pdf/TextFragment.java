// Stand-in for the PDF library's text fragment: a string, where its baseline starts, and its TextState.
package com.aspose.pdf;

public class TextFragment {
	final String text;
	Position position = new Position(0, 0);
	private final TextState textState = new TextState();

	public TextFragment(String text) {
		this.text = text;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public TextState getTextState() {
		return textState;
	}
}
