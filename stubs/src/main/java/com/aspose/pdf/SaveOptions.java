// Stand-in base of the PDF library's save options (office formats).
package com.aspose.pdf;

public abstract class SaveOptions {
}
