/*
 * Lays out a repair order as fixed-width text sheets for either a PCL or an Epson printer, chosen
 * from the application settings reached through the repair's seller. prepare() calls prepararHoja
 * repeatedly. Each sheet gets the company and customer header, the fault and work rows and as many
 * repair lines as fit, and contadorLineaReparacion carries the position from one sheet to the
 * next. The last sheet also gets the tax bases and the grand total, and the sheet numbers on every
 * sheet are rewritten whenever a sheet is added. toString then stamps a customer or technician
 * caption on every sheet and renders the whole set once per selected copy, so prepare must run
 * before it.
 */
package com.norbelia.autoventa.print.agenda;

import com.norbelia.autoventa.persist.agenda.Base;
import com.norbelia.autoventa.persist.agenda.LineaReparacion;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.print.PrinterDocument;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Iterator;

public class ReparacionDocument extends PrinterDocument {

	/**
	 * Row limits for the item area, counted from TOP_ITEMS_*. The fault, work and machine rows use
	 * part of this count, so a PCL sheet with a machine has item rows 3 to 14 only.
	 */
	private static final int ITEMS_PAGINA_PCL = 15;
	private static final int ITEMS_PAGINA_EPSON = 14;

	/**
	 * Row indexes in the sheet buffer; each PCL/Epson pair places the same block for the two
	 * printer layouts.
	 */
	private static final int TOP_CABECERA_PCL = 8;
	private static final int TOP_CABECERA_EPSON = 11;
	private static final int TOP_ITEMS_PCL = 19;
	private static final int TOP_ITEMS_EPSON = 21;
	private static final int TOP_TOTALES_PCL = 39;
	private static final int TOP_TOTALES_EPSON = 42;
	private static final int TOP_TOTALES_LINEA_PCL = 38;
	private static final int TOP_TOTALES_LINEA_EPSON = 40;
	private static final int TOP_TIPO_PED_PCL = 42;

	private static final int X_ETI_DATOS_EMPRESA_PCL = 40;
	private static final int X_ETI_DATOS_EMPRESA_EPSON = 41;

	private static final int X_ETI_CABECERA = 9;
	private static final int X_DATO_CABECERA = 26;

	private static final int TOP_TIPO_PED_EPSON = 42;

	/**
	 * Centered in 40 characters, the same width prepararTipoReparacion writes, so the technician
	 * caption fully covers the customer one at the same position.
	 */
	private static final String TXT_REP_CLIE = StringFormater.alignCenter(
			"* * *  HOJA PARA EL CLIENTE  * * *", 40);
	private static final String TXT_REP_TEC = StringFormater.alignCenter(
			"* * *  HOJA PARA EL TÉCNICO  * * *", 40);

	private Reparacion reparacion;
	/**
	 * selected[0] asks for the customer copy and selected[1] for the technician copy; toString
	 * reads both, so the array needs at least two entries.
	 */
	private boolean[] selected;

	/**
	 * Index of the next repair line still to be placed; each sheet continues where the previous
	 * one stopped.
	 */
	int contadorLineaReparacion = 0;

	public ReparacionDocument(Reparacion reparacion, boolean[] selected) {
		this.reparacion = reparacion;
		this.selected = selected;
	}

	/**
	 * Stops at the sheet that holds the last line and the totals; an empty line list gives a
	 * single sheet. A second call would add sheets starting from where the counter stopped.
	 */
	public void prepare() {
		int i = 0;
		while (!prepararHoja(i)) {
			i++;
		}
	}

