// Stand-in for iText 5's com.itextpdf.text.Font (iText is AGPL and not used here): only the
// members that ui/print/DocumentPreviewPanel and util/print/PrinterManager use, made into an
// OpenPDF (com.lowagie.text) font.
package com.itextpdf.text;

public class Font {
	public static final int NORMAL = com.lowagie.text.Font.NORMAL;

	public enum FontFamily {
		COURIER(com.lowagie.text.Font.COURIER);

		private final int family;

		FontFamily(int family) {
			this.family = family;
		}
	}

	private final com.lowagie.text.Font font;

	public Font(FontFamily family, float size, int style) {
		font = new com.lowagie.text.Font(family.family, size, style);
	}

	/** The OpenPDF font, for Phrase. */
	com.lowagie.text.Font getFont() {
		return font;
	}
}
