package com.norbelia.autoventa.util.math;

import com.norbelia.autoventa.util.text.StringFormater;

import java.math.BigDecimal;
import java.util.Locale;

public class Calcular {
	
	private static final Locale LOCALE_EN = new Locale("EN", "en");

	
	/**
	 * Devuelve el porcentaje al dividir part entre total
	 * @param part la parte
	 * @param total el total
	 * @return Double con el porcentaje
	 */
	public static Double porcentaje(double part, double total) {
		
		Double p = new Double(0);
		// Zero total with non-zero part gives 100, and 0 of 0 gives 0, instead of infinity or NaN.
		if (total != 0) p = new Double(part / total * 100);
		else if (part != 0) p = new Double(100);
		return p;
	}
	
	/**
	 * Devuelve el porcentaje al dividir part entre total. NO soporta valores null
	 * @param part la parte
	 * @param total el total
	 * @return Double con el porcentaje
	 */
	public static Double porcentaje(Double part, Double total) {
		
		return Calcular.porcentaje(part.doubleValue(), total.doubleValue());
	}
	
	/**
	 * Devuelve el porcentaje al dividir part entre total. NO soporta valores null
	 * @param part la parte
	 * @param total el total
	 * @return Double con el porcentaje
	 */
	public static Double porcentaje(Integer part, Integer total) {
		
		return Calcular.porcentaje(part.doubleValue(), total.doubleValue());
	}
	
	/**
	 * Devuelve el porcentaje al dividir part entre total. NO soporta valores null
	 * @param part la parte
	 * @param total el total
	 * @return Double con el porcentaje
	 */
	public static Double porcentaje(int part, int total) {
		
		return Calcular.porcentaje(new Integer(part).doubleValue(), (new Integer(total)).doubleValue());
	}

	/**
	 * Redondea el double con decimals por parámetro.
	 * Si con un decimal más el número acaba en 5 se incrementa ligeramente antes de redondear.
	 * @param d Double a redondear
	 * @param decimals número de decimales
	 * @return Double redondeado a decimals decimales
	 */
	public static Double round(Double d, int decimals) {
		
		return Calcular.round(d.doubleValue(), decimals);
	}

	/**
	 * Redondea el double con decimals por parámetro.
	 * Si con un decimal más el número acaba en 5 se incrementa ligeramente antes de redondear.
	 * @param d double a redondear
	 * @param decimals número de decimales
	 * @return Double redondeado a decimals decimales
	 */
	public static Double round(double d, int decimals) {
		
		// Negative decimals would build an invalid mask, so they are rejected first.
		if (decimals < 0) throw new IllegalArgumentException();
		BigDecimal numero = new BigDecimal(String.valueOf(d));
	    // The result of setScale is discarded, since BigDecimal is immutable, so numero keeps the full
	    // value.
	    numero.setScale(decimals+1, BigDecimal.ROUND_HALF_UP);
	    double  valor = numero.doubleValue();

	    // The mask has one decimal more than requested, so the following check sees the digit that
	    // decides the rounding.
	    String mascara = "#########." + StringFormater.space(decimals+1).replace(' ', '#');
		String texto = StringFormater.format(valor, mascara, LOCALE_EN);
	    // A trailing 5 in that extra digit gets one unit of that digit added so the final format
	    // rounds up, e.g. 2.345 with 2 decimals becomes 2.346 and then 2.35.
	    double inc = texto.endsWith("5") ? Math.pow(10, -(decimals+1)) : 0;
	    
	    // Si acaba en 5 se incrementa para que el redondeo final sea hacia arriba
	    if (texto.endsWith("5")) {
	    	BigDecimal r = numero.add(new BigDecimal(inc));
	    	texto = StringFormater.format(r.doubleValue(), mascara, LOCALE_EN);
	    }
	    
	    BigDecimal numeroTexto = new BigDecimal(texto);
	    // The scaled value is discarded here too; the rounding actually comes from the formatting
	    // below.
	    numeroTexto.setScale(decimals, BigDecimal.ROUND_HALF_UP);
	    
	    texto = StringFormater.format(numeroTexto.doubleValue()
	    		, "#########" + ((decimals != 0) ? "." + StringFormater.space(decimals).replace(' ', '#') : ""), LOCALE_EN);

	    return new Double(texto);
	}
	
	private static final double _round(double d1, int decimals) {

	    BigDecimal  d2 = new BigDecimal(String.valueOf(d1));
	    return d2.setScale(decimals, BigDecimal.ROUND_HALF_EVEN).doubleValue();
	}
	
	/**
	 * Devuelve un Double con el valor de o (String) redondeado con "decimals" decimales
	 * @param o
	 * @param decimals
	 * @return
	 */
	public static Double convert(Object o, int decimals) {
		
		Double result = null;
		try {
			// Values that do not parse directly are reformatted with the mask and commas turned
			// into points before parsing.
			result = Calcular.round(new Double(o.toString()), decimals);
		} catch (NumberFormatException ex) {
			result = new Double(StringFormater.format(o.toString(),"#########" + ((decimals == 0) ? "" : "." + StringFormater.space(decimals).replace(' ', '#'))).replaceAll(",", "."));
		}
		return result;
	}
}