	public boolean prepararHoja(int numHoja) {

		boolean lastPag = false;
		// This is the index of the first line on this sheet, the one after the last line of the
		// previous sheet.
		int inicioItems = contadorLineaReparacion;
		StringBuffer bufferHoja[] = crearHoja();

		prepararCabecera(bufferHoja);

		String tit = "Averia : " + reparacion.getDescripcion();
		prepararLinea(bufferHoja, tit, 0);
		tit = "Reparacion : " + reparacion.getTrabajoRealizado();
		prepararLinea(bufferHoja, tit, 1);
		
		// pos_y 0 and 1 hold fault and work, so items start at 2, or at 3 when the machine row
		// takes 2.
		int topInicial = (reparacion.getMaquina() != null) ? 3 : 2;
		if (reparacion.getMaquina()!=null) {
			tit = "Maquina : " + reparacion.getMaquina().getCodigo();
			prepararLinea(bufferHoja, tit, topInicial - 1);
		}
		
		int numItem = 0;
		while ((numItem < (isPCLPrinter() ? ITEMS_PAGINA_PCL
				: ITEMS_PAGINA_EPSON) && (inicioItems + numItem) < reparacion
				.getLineaReparaciones().size())) {
			LineaReparacion item = (LineaReparacion) reparacion.getLineaReparaciones().get(
					inicioItems + numItem);
			// A line that does not fit whole in the item rows goes to the next sheet.
			if (topInicial + (item.getDescuento().doubleValue() != 0 ? 2 : 1) > (isPCLPrinter() ? ITEMS_PAGINA_PCL
					: ITEMS_PAGINA_EPSON))
				break;
			// Example on PCL with a machine: topInicial starts at 3. An undiscounted line reaching
			// 14 passes because 14 + 1 = 15 is not over 15 and prints at row 33, while a
			// discounted line at 14 needs 16 and waits for the next sheet.
			prepararLinea(bufferHoja, item, topInicial);
			// A discounted line uses two rows, so the next item moves down by 2. The limit counts
			// rows, the fault and work rows included.
			topInicial += (item.getDescuento().doubleValue() != 0 ? 2 : 1);
			numItem++;
		}
		// Saved before the totals check so the next call starts at the first line not placed here.
		contadorLineaReparacion = inicioItems + numItem;
		// Totals go only on the sheet where every line has been placed; earlier sheets end after
		// their items.
		if ((inicioItems + numItem) >= reparacion.getLineaReparaciones().size()) {
			lastPag = true;
			prepararTotales(bufferHoja);

		}
		vctHojas.add(bufferHoja);
		// Only once there are two or more sheets, so a one-sheet repair carries no sheet number.
		if (vctHojas.size() > 1)
			prepararNumerosPagina();
		return lastPag;
	}

	public String getCodigo() {
		// For example, serie A and numero 12 give "A_12".
		return reparacion.getSerie() + "_" + reparacion.getNumero();
	}

	// Imprimir numero de hoja y total de hojas
	private void prepararNumerosPagina() {
		String leyenda = null;
		// Rewrites the caption on every stored sheet, so when a third sheet is added the first two
		// change from "de 2" to "de 3". The same place and width 20 let the new text cover the
		// old.
		for (int i = 0; i < vctHojas.size(); i++) {
			leyenda = "Hoja:" + String.valueOf(i + 1) + " de "
					+ String.valueOf(vctHojas.size());
			write(vctHojas.get(i), 62, 41, leyenda, 20);
		}
	}

