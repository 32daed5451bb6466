package com.norbelia.autoventa.util.text;

import android.util.Log;

import com.norbelia.autoventa.util.collections.ArrayIterator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * <p><strong>StringFormater</strong> proporciona m&eacute;todos de formato a cadenas.</p>
 * <p>Pone los m&eacute;todos est&aacute;ticos b&aacute;sicos para facilitar tareas como trabajar cadenas numericas con formato.</p>
 */
public class StringFormater {

  /**
   * pluraliza una palabra<br>
   * plural("casa") -> casas<br>
   * plural("manzana") -> manzanas<br>
   * plural("LUZ") -> LUZES (no acaba en vocal)<br>
   * plural("BIBERON") -> BIBERONES (no acaba en vocal)<br> 
   *
   * @param translate
   * @return la palabra en plural, con "s" o "es" en la capitalizaci&oacute;n de la &uacute;ltima letra
   */
  public static String plural(String translate) {
    boolean minusculas= translate.substring(translate.length()-1).toLowerCase().equals(translate.substring(translate.length()-1));
    String plural= minusculas ? "s" : "S";
    // si acaba en vocal añade sólo la "s", en caso contrario intercala una "e"
    plural= translate.concat(endsWithVowel(translate) ? plural : (minusculas ?  "e".concat(plural) : "E".concat(plural)));
    return plural;
  }

  /**
   * matches() needs the whole string to match, so ".*" lets the last character decide. Strings
   * with line breaks do not match, because '.' excludes line terminators here.
   */
  private static final Pattern VOWEL_END = Pattern.compile(".*[aeiouAEIOU]");

  /**
   * Obtiene si una cadena acaba en vocal sin tener en cuenta la capitalizaci&oacute;n
   * @param names
   * @return acaba en vocal o no
   */
  public static boolean endsWithVowel(String names) {
    return VOWEL_END.matcher(names).matches();
  }

  /**
   * primera letra en min&uacute;scula, el resto sin cambios
   * 
   * @param name
   * @return the decapitalized name
   */
  public static String decapitalize(String name) {
    return name.substring(0, 1).toLowerCase().concat(name.substring(1,name.length()));
  }

  /**
   * primera letra en may&uacute;scula, el resto sin cambios
   * 
   * @param name
   * @return the final string
   */
  public static String capitalize(String name) {
    return name.substring(0, 1).toUpperCase().concat(name.substring(1,name.length()));
  }

  /**
   * incrementa una cadena que acaba en digitos.<br>
   * las cadenas: "seccion12" y "wonderman98" retornan "seccion13" y "wonderman99" respectivamente
   * 
   * @param cadena
   * @param incrementa
   * @return an incremented number
   */
  public static String increment(String cadena,int incrementa) {
    int len= cadena.length();
    StringBuffer numero= new StringBuffer(0);
    // busca digitos al final
    for (int i= cadena.length(); i > 0; i--) {
      if (!Character.isDigit(cadena.charAt(i-1)))
        break;
      numero.insert(0, cadena.charAt(i-1));
    }

    return numero.length() > 0 ? cadena.substring(0, cadena.length()-numero.length())
        .concat(formatEBCDIC(Double.parseDouble(numero.toString()) + incrementa, numero.length(), 0)) : cadena;
  }

  /**
   * Obtiene una cadena de "longitud" espacios
   *
   * @param longitud
   * @return longitud espacios en blanco
   */
  public static String space(int longitud) {
    StringBuffer cadena= new StringBuffer(0);
    for (int i= 0; i < longitud; i++)
      cadena.append(" ");
    return cadena.toString();
  }

  /**
   * <P>Alineaci&oacute;n por la izquierda</P>
   *
   * <P>Este m&eacute;todo ajusta el texto a la longitud de salida. 
   * Para completar el tama&ntilde;o, coloca espacios en blanco al final de la cadena de salida
   *
   * <BR>
   * Ejemplo:<BR>
   *
   * <DL>
   * <DT>fooAAA AlignLeft(12)</DT>
   * <DD>retorna "fooAAA      "</DD>
   * </DL>
   *
   * @param inputString
   * @param finalLength
   * @return the final String
   */
  public static String alignLeft(String inputString, int finalLength) {
    return align(inputString, finalLength, nLEFT_ALIGN, true);
  }

