// Stand-in for the PDF library's list of what a page lays out: here, images.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class Paragraphs {
	private List<Image> items = new ArrayList<>();

	public void add(Image image) {
		items.add(image);
	}

	boolean isEmpty() {
		return items.isEmpty();
	}

	/** Hands the items over once, so that a second save does not draw them twice. */
	List<Image> takeAll() {
		List<Image> taken = items;
		items = new ArrayList<>();
		return taken;
	}
}