	private void prepararCabecera(StringBuffer[] bufferHoja) {
		String numRepa = null;
		String fecha = null;
		String cliente = null;
		String direccion = null;
		String poblacion = null;
		String cif = null;
		String vendedor = null;
		String email = "";
		Cliente cli = reparacion.getCliente();
		if (reparacion != null) {
			numRepa = reparacion.getSerie() + "/" + reparacion.getNumero();
			fecha = reparacion.getFecha() != null ? StringFormater.format(
					reparacion.getFecha(), "dd/MM/yyyy") : "";
		} else {
			numRepa = "";
			fecha = "";
		}
		if (cli != null) {
			cliente = cli.getCodigo() + " " + cli.getRazonSocial();
			// The trade name follows the customer name whenever either the printed header or the
			// ruled lines option is on.
			if (getAplicacion().getImprimirCabecera()
					|| getAplicacion().getImprimirRallas())
				cliente += " " + cli.getNombreComercial();
			direccion = cli.getVia();
			poblacion = cli.getCodigoPostal() + " "
					+ reparacion.getCliente().getPoblacion();
			cif = cli.getCif();
		} else {
			cliente = "";
			direccion = "";
			poblacion = "";
			cif = "";
		}
		vendedor = reparacion.getVendedor() != null ? reparacion.getVendedor()
				.getCodigo() + " " + reparacion.getVendedor().getNombre()
				: "";
		int top = isPCLPrinter() ? TOP_CABECERA_PCL : TOP_CABECERA_EPSON;
		int column = isPCLPrinter() ? X_ETI_DATOS_EMPRESA_PCL
				: X_ETI_DATOS_EMPRESA_EPSON;
		if (getAplicacion().getImprimirCabecera()) {

			// Company block above the repair header: on PCL, with top 8, it fills rows 0 to 7. On
			// Epson, with top 11, the trade name goes on row 2 and the rest on rows 4 to 10,
			// leaving row 3 blank.
			write(bufferHoja, column, top - (isPCLPrinter() ? 8 : 9), getEmpresa().getNombreComercial());
			write(bufferHoja, column, top - 7, getEmpresa().getRazonSocial());
			write(bufferHoja, column, top - 6, getEmpresa().getVia());
			write(bufferHoja, column, top - 5,
					getEmpresa().getCodigoPostal() + " - "
							+ getEmpresa().getPoblacion());
			write(bufferHoja, column, top - 4, getEmpresa().getProvincia());
			write(bufferHoja, column, top - 3, "NIF  : "
					+ getEmpresa().getCif());
			// The "FAX : " label is added only when a fax number exists; otherwise the phone
			// stands alone.
			write(bufferHoja, column, top - 2, "TELF.: "
					+ getEmpresa().getTelefono()
					+ (getEmpresa().getFax().length() > 0 ? " FAX : " : "")
					+ getEmpresa().getFax());
			email = "";
			// Same pattern for the seller's email: the label appears only with a non-empty
			// address.
			if (getVendedor().getEmail().length() > 0)
				email = "Email: ";
			email = email + getVendedor().getEmail();
			write(bufferHoja, column, top - 1, email);
		}

		// Labels at column 9 and values at column 26 fill rows top to top+6, that is 8 to 14 on
		// PCL and 11 to 17 on Epson.
		write(bufferHoja, X_ETI_CABECERA, top, "No de Reparación:");
		write(bufferHoja, X_DATO_CABECERA, top, numRepa, 60);
		write(bufferHoja, X_ETI_CABECERA, top + 1, "Fecha:");
		write(bufferHoja, X_DATO_CABECERA, top + 1, fecha, 60);
		write(bufferHoja, X_ETI_CABECERA, top + 2, "Cliente:");
		write(bufferHoja, X_DATO_CABECERA, top + 2, cliente, 60);
		write(bufferHoja, X_ETI_CABECERA, top + 3, "Direccion:");
		write(bufferHoja, X_DATO_CABECERA, top + 3, direccion, 60);
		write(bufferHoja, X_ETI_CABECERA, top + 4, "Poblacion:");
		write(bufferHoja, X_DATO_CABECERA, top + 4, poblacion, 60);
		write(bufferHoja, X_ETI_CABECERA, top + 5, "NIF:");
		write(bufferHoja, X_DATO_CABECERA, top + 5, cif, 60);
		write(bufferHoja, X_ETI_CABECERA, top + 6, "Vendedor:");
		write(bufferHoja, X_DATO_CABECERA, top + 6, vendedor, 60);

		// Cabecera Items
		int topRallas = isPCLPrinter() ? 17 : 19;
		// Column titles between two rules fill rows 16 to 18 on PCL and 18 to 20 on Epson, just
		// above the first item rows 19 and 21.
		if (getAplicacion().getImprimirRallas()) {
			if (isPCLPrinter()) {
				write(bufferHoja, 7, topRallas - 1, StringFormater.space(73)
						.replace(' ', '='));
				write(bufferHoja, 7, topRallas, "COD.", 7);
				write(bufferHoja, 15, topRallas, "DESCRIPCION", 27);
				write(bufferHoja, 42, topRallas, "CANTIDAD", 10);
				write(bufferHoja, 55, topRallas, "PRECIO", 9);
				write(bufferHoja, 68, topRallas, "TOTAL", 12);
				write(bufferHoja, 7, topRallas + 1, StringFormater.space(73)
						.replace(' ', '='));
			} else {
				write(bufferHoja, 0, topRallas - 1, StringFormater.space(84)
						.replace(' ', '='));
				write(bufferHoja, 0, topRallas, "COD.", 7);
				write(bufferHoja, 9, topRallas, "DESCRIPCION", 27);
				write(bufferHoja, 40, topRallas, "CANTIDAD", 10);
				write(bufferHoja, 61, topRallas, "PRECIO", 9);
				write(bufferHoja, 75, topRallas, "TOTAL", 12);
				write(bufferHoja, 0, topRallas + 1, StringFormater.space(84)
						.replace(' ', '='));
			}
		}
	}