  /**
   * <P>Alineaci&oacute;n centrada</P>
   *
   * <P>Este m&eacute;todo ajusta el texto a la longitud de salida. Si el espacio sobrante es impar, el espacio de m&aacute;s queda al final.
   * Para completar el tama&ntilde;o, coloca espacios en blanco a ambos lados de la cadena de salida.</P>
   *
   * <P>Ejemplo:</P>
   *
   * <DL>
   * <DT>fooAAA def AlignCenter(11)</DT>
   * <DD>retorna "fooAAA def "</DD>
   * <DT>fooAAAA AlignCenter(12)</DT>
   * <DD>retorna "  fooAAAA   "</DD>
   * </DL>
   *
   * @param inputString
   * @param finalLength
   * @return the final String
   */
  public static String alignCenter(String inputString,int finalLength) {
    return align(inputString, finalLength, nCENTER_ALIGN, true);
  }

  /**
   * <P>Alineaci&oacute;n por la derecha</P>
   *
   * <P>Este m&eacute;todo ajusta el texto a la longitud de salida. Para completar el tama&ntilde;o, coloca espacios en blanco al principio de la cadena de salida. 
   * Si el texto es m&aacute;s largo, se conservan los &uacute;ltimos caracteres.
   * Ejemplo:
   * </P>
   *
   * <DL>
   * <DT>fooAAA AlignRight(12)</DT> <DD>retorna "      fooAAA"</DD>
   * </DL>
   *
   * @param inputString
   * @param finalLength
   * @return the final string
   */
  public static String alignRight(String inputString,int finalLength) {
    return align(inputString, finalLength, nRIGHT_ALIGN, true);
  }

  /** Trabaja con la combinación de todas las anteriores. */
  public static String align(String inputString,int finalLength, int align_type, boolean padSpace) {
    if (inputString == null) {
      Log.i("StringFormater", "Alineando string nulo. Asignando \"\"");
      inputString= "";
    }
    StringBuffer output= new StringBuffer();
    int inputLength= inputString.length();    
    // si el tamaño es mayor que el permitido, recortamos
    if (inputString.length() > finalLength) {
      // desde la derecha?
      if (align_type == nRIGHT_ALIGN) {
        output= new StringBuffer(inputString.substring(inputString.length() - finalLength));
      }
      else {
        // alinea el corte con un blanco
        int cutPos= Math.max(inputString.substring(0,finalLength).lastIndexOf(' '), inputString.substring(0,finalLength).lastIndexOf('-'));
        if (cutPos > 0)
          output= new StringBuffer(inputString.substring(0,cutPos) + (padSpace ? space(finalLength-cutPos) : ""));
        else
          output= new StringBuffer(inputString.substring(0,finalLength));
      }
    } else { // en caso contrario rellenamos con espacios en funcion del alineamiento elegido
      int begin= 0;
      switch (align_type) {
      case nCENTER_ALIGN:
        // Integer division puts the odd leftover space at the end. Six characters in 11 columns
        // start at column 2 and leave 3 spaces after.
        begin= (finalLength-inputLength)/2;
        break;

      case nRIGHT_ALIGN:
        begin= finalLength-inputLength;
        break;
      }
      output= new StringBuffer(space(begin));

      // copia los caracteres visibles
      for (int i= 0; i < inputLength; i++)
        output.append(inputString.charAt(i));

      // rellena el resto con espacios
      if (padSpace) {
        output= output.append(space(finalLength-output.length()));
      }
    }
    return output.toString();
  }

  /**
   * Normaliza una cadena en minusculas: transforma las vocales acentuadas, min&uacute;sculas.
   * 
   * @param txt
   * @return a final String
   */
  private static char[] noNormalized = {'\u00e1','\u00e0','\u00e4','\u00e9','\u00e8','\u00eb','\u00ec','\u00ed','\u00ef','\u00f3','\u00f2','\u00fa','\u00f9','\u00fc'};                                  
  private static char[] normalized = {'a','a','a','e','e','e','i','i','i','o','o','u','u','u'};
  /**
   * The text is lowercased first, so the table needs only lowercase accented vowels. Other
   * characters, including 'ñ', are left as they are.
   */
  public static String normalize(String txt) {
    String salida= txt.toLowerCase();
    for (int i= 0; i < noNormalized.length; i++)
      salida= salida.replace(noNormalized[i], normalized[i]);
    return salida;
  }


