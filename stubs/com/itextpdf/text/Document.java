// Stand-in for iText 5's com.itextpdf.text.Document (iText is AGPL and not used here): only the
// members that ui/print/DocumentPreviewPanel.generatePDF and util/print/PrinterManager.imprimirPdf
// call, handing the work to an OpenPDF (com.lowagie.text) document.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class Document {
	private final com.lowagie.text.Document document = new com.lowagie.text.Document();

	/** The OpenPDF document, for com.itextpdf.text.pdf.PdfWriter.getInstance. */
	public com.lowagie.text.Document getDocument() {
		return document;
	}

	public void open() {
		document.open();
	}

	public boolean newPage() {
		return document.newPage();
	}

	public boolean add(Phrase phrase) {
		return document.add(phrase.getPhrase());
	}

	public boolean setPageSize(Rectangle pageSize) {
		return document.setPageSize(pageSize);
	}

	public void close() {
		document.close();
	}
}