	/**
	 * Free-text row at the description column, 80 wide, placed relative to TOP_ITEMS_* like the
	 * items.
	 */
	private void prepararLinea(StringBuffer bufferHoja[], String linea,
			int pos_y) {
		if (isPCLPrinter())
			write(bufferHoja, 15, TOP_ITEMS_PCL + pos_y, linea, 80);
		else
			write(bufferHoja, 9, TOP_ITEMS_EPSON + pos_y, linea, 80);
	}

	/**
	 * Without a discount, one row carries code, description, quantity, price and total. With a
	 * discount, the first row keeps code and description and the figures drop to a second row
	 * under a "Descuento N%" label, which is why prepararHoja counts two rows.
	 */
	private void prepararLinea(StringBuffer bufferHoja[], LineaReparacion item,
			int pos_y) {
		Articulo arti = item.getArticulo();
		// Lines with no article print an empty code.
		String cod_art = arti == null ? "" : arti.getCodigo();
		int y;
		if (isPCLPrinter()) {
			y = TOP_ITEMS_PCL + pos_y;
			write(bufferHoja, 7, y, cod_art, 7);
			write(bufferHoja, 15, y, item.getDescripcionPublica(), 27);
			if (item.getDescuento().doubleValue() == 0) {
				write(bufferHoja, 42, y, item.getCantidad().doubleValue(), 10);
				write(bufferHoja, 55, y, item.getPrecio().doubleValue(), 2, 9);
				write(bufferHoja, 68, y, item.getTotalLinea().doubleValue(), 2, 12);
			}
		} else {
			y = TOP_ITEMS_EPSON + pos_y;
			write(bufferHoja, 0, y, cod_art, 7);
			write(bufferHoja, 9, y, item.getDescripcionPublica(), 27);
			if (item.getDescuento().doubleValue() == 0) {
				write(bufferHoja, 39, y, item.getCantidad().doubleValue(), 10);
				write(bufferHoja, 59, y, item.getPrecio().doubleValue(), 2, 9);
				write(bufferHoja, 72, y, item.getTotalLinea().doubleValue(), 2, 12);
			}
		}
		if (item.getDescuento().doubleValue() != 0) {
			if (isPCLPrinter()) {
				write(bufferHoja, 15, y + 1, "Descuento "
						+ StringFormater.format(item.getDescuento(), "##.##")
						+ "%", 27);
				write(bufferHoja, 42, y + 1, item.getCantidad().doubleValue(), 10);
				write(bufferHoja, 55, y + 1, item.getPrecio().doubleValue(), 2, 9);
				write(bufferHoja, 68, y + 1, item.getTotalLinea().doubleValue(), 2, 12);
			} else {
				write(bufferHoja, 9, y + 1, "Descuento "
						+ StringFormater.format(item.getDescuento(), "##.##")
						+ "%", 27);
				write(bufferHoja, 39, y + 1, item.getCantidad().doubleValue(), 10);
				write(bufferHoja, 59, y + 1, item.getPrecio().doubleValue(), 2, 9);
				write(bufferHoja, 72, y + 1, item.getTotalLinea().doubleValue(), 2, 12);
			}	 
		}
	}