  // nombres de los alineamientos de texto
  public static final int nLEFT_ALIGN= 0;
  public static final int nCENTER_ALIGN= 1;
  public static final int nRIGHT_ALIGN= 2;

  public static final int nNORMAL_TYPE= 0;
  public static final int n_TYPE= 1;
  public static final int nL_TYPE= 2;

  // para formateo de números
  public static final String cNEG_SUFFIX = "}JKLMNOPQR";
  public static final String cEBCDIC_VALUES_OK = "1234567890";

  /**
   * The Spanish locale supplies the ',' decimal and '.' grouping symbols that format(String, ...)
   * and formatEBCDIC assume.
   */
  public static final Locale DEFAULT_LOCALE = new Locale("ES","es");

  /** formats a date.
   * @see SimpleDateFormat
   *
   * @param date
   * @param mask
   * @return a string
   */
  public static String format(Date date, String mask) {
    // A null date gives "" instead of throwing. A new SimpleDateFormat is created on each call, so
    // no formatter instance is shared between threads.
    return date != null ? new SimpleDateFormat(mask).format(date, new StringBuffer(mask.length()), new FieldPosition(0)).toString() : "";
  }

  /**
   * Formats the whole part of dVal, then its fraction scaled by 100. For masks ending in mm or ss,
   * that fraction is multiplied by 0.6 and appended after ':', so 2.75 gives 2:45.
   */
  public static String toStringTime(Double dVal,String mask) {
    double nEnt= Math.floor(dVal);
    String sEnt= StringFormater.format(nEnt, "####");
    double nDec= 100.0*(dVal-nEnt);
    StringBuffer r= new StringBuffer();
    r.append(sEnt);
    if ((mask.toLowerCase().endsWith("ss")) || (mask.toLowerCase().endsWith("mm"))) {
      String sDec= StringFormater.format(nDec*0.6, "####");
      r.append(':').append(sDec);
    }
    else
      if (mask.toLowerCase().endsWith("hh")) {
        r.append(" días ").append(nDec).append(" horas ");
      }
  return r.toString();
  }


  /** <p>formats a number.</p> <p>Acepta: <ul> <li>enteros</li> <li>float</li> <li>Integer</li> <li>Float</li>
   * <li>Double</li> </ul></p> 
   * @param numero a formatear
   * @param mask patrón de DecimalFormat
   * @return the formatted number
   */
  public static String format(int numero, String mask) {
    return format(new Double(numero).doubleValue(), mask);
  }
  public static String format(Integer numero, String mask) {
    return format((numero == null ? 0.0 : numero.doubleValue()), mask);
  }
  public static String format(float numero,String mascara) {
    return format(new Float(numero), mascara);
  }
  public static String format(Float numero,String mascara) {
    return format(numero.doubleValue(), mascara);
  }
  public static String format(Double numero,String mascara) {
    return format((numero == null ? 0.0 : numero.doubleValue()), mascara);
  }
  /** retira puntos y comas de la cadena convertido a numero y lo formatea segun una mascara
   *
   * @param numero
   * @param mascara pattern mask
   * @return a formatted number
   */
  public static String format(String numero,String mascara) {
    // Reads the Spanish style: '.' is a thousands separator and ',' is the decimal mark. For
    // example, "1.234,5" becomes 1234.5. A text that is not numeric throws NumberFormatException.
    Double d= new Double(numero.replaceAll("\\.","").replaceAll(",","."));
    return format(d, mascara);
  }
  /** formatea un numero segun un patron (mask) de DecimalFormat.<br>
   * El valor se limita al rango que admite la mascara.
   *
   * @param numero
   * @param mascara pattern mask
   * @return a formatted number
   */  
  public static String format(double numero,String mascara) {
    return format(numero,mascara,DEFAULT_LOCALE);
  }
  /** formatea un numero segun un patron (mask).<br>
   * @param numero
   * @param mascara pattern mask
   * @param locale locale id
   * @return a formatted number
   */  
  public static String format(double numero,String mascara,Locale locale) {
    // The value is clamped to the range the mask can show. With "##", 150 is formatted as 99 and
    // -5 as -9.
    double nMax = createDouble(mascara,true);
    double nMin = createDouble(mascara,false);
    double nValor = Math.max(Math.min(numero,nMax),nMin);
    DecimalFormatSymbols s = new DecimalFormatSymbols(locale);
    DecimalFormat f = new DecimalFormat(mascara,s);
    // Establece el numero de decimales segun patron
    int dotdecimal = mascara.indexOf('.') ;
    if (dotdecimal != -1) {
      String nDec= mascara.substring(dotdecimal+1,mascara.length());
      f.setMinimumFractionDigits(nDec.length());
    }
    return f.format(nValor);
  }
  
