// Stand-in for iText 5's com.itextpdf.text.Phrase (iText is AGPL and not used here): only the
// constructor that ui/print/DocumentPreviewPanel and util/print/PrinterManager call, made into an
// OpenPDF (com.lowagie.text) phrase.
package com.itextpdf.text;

public class Phrase {
	private final com.lowagie.text.Phrase phrase;

	public Phrase(String text, Font font) {
		phrase = new com.lowagie.text.Phrase(text, font.getFont());
	}

	/** The OpenPDF phrase, for Document.add. */
	com.lowagie.text.Phrase getPhrase() {
		return phrase;
	}
}