	private void prepararTotales(StringBuffer[] bufferHoja) {
		int y;
		// Rules and column titles take rows y-4 to y-2, that is 34 to 36 on PCL and 36 to 38 on
		// Epson, just above the three tax rows.
		if (getAplicacion().getImprimirRallas()) {
			y = isPCLPrinter() ? TOP_TOTALES_LINEA_PCL
					: TOP_TOTALES_LINEA_EPSON;
			if (isPCLPrinter()) {
				write(bufferHoja, 7, y - 4, StringFormater.space(73).replace(
						' ', '='));
				write(bufferHoja, 7, y - 3, "Base Imponible", 14);
				write(bufferHoja, 33, y - 3, "Total Iva", 10);
				write(bufferHoja, 52, y - 3, "Total R.E.", 15);
				write(bufferHoja, 69, y - 3, "TOTAL", 15);
				write(bufferHoja, 7, y - 2, StringFormater.space(73).replace(
						' ', '-'));

			} else {
				write(bufferHoja, 0, y - 4, StringFormater.space(84).replace(
						' ', '='));
				write(bufferHoja, 0, y - 3, "Base Imponible", 14);
				write(bufferHoja, 29, y - 3, "Total Iva", 10);
				write(bufferHoja, 49, y - 3, "Total R.E.", 15);
				write(bufferHoja, 75, y - 3, "TOTAL", 15);
				write(bufferHoja, 0, y - 2, StringFormater.space(84).replace(
						' ', '-'));
			}

		}
		// Los totales. Como mucho tres líneas
		Iterator<Base> itBase = reparacion.getBases().iterator();
		// i runs -1, 0, 1, so the tax rows land one above to one below TOP_TOTALES_LINEA_*: rows
		// 37 to 39 on PCL and 39 to 41 on Epson. Bases after the third are not printed.
		for (int i = -1; i < 2; i++) {
			if (itBase.hasNext()) {
				Base base = itBase.next();
				prepararLineaTotal(bufferHoja, base.getBase(), base
						.getPorcentajeIva(), base.getTotalIva(), base
						.getPorcentajeRecargoEquivalencia(), base
						.getTotalRecargoEquivalencia(), i);
			} else {
				// A missing base passes zero, which prepararLineaTotal skips, so its row stays
				// blank.
				prepararLineaTotal(bufferHoja, 0, 0, 0, 0, 0, i);
			}
		}
		if (isPCLPrinter()) {
			y = TOP_TOTALES_PCL;
			// TOP_TOTALES_PCL is the third tax row, so the grand total goes on the caption row, as
			// on Epson.
			write(bufferHoja, 65, TOP_TIPO_PED_PCL, reparacion.getTotal().doubleValue(), 2, 15);
			// The closing rule goes on row 40, one below the third tax row.
			if (getAplicacion().getImprimirRallas())
				write(bufferHoja, 7, y + 1, StringFormater.space(73).replace(
						' ', '='));
		} else {
			y = TOP_TOTALES_EPSON;
			// On Epson the grand total lands on row 42 at column 65, the same row as the copy
			// caption, which is written from column 1 with width 40.
			write(bufferHoja, 65, TOP_TOTALES_EPSON, reparacion.getTotal().doubleValue(), 2,
					15);
			if (getAplicacion().getImprimirRallas())
				write(bufferHoja, 0, y + 1, StringFormater.space(84).replace(
						' ', '='));
		}
	}