  public static String format(Number nVal,String mascara) {
    return format(nVal.doubleValue(),mascara);
  }
  
  /**<p>Formatea un numero como codigo EBCDIC de longitud fija, relleno con ceros a la izquierda y sin separador decimal</p>
   *<p><ul><li>numero negativo: el ultimo digito se sustituye por el caracter correspondiente de cNEG_SUFFIX.</li></ul></p>
   *
   *@param numero a formatear
   *@param digits cifras a usar
   *@param decimals decimales a mantener
   */
  public static String formatEBCDIC(int numero,int digits,int decimals) {
    return formatEBCDIC(new Double(numero).doubleValue(),digits,decimals);
  }
  public static String formatEBCDIC(float numero,int digits,int decimals) {
    return formatEBCDIC(new Float(numero).doubleValue(),digits,decimals);
  }
  public static String formatEBCDIC(Integer numero,int digits,int decimals) {
    return formatEBCDIC(numero.doubleValue(),digits,decimals);
  }
  public static String formatEBCDIC(Float numero,int digits,int decimals) {
    return formatEBCDIC(numero.doubleValue(),digits,decimals);
  }
  public static String formatEBCDIC(Double numero,int digits,int decimals) {
    return formatEBCDIC(numero.doubleValue(),digits,decimals);
  }
  public static String formatEBCDIC(String vNumero,int digits,int decimals) {
    Double d= new Double(vNumero);
    return formatEBCDIC(d.doubleValue(),digits,decimals);
  }
  /**
   * Builds a DecimalFormat mask of digits '#' characters, plus a '.' before the last decimals
   * digits. For example, digits 5 and decimals 2 give "###.##". The value is formatted with
   * DEFAULT_LOCALE, whose decimal separator is ',', and that comma is then removed, which leaves
   * an implied decimal point. Worked example for -12.5 with digits 5 and decimals 2: "12,50"
   * becomes "1250", the last 0 is replaced by '}' to give "125}", and padding gives "0125}".
   */
  public static String formatEBCDIC(double numero,int digits,int decimals) {
    boolean negativo= (numero < 0);
    numero= Math.abs(numero);
    StringBuffer sMascara= new StringBuffer(0);
    // One extra mask position holds the '.', but only when decimals are requested.
    int length= decimals > 0 ? 1 : 0;
    for (int i= 0; i < (length+digits); i++)
      if (decimals != 0 && i == (digits-decimals))
        sMascara.append('.');
      else
        sMascara.append('#');
    StringBuffer r= new StringBuffer(format(numero,sMascara.toString()));
    // This relies on the locale writing ',' as the decimal separator. With another locale there
    // might be no comma to delete.
    if (decimals > 0)
      r.deleteCharAt(r.lastIndexOf(","));
    // A negative value is marked only in the last character. The last digit d is replaced by
    // cNEG_SUFFIX.charAt(d), so 0 becomes '}' and 1 becomes 'J'.
    if (negativo) {
      int ultimo= new Integer(r.substring(r.length()-1));
      r= r.deleteCharAt(r.length()-1).append(cNEG_SUFFIX.substring(ultimo,ultimo+1));
    }
    // la alineacion pone espacios en vez de 0
    r = new StringBuffer(alignRight(r.toString(),digits).replace(' ','0'));
    return r.toString();
  }

