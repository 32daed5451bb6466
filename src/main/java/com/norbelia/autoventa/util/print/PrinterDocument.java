package com.norbelia.autoventa.util.print;

import android.util.Log;

import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Vector;

/**
 * Clase abstracta para poder crear documentos destinados a imprimir.<br>
 */
public abstract class PrinterDocument {

	private static char ESCAPE = (char) 27;
	
	private static final int MAX_HEIGHT = 44;
	protected Vector<StringBuffer[]> vctHojas;
	protected StringBuffer buffer;
	public static final int PAD_LEFT = 0;
	public static final int PAD_RIGHT = 1;

	/**
	 *  Añade una nueva hoja al final del documento
	 */
	protected void addHoja() {
		this.vctHojas.add(this.crearHoja());
	}
	
	/**
	 *  Devuelve la hoja con numHoja
	 * @param numHoja
	 */
	protected StringBuffer[] getHoja(int numHoja) {
		// Returns null for a page index past the end; a negative index still throws.
		StringBuffer[] s = null;
		if (numHoja < this.vctHojas.size()) {
			s = this.vctHojas.get(numHoja);
		} 
		return s;
	}
	
	/**
	 * Devuelve la hoja actual
	 */
	public StringBuffer[] getHojaActual() {
		// Throws when no page was added yet, so addHoja must be called first.
		return this.vctHojas.get(this.vctHojas.size() - 1);
	}
	
	/**
	 * Constructor
	 */
	public PrinterDocument() {
		super();
		this.vctHojas = new Vector<StringBuffer[]>();
		this.buffer = new StringBuffer();
	}
	
	
	/**
	 * Prepara la hoja para su impresión, cada clase hija debe sobreescribir este método para personalizar el documento
	 */
	public abstract void prepare();
	
	/**
	 * Devuelve el documento con encoding RTF
	 * @return 
	 */
	public String toRTF() {
		StringBuffer s = new StringBuffer("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fnil\\fcharset0 Courier New;}}\r\\viewkind4\\uc1\\pard\\lang3082\\f0\\fs20                                                                                 \\par\r");
		for (int i = 0; i < this.vctHojas.size(); i++) {
			StringBuffer[] hoja = this.getHoja(i);
			for (int j = 0; j < hoja.length; j++) {				
				s.append(hoja[j].toString() + "\\par ");
			}
		}
		// One closing brace ends the RTF group opened above, however many pages there are.
		s.append("}");
		return s.toString();
	}
	
	/**
	 * Escribe txt en la posición x,y de hoja
	 * @param hoja
	 * @param x
	 * @param y
	 * @param maxLenghtBeforeCut
	 * @param s
	 */
	protected void write(StringBuffer[] hoja, int x, int y, String s, int maxLenghtBeforeCut) {
		
		if (s == null) s = "";
		// Long text is cut to maxLenghtBeforeCut minus 2 characters plus an asterisk, e.g. limit
		// 10 leaves 8 characters and a star, 9 in all.
		if (s.length() > maxLenghtBeforeCut) s = s.substring(0, maxLenghtBeforeCut -2) + "*";
		write(hoja, x, y, s);
	}
	
	/**
	 * Escribe un entero en la posición x,y de hoja. Si el entero excede size se contará igual en la posición.
	 * @param hoja
	 * @param x
	 * @param y
	 * @param i
	 * @param size Debe devolver un número superior o igual en número de caracteres a i incluido el signo
	 */
	protected void write(StringBuffer[] hoja, int x, int y, int i, int size) {
		
		this.write(hoja, x, y, i, 0, size);
	}
	
	/**
	 * Escribe un entero en la posición x,y de hoja. Si el entero excede size se contará igual en la posición.
	 * @param hoja
	 * @param x
	 * @param y
	 * @param l
	 * @param size Debe devolver un número superior o igual en número de caracteres a i incluido el signo
	 */
	protected void write(StringBuffer[] hoja, int x, int y, long l, int size) {
		
		this.write(hoja, x, y, l, 0, size);
	}
	
	/**
	 * Escribe un double en la posición x,y de hoja. Se escribe el número sin decimales.<br>
	 * Si el número de caracteres excede de size se contabilizarán igualmente los carcteres en la posición x,y.
	 * @param hoja
	 * @param x
	 * @param y
	 * @param d
	 * @param size Tamaño del número
	 */
	protected void write(StringBuffer[] hoja, int x, int y, double d, int size) {
		
		this.write(hoja, x, y, d, 0, size);
	}
	