	private void prepararLineaTotal(StringBuffer[] bufferHoja, double baseIva,
			double ivaPorcentaje, double ivaTotal, double recargoPorcentaje,
			double recargoTotal, int numLinea) {
		// For example, base 100, IVA 21 and surcharge 5.2 give 126.2 in the row's total column.
		double total = baseIva + ivaTotal + recargoTotal;
		int y;
		// Zero-base rows print nothing; this is how the padding rows stay empty.
		if (baseIva != 0) {
			y = isPCLPrinter() ? TOP_TOTALES_LINEA_PCL + numLinea
					: TOP_TOTALES_LINEA_EPSON + numLinea;

			if (isPCLPrinter()) {
				write(bufferHoja, 9, y, baseIva, 2, 11);
				write(bufferHoja, 27, y, ivaPorcentaje, 2, 5);
				write(bufferHoja, 33, y, "%", 1);
				write(bufferHoja, 35, y, ivaTotal, 2, 7);
				// The surcharge columns stay empty when the surcharge total is zero.
				if (recargoTotal != 0) {
					write(bufferHoja, 46, y, recargoPorcentaje, 2, 5);
					write(bufferHoja, 52, y, recargoTotal, 2, 5);
				}
				write(bufferHoja, 65, y, total, 2, 15);
			} else {
				write(bufferHoja, 3, y, baseIva, 2, 11);
				write(bufferHoja, 21, y, ivaPorcentaje, 2, 5);
				write(bufferHoja, 27, y, "%", 1);
				write(bufferHoja, 29, y, ivaTotal, 2, 7);
				if (recargoTotal != 0) {
					write(bufferHoja, 43, y, recargoPorcentaje, 2, 5);
					write(bufferHoja, 49, y, recargoTotal, 2, 5);
				}
				write(bufferHoja, 65, y, total, 2, 15);
			}
		}
	}

	/**
	 * The caption goes on row 42, left of the grand total.
	 */
	private void prepararTipoReparacion(StringBuffer[] bufferHoja, String tipo) {
		if (isPCLPrinter())
			write(bufferHoja, 7, TOP_TIPO_PED_PCL, tipo, 40);
		else
			write(bufferHoja, 1, TOP_TIPO_PED_EPSON, tipo, 40);

	}

	private void prepararHojasTipoReparacion(String tipo) {
		for (int i = 0; i < vctHojas.size(); i++)
			prepararTipoReparacion(vctHojas.get(i), tipo);
	}

	/**
	 * For each selected copy, stamps the caption on every sheet and then appends the rendered set.
	 * The technician pass overwrites the customer caption, so with both copies selected the output
	 * holds the sheets twice, each set with its own caption. With no repair or nothing selected,
	 * the result is an empty string.
	 */
	public String toString(String tipoImpresora) {
		StringBuffer bufferDocumento = new StringBuffer();
		if (reparacion != null) {
			if (selected[0]) {
				prepararHojasTipoReparacion(TXT_REP_CLIE);
				bufferDocumento.append(super.toString(tipoImpresora));
			}

			if (selected[1]) {
				prepararHojasTipoReparacion(TXT_REP_TEC);
				bufferDocumento.append(super.toString(tipoImpresora));
			}
		}
		return bufferDocumento.toString();
	}

	// ********** Métodos de clase auxiliares *******************

	protected Empresa getEmpresa() {
		// Company and settings are both reached through the seller, so laying out any sheet needs
		// a seller with a company and an application.
		return getVendedor().getEmpresa();
	}

	protected Vendedor getVendedor() {
		return reparacion.getVendedor();
	}

	protected Aplicacion getAplicacion() {
		return reparacion.getVendedor().getEmpresa().getAplicacion();
	}

	protected boolean isPCLPrinter() {
		// The comparison is case-sensitive; any other printer type gets the Epson layout.
		return getAplicacion().getTipoImpresora().equals("PCL");
	}
}
