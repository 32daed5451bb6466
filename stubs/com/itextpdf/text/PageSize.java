// Stand-in for iText 5's com.itextpdf.text.PageSize (iText is AGPL and not used here): only the
// A5 size that ui/print/DocumentPreviewPanel and util/print/PrinterManager pass to
// Document.setPageSize, as OpenPDF's (com.lowagie.text) rectangle.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class PageSize {
	public static final Rectangle A5 = com.lowagie.text.PageSize.A5;
}