	/**
	 * Escribe un double en la posición x,y de hoja. Se escribe el número <code>decimals</code> decimales.<br>
	 * Si el número de caracteres excede de size se contabilizarán igualmente los carcteres en la posición x,y.
	 * @param hoja
	 * @param x
	 * @param y
	 * @param d
	 * @param decimals
	 * @param size
	 */
	protected void write(StringBuffer[] hoja, int x, int y, double d, int decimals, int size) {
		
		StringBuffer mascara = new StringBuffer(0);
		mascara.append("###,###,###,###,###");
		if (decimals > 0) mascara.append(".");
		mascara.append(StringFormater.space(decimals).replace(" ", "#"));
		String sd = StringFormater.format(d, mascara.toString());
		sd = StringFormater.alignRight(sd, size);
		// Right aligns within size columns; when the number is wider than size the start moves
		// left of x.
		this.write(hoja, (x + (size - sd.length())), y, sd);
	}
	
	/**
	 * Escribe un txt en la posición x,y de hoja
	 * @param hoja
	 * @param x
	 * @param y
	 * @param s
	 */
	protected void write(StringBuffer[] hoja, int x, int y, String s) {
		
		if (s == null) s = "";
		if (y < hoja.length) {
			StringBuffer w = hoja[y];
			// A column past the row's end, such as the liquidación's consumo at 89, is reached
			// with blanks.
			while (w.length() < x) w.append(' ');
			if (s.length() > 0)
				w.replace(x, x + s.length(), s);
		}else{
			Log.i("Print", "línea:" + y + " no disponible");
		}
	}
	
	/**
	 * Crea una hoja para escribir por líneas (string & StringBuffer)
	 * @return 
	 */
	protected StringBuffer[] crearHoja() {
		int width = 87;
		StringBuffer[] hoja = new StringBuffer[MAX_HEIGHT];
		for (int i = 0; i < MAX_HEIGHT; i++) {
			// Each line starts as 87 spaces so writes replace characters at fixed columns.
			hoja[i] = new StringBuffer(StringFormater.space(width));
		}
		return hoja;
	}
	
	public String toString(String tipoImpresora) {
		
		StringBuffer justificado = new StringBuffer();
		
		//secuencias de inicio según el tipo de impresora
		if (tipoImpresora.equals("PCL")) {
			justificado.append(ESCAPE);
			justificado.append("(s0p16.67h12.0v0s0b3T");
		} else if (tipoImpresora.equals("EPSON")) {
			justificado.append(ESCAPE);
			justificado.append("k2");
			justificado.append(ESCAPE);
			justificado.append("M");
		}
		for (int i = 0; i < this.vctHojas.size();i++) {
			
			// PCL and N/C output gets a 10 space left margin at the start of each page.
			if (tipoImpresora.equals("PCL") || tipoImpresora.equals("N/C")) justificado.append(StringFormater.space(10));
			    
			StringBuffer[] sb = this.vctHojas.get(i);
			
			for (int j = 0; j < sb.length; j++) {

				// This loop reads every character but keeps nothing, so it does not change the
				// output.
				for (int k = 0; k < sb[j].length(); k++) {
					sb[j].charAt(k);
				}
				// Trailing blanks and control characters are trimmed so each line ends at its last
				// printed character.
				justificado.append(PrinterDocument.rtrim(sb[j].toString()) + "\r\n");
			}
			if (tipoImpresora.equals("PCL") || tipoImpresora.equals("EPSON")) {
				// PCL and EPSON pages end with a form feed; N/C uses a visible text marker
				// instead, on a line of its own.
				justificado.append("\f");//añadir salto de página
			} else if (tipoImpresora.equals("N/C")) {
				justificado.append("< NEW PAGE >\r");
			}
		}
		return justificado.toString(); 
	}
	
    public String toPrinter (String s) {

		StringBuffer jastifiedText = new StringBuffer();
        int j = 0;
        int i = 0;
        String c1 = null;
        while (i < s.length()) {
            j = i + 1;
            c1 = s.substring(i, j);
            // Line feeds are dropped and carriage returns become a bar, turning CRLF line ends
            // into single bar separators.
            if (c1.equals("\n")) c1 = "";
            if (c1.equals("\r")) c1 = "|";
            jastifiedText.append(c1);
            i = i + 1;
        }
        return jastifiedText.toString();
    }
        
	/**
	 * Si el string es null devuelve ""<br>
	 * En caso contrario devuelve el propio string.
	 * 
	 * @param s
	 * @return 
	 */
	protected String getNotNullString(String s) {
		
		return ((s == null) ? "" : s);
	}
	
	/**
	 * Quitar los blancks del lado derecho
	 * @param tmp
	 * @return
	 */
	public static String rtrim(String tmp) {
		
		StringBuffer s = new StringBuffer(tmp);
		// Anything at or below a space counts as blank, including tabs and control characters.
		while (s.length() > 0 && s.charAt(s.length()-1) <= ' ') {
			s.setLength(s.length()-1);
		}
		return s.toString();
	}
	
}
