// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter (iText is AGPL and not used here): only
// getInstance, which ui/print/DocumentPreviewPanel and util/print/PrinterManager call; OpenPDF's
// (com.lowagie.text.pdf) writer does the writing. Its DocumentException is unchecked, and the
// callers catch Exception.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {

	public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os) {
		return com.lowagie.text.pdf.PdfWriter.getInstance(document.getDocument(), os);
	}
}