  /**<p>Elimina cualquier caracter que no sea letra o numero</p>*/
  public static String retainLettersDigits(String sCadena) {
    StringBuffer sb= new StringBuffer();
    for (int i= 0; i < sCadena.length(); i++) {
      char c= sCadena.charAt(i);
      if (Character.isLetterOrDigit(c))
        sb.append(c);
    }
    return sb.toString();
  }
  /**<p>Conserva solo los digitos 0-9</p>*/
  public static String retainDigits(String sCadena) {
    return sCadena.replaceAll("[^0-9]","");
  }  
  /**<p>devuelve la cadena dada de atr&aacute;s hacia adelante</p>*/
  public static String reverseIt(String sCadena) {
    int nLen= sCadena.length();
    StringBuffer sb= new StringBuffer(nLen);
    for (int i= nLen-1; i >= 0; i--)
      sb.append(sCadena.charAt(i));
    return sb.toString();
  }  

  /**
   * Derives the bounds that a mask can represent. "###.##" gives a maximum of 999.99, and so does
   * "000.00", as '0' holds a digit as '#' does. For the
   * minimum, the first two characters are replaced by "-9", giving -99.99, so the minus sign takes
   * one digit position. A mask of one character has a minimum of 0.
   */
  protected static double createDouble(String sMask,boolean nMax) {
    sMask = sMask.replace('#','9').replace('0','9');
    if (!nMax)
      sMask= sMask.length()>1 ? "-9"+sMask.substring(2,sMask.length()) : "0";
      return new Double(parseMaskToDouble(sMask)).doubleValue();
  }
  /**
   * Drops the grouping commas, so a mask such as "#,###" gives the number text "9999".
   */
  public static String parseMaskToDouble(String sMask) {
    StringBuffer sb= new StringBuffer();
    for (int i= 0; i < sMask.length(); i++)
      if (sMask.charAt(i) != ',')
          sb.append(sMask.charAt(i));
   return sb.toString();
  }
  
  /**<p>Parses a String to a Date</p>
   * <ul><li>dd/MM/yy</li><li>dd-MM-yy</li><li>dd.MM.yy</li><li>dd MM yy</li><li>ddMMyy</li>
   
   * <li>dd/MM/yyyy</li><li>dd-MM-yyyy</li><li>dd.MM.yyyy</li><li>dd MM yyyy</li><li>ddMMyyyy</li>
   * <li>dd/MMM/yy</li><li>dd-MMM-yy</li><li>dd.MMM.yy</li><li>dd MMM yy</li><li>ddMMMyy</li>
   
   * <li>dd/MMM/yyyy</li><li>dd-MMM-yyyy</li><li>dd.MMM.yyyy</li><li>dd MMM yyyy</li><li>ddMMMyyyy</li></ul>
   * @param sDate
   * @return Date
   */
	public static Date parseDate(String sDate) {
		return parseDate(sDate, DEFAULT_LOCALE);
	}
	/**
	 * Completes short input before parsing. One or two characters are taken as the day, and the
	 * current month is appended: "5" becomes "05" plus MM plus the year. Three characters get a
	 * leading "0", as in ddMM. Anything still under five characters gets the current four-digit
	 * year appended. The month comes from Calendar.MONTH + 1, because Calendar months start at 0.
	 */
	public static Date parseDate(String sDate,Locale locale) {
		Date date = null;
		// PARSE DATE
		Calendar dt = Calendar.getInstance();
		dt.setTime(new Date());
		
		// sDate must not be null. A null here throws before any pattern is tried.
		if (sDate.length() < 3)
			sDate = formatEBCDIC(sDate,2,0).concat(formatEBCDIC(dt.get(Calendar.MONTH)+1,2,0));
		else if (sDate.length() == 3)
			sDate = "0".concat(sDate);
		if (sDate.length() < 5)
			sDate=sDate.concat(formatEBCDIC(dt.get(Calendar.YEAR),4,0));
		
		String[] pat={"dd/MM/yy",
                 "dd-MM-yy",
                 "dd.MM.yy",
                 "dd MM yy",
                 "ddMMyy",
                 "dd/MM/yyyy",
                 "dd-MM-yyyy",
                 "dd.MM.yyyy",
                 "dd MM yyyy",
                 "ddMMyyyy",                 
                 "dd/MMM/yy",
                 "dd-MMM-yy",
                 "dd.MMM.yy",
                 "dd MMM yy",
                 "ddMMMyy",
                 
                 "dd/MMM/yyyy",
                 "dd-MMM-yyyy",
                 "dd.MMM.yyyy",
                 "dd MMM yyyy",
                 "ddMMMyyyy"
    };
		// Patterns are tried in order, and for each pattern the variants with a time are tried
		// before the plain date. The first successful parse wins. SimpleDateFormat.parse ignores
		// trailing text, so the order affects the result. The method returns null when nothing
		// matches.
		for (int i=0;i<pat.length;i++) {
			SimpleDateFormat formatter[] = {
          new SimpleDateFormat(pat[i]+" HH:mm:ss",locale),
          new SimpleDateFormat(pat[i]+" HHmmss",locale),
          new SimpleDateFormat(pat[i]+" HH:mm",locale),
          new SimpleDateFormat(pat[i]+" HHmm",locale),
          new SimpleDateFormat(pat[i],locale)
			};
			for (int j=0;j<formatter.length;j++) {
				try {
					date = formatter[j].parse(sDate);
				}catch(ParseException e){
					date = null;
				}
				finally {
					if (date != null)
						break;
				}
			}
			if (date != null)
				break;
		}
		return date;
	}
  
	/**<p>Replaces returns with &lt;br/&gt; tag</p>*/	
  public static String return2br(String sText) {
    return replaceReturns(sText,"<br/>");
  }
  /** Replace returns
   * @param sb StringBuffer
   * @param sRplc a cadena para sustituir el salto de linea
   */
  public static String replaceReturns(StringBuffer sb, String sRplc) {
    return replaceReturns(sb.toString(), sRplc);
  }
  /** Replace returns
   * @param s - la cadena a hacer los reemplazos
   * @param sRplc la cadena para sustituir el salto de l&iacute;nea
   */
  public static String replaceReturns(String s, String sRplc) {
    StringBuffer sb= new StringBuffer(0);
    for (int i= 0;i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\n':
          // un salto de linea inicial se conserva tal cual
          if(i > 0)  {
            sb.append(sRplc);
          } else {
            sb.append(c);
          }
          break;
        case '\r':
        case '\t':
          break;
        default:
          sb.append(c);
          break;
      }
    }
    return sb.toString();
  }
  
  /** Replace returns for UJAC
   * @param s - la cadena a hacer los reemplazos
   */
  public static String replaceReturnsUJAC(String s) {
    StringBuffer sb= new StringBuffer(0);
    for (int i= 0;i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\t':
          break;
        case '\r':
          sb.append("");
          break;
        case '\n':
          sb.append("\\n");          
          break;
        default:
          sb.append(c);
          break;
      }
    }
    return sb.toString();
  }
  
  /**PRINTSTACKTRACE TO STRING* @see Exception#printStackTrace(PrintWriter)**/
  public static String exception2String(Throwable t) {
    String cadena = "";
    try{
      StringWriter sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      cadena = sw.toString();
    }catch(Exception ex){};
    return cadena;
  }
  
  /** escapes quotes
   */
  public static String escapeQuotes(Object o) {
    StringBuffer sb = null;
    if (o instanceof String) {
      String s = (String)o;
      if ((s.indexOf('\'')!=-1) || (s.indexOf('\\')!=-1)){
        sb = new StringBuffer();
        //reconstruct string
        for(int i= 0;i < s.length(); i++) {
          //get the char at the indexed position
          char c= s.charAt(i);
          //escape backslashes and single quotes
          if ((c == '\\') || (c =='\'')) {
            sb.append('\\');
          }
          sb.append(c);
        }
      }
    }
    return (sb != null ? sb.toString() : (o == null ? "" : o.toString()));
  }
  
   /** removes any character that is not a letter or a digit
    */
  public static String removeChar(String s) {
      StringBuffer last = new StringBuffer();
      for(int i= 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch(c) {
              case '_':
              case '-':
              case '+':
                  break;
              default:
                  if(Character.isLetterOrDigit(c)) {
                      last.append(c);
                  }
                  break;
          }
      }
      return last.toString();
  }
    
  private static final Pattern pattern= Pattern.compile("\n\r|\r\n|\n|\r");
  
  /** split lines (Pattern "\n\r|\r\n|\n|\r") */
  public static List<String> splitLines(Object txt) {
    return splitLines(txt,Integer.MAX_VALUE);
  }
    
    /** split lines (Pattern "\n\r|\r\n|\n|\r") */
  public static List<String> splitLines(Object txt, int maxlines, int wrap) {
    List<String> lst= Arrays.asList(split(txt.toString(),maxlines,pattern));
    if (wrap > 0) {
      List<String> wrapped= new ArrayList<String>();
      Iterator<String> it= lst.iterator();
      while (wrapped.size() < maxlines && it.hasNext()) { 
        String s= it.next().trim();
        if (s.length() < wrap)
          wrapped.add(s);
        else {
          for (int b= 0; wrapped.size() < maxlines && b < s.length();) {
            int e= b + wrap;
            if (e > s.length()) {
              wrapped.add(s.substring(b));
              b= e;
            }
            else {
              int f= s.substring(b,e).lastIndexOf(" ");
              wrapped.add(s.substring(b,(f != -1 ? f : wrap)+b));
              // The space at the break is skipped, so the next piece does not start with it.
              b+= (f > -1 ? f+1 : wrap);
            }
          }
        }
        lst= wrapped;
      }
    }
    return lst;
  }
  
  /** split lines (Pattern "\n\r|\r\n|\n|\r") */
  public static List<String> splitLines(Object txt, int maxlines) {
    return Arrays.asList(split(txt.toString(),maxlines,pattern));
  }
  
  public static String[] split(String txt,int maxlines,Pattern pattern) {
    return pattern.split(txt,maxlines);
  }
  
  /** wraps a line into pieces of at most wrap columns
   * @param line line to wrap
   * @param wrap columns to wrap
   */
  public static List<String> wrapLine(String line, int wrap) {
    List<String> lst= new ArrayList<String>();
    line= line.replaceAll("\r\n"," ");
    while (line.length() > 0) {
      if (line.length() <= wrap || line.trim().startsWith("<")) {
        lst.add(line);
        break;
      }
      String part= align(line,wrap,nLEFT_ALIGN,false);
      line= line.substring(part.length());
      lst.add(part);
    }
    return lst;
}
  
  /** transform with MessageFormat patterns
   * @param data string
   * @param source source pattern
   * @param target target pattern (e.g. "{0,date,yyyy-MM-dd hh:mm:ss}")
   * @return the transformed string, or null if data does not match the source pattern
   */
  public static String transform(String data,String source,String target) {
    String transformed= null;
    MessageFormat sourceFormat= new MessageFormat(source);
    MessageFormat targetFormat= new MessageFormat(target);
    try {
      Object[] arg= sourceFormat.parse(data);
      transformed = targetFormat.format(arg);
    }catch(ParseException ex) {
      transformed = null;
    }
    return transformed;
  }
  
  
  /**trim left some chars
   * @param text
   * @return final String
   */
  public static String ltrim(String text) {
      StringBuffer sb= new StringBuffer(text);
      while (sb.length() > 0 && (int)sb.charAt(0) <= ' ')
          sb.deleteCharAt(0);
      return sb.toString();
  }

  public static String rtrim(String text) {
      StringBuffer sb= new StringBuffer(text);
      while (sb.length() > 0 && (int)sb.charAt(sb.length()-1) <= ' ')
          sb.setLength(sb.length()-1);
      return sb.toString();
  }

  /** converts an array to each component delimited by a ",". no recursivity used.
   * @param obj the object to iterate
   * @return the text representation
   * @see ArrayIterator
   */
  public static String array2csv(Object obj) {
      Iterator it= new ArrayIterator(obj);
      String txt= "";
      while (it.hasNext()) {
          txt+= it.next()+(it.hasNext() ? "," : "");
      }
      return txt;
  }


  public static String replace(String text, char what, String by) {
      StringBuffer sb= new StringBuffer();
      for (int i= 0; i < text.length(); i++) {
          char car= text.charAt(i);
          if (car == what)
              sb.append(by);
          else
              sb.append(car);
      }
      return sb.toString();
  }
  
  /** convert char to html unicode escape
   * @param c
   * @return unicode escape
   */
  
  public static String unicodeEscape(char c) {
      return "&#"+(int)c+";";
  }
    
  /** transform encoding
   * @param text
   * @param encoding
   * @return converted encoding
   */
    
  public static String convertEncoding(String text, String encoding) { 
    String text_converted= text;
    try {
      if (text != null) {
        text_converted= new String(text.getBytes(),encoding);
      }
    }catch(Exception e) {
      Log.e("StringFormater","",e);
    }
    return text_converted;
  }
    
}
