/*
 * Lays out an invoice as fixed-position text sheets for either a PCL or an Epson printer, chosen
 * by the application's printer type. prepare fills sheets one prepararHoja call at a time. Each
 * sheet gets the header and as many invoice lines as fit. Only the last sheet also gets the tax
 * and grand totals. contadorLineaFactura carries the position in the line list from one call to
 * the next. Sheets collect in the inherited vctHojas, and toString then stamps each selected
 * copy's title on every sheet and appends the inherited rendering, so prepare must run first.
 */
package com.norbelia.autoventa.print.agenda;

import com.norbelia.autoventa.persist.agenda.Base;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.print.PrinterDocument;
import com.norbelia.autoventa.util.text.StringFormater;

import java.text.MessageFormat;
import java.util.Iterator;

/**
 * The sheets are built by prepare and only rendered by toString. Until then the title row stays
 * empty, so each requested copy can write its own title onto the same sheets.
 */
public class FacturaDocument extends PrinterDocument {

	/**
	 * The company block in the header is drawn upward from this row. The customer block starts
	 * here, or one row higher when there are observations.
	 */
	private static final int TOP_CABECERA_EPSON = 11;
	private static final int TOP_CABECERA_PCL = 8;

	/**
	 * Header values start at column 28 and labels at column 9, which leaves 19 columns for a label
	 * such as "Total punto verde:".
	 */
	private static final int X_DATO_CABECERA = 28;
	private static final int X_ETI_CABECERA = 9;

	/**
	 * Rows available for items on each sheet. They count printed rows, not invoice lines, since
	 * one line can take up to four rows.
	 */
	private static final int ITEMS_PAGINA_PCL = 15;
	private static final int ITEMS_PAGINA_EPSON = 14;
	/**
	 * First item row. The table caption and its rules sit on the three rows above it.
	 */
	private static final int TOP_ITEMS_PCL = 19;
	private static final int TOP_ITEMS_EPSON = 21;
	/**
	 * Anchor row of the totals box. Rules and captions go 4 to 2 rows above it. prepararLineaTotal
	 * keeps its own copy of these values and puts the three tax rows one above, on and one below
	 * it.
	 */
	private static final int TOP_TOTALES_LINEA_PCL = 38;
	private static final int TOP_TOTALES_LINEA_EPSON = 40;
	/**
	 * Base for the closing rule (+1) and the company's invoice note (+2). On Epson the grand total
	 * is also written on this row.
	 */
	private static final int TOP_TOTALES_PCL = 39;
	private static final int TOP_TOTALES_EPSON = 42;
	private static final int X_ETI_DATOS_EMPRESA_PCL = 40;
	private static final int X_ETI_DATOS_EMPRESA_EPSON = 41;

	/**
	 * Row of the copy title. On PCL the grand total shares this row, to the right of the 40-column
	 * title.
	 */
	private static final int TOP_TIPO_FAC_EPSON = 42;
	private static final int TOP_TIPO_FAC_PCL = 42;

	/**
	 * Copy titles centred in 40 columns. selected[0], selected[1] and selected[2] choose which of
	 * the client, seller and delivery-note copies toString prints.
	 */
	private static final String TXT_ALB = StringFormater.alignCenter("ALBARAN", 40);
	private static final String TXT_FAC_CLIE = StringFormater.alignCenter("* * *  FACTURA PARA EL CLIENTE  * * *", 40);
	private static final String TXT_FAC_VEND = StringFormater.alignCenter("* * *  FACTURA PARA EL VENDEDOR  * * *", 40);

	private Factura factura;
	/**
	 * Index 0 is the client invoice, 1 the seller invoice and 2 the delivery note. toString reads
	 * all three, so the array needs at least three entries.
	 */
	private boolean[] selected;

	/**
	 * Index of the next invoice line not yet placed on a sheet. It only grows and is shared by all
	 * the prepararHoja calls that prepare makes.
	 */
	int contadorLineaFactura = 0;

	public FacturaDocument(Factura factura, boolean[] selected) {
		this.factura = factura;
		this.selected = selected;
	}

	/**
	 * Keeps adding sheets until prepararHoja reports the last one. Each sheet places at least one
	 * line, since at worst 3 reading rows plus a 4-row line is 7 of 14 rows, so the loop ends. An
	 * invoice with no lines gives one sheet holding the header and totals.
	 */
	@Override
	public void prepare() {
		int pagina = 0;
		while (!prepararHoja(pagina)) {
			pagina++;
		}
	}

	/**
	 * Builds one sheet, appends it to vctHojas and returns true when it holds the last invoice
	 * line. numeroLineasPreparadas counts printed rows used; numeroLineasFactura counts invoice
	 * lines placed on this sheet.
	 */
	public boolean prepararHoja(int pagina) {
		int numeroLineasPreparadas = 0;
		int numeroLineasFactura = 0;
		boolean ultimaPagina = false;
		
		StringBuffer[] hoja = crearHoja();

		prepararCabecera(hoja);
		
		// Both branches of each inner choice are equal, so every sheet gets 15 rows on PCL and 14
		// on Epson.
		int itemsPagina      = isPCLPrinter() ? (pagina == 0? ITEMS_PAGINA_PCL      : ITEMS_PAGINA_PCL) : (pagina == 0? ITEMS_PAGINA_EPSON      : ITEMS_PAGINA_EPSON);

		// A line that would run past itemsPagina goes whole to the next sheet; its rows are
		// counted on a scratch sheet first.
		for (; numeroLineasPreparadas < itemsPagina 
			 && contadorLineaFactura + numeroLineasFactura < factura.getLineaFacturas().size(); numeroLineasFactura++) {

			int numLinea = contadorLineaFactura + numeroLineasFactura;
			
			Pedido p = factura.getPedido();
			// The machine and reading rows go before the first line of every sheet, not only the
			// first sheet. They appear when the order has a machine and either reading is
			// non-zero, and they take 3 rows.
			if (numeroLineasFactura == 0 && p != null ){ 
				Maquina m = p.getMaquina();
				if (m != null){
					if (!(factura.getLecturaInicial()==0 && factura.getLecturaFinal()==0))
						numeroLineasPreparadas += prepararLineasLectura(hoja, factura, numeroLineasPreparadas);
				}
			}

			LineaFactura linea = (LineaFactura) factura.getLineaFacturas().get(numLinea);
			// Measuring works because prepararLinea's row count depends only on the line. Example
			// on Epson: 13 rows used plus a 2-row discounted line gives 15 > 14. The loop breaks
			// before numeroLineasFactura is incremented, so that line opens the next sheet.
			if (numeroLineasPreparadas + prepararLinea(crearHoja(), linea, numeroLineasPreparadas) > itemsPagina)
				break;
			numeroLineasPreparadas += prepararLinea(hoja, linea, numeroLineasPreparadas);
		}

		// Advances only by the lines actually placed; a line rejected by the break is picked up by
		// the next call.
		contadorLineaFactura += numeroLineasFactura;
		
		if (contadorLineaFactura >= factura.getLineaFacturas().size())
			ultimaPagina = true;

		if (ultimaPagina)
			prepararTotales(hoja);

		vctHojas.add(hoja);
		// Labels on all earlier sheets are rewritten each time a sheet is added, so every one ends
		// with the final count. An invoice with a single sheet gets no label.
		if (vctHojas.size() > 1)
			prepararNumerosPagina();

		return ultimaPagina;
	}

	public String getCodigo() {
		// For serie "A" and numero 15 this gives "A_15".
		return factura.getSerie() + "_" + factura.getNumero();
	}

	private void prepararNumerosPagina() {
		// The sheet label goes at column 62 of row 41, 20 columns wide.
		int NUM_PAG_TOP = 41;

		for (int i = 0; i < vctHojas.size(); i++) {
			String numPagina = "Hoja:" + (i + 1) + " de " + vctHojas.size();
			write(vctHojas.get(i), 62, NUM_PAG_TOP, numPagina,20);
		}
	}

	/**
	 * Writes the optional company block, the customer block and, when rules are on, the item table
	 * caption.
	 */
	private void prepararCabecera(StringBuffer[] hoja) {
		String fecha = "";
		String numfac = "";
		String cliente = "";
		String direccion = "";
		String poblacion = "";
		String vendedor = "";
		String cifempresa = "";
		String comentarios = factura.getObservaciones();
		Double ptoverde = factura.getTotalPuntoVerde();

		Cliente c = factura.getCliente();

		if (factura != null) {
			numfac = factura.getSerie() + "/" + factura.getNumero();
			fecha = factura.getFecha() != null ? StringFormater.format(factura.getFecha(), "dd/MM/yyyy HH:mm") : "";
			ptoverde = factura.getTotalPuntoVerde();
		}

		if (c != null) {
			cifempresa = c.getCif();
			cliente = c.getCodigo() + " " + c.getRazonSocial();
			// The commercial name follows the business name when either the header option or the
			// rules option is on.
			if (getAplicacion().getImprimirCabecera() || getAplicacion().getImprimirRallas())
				cliente = cliente.concat(" ").concat(c.getNombreComercial());
			direccion = c.getVia();
			poblacion = c.getCodigoPostal() + " " + factura.getCliente().getPoblacion();
		}
		
		if (factura.getVendedor() != null) {
			vendedor = factura.getVendedor().getCodigo() + " " + factura.getVendedor().getNombre();
		}

		int top_cabecera = isPCLPrinter() ? TOP_CABECERA_PCL : TOP_CABECERA_EPSON;
		int x_etiqueta = isPCLPrinter() ? X_ETI_DATOS_EMPRESA_PCL : X_ETI_DATOS_EMPRESA_EPSON;

		if (getAplicacion().getImprimirCabecera()) {
			// The company block runs upward from top_cabecera: PCL uses rows 0 to 7, and Epson
			// uses row 2 and rows 4 to 10.
			write(hoja, x_etiqueta, top_cabecera - (isPCLPrinter() ? 8 : 9), getEmpresa().getNombreComercial());
			write(hoja, x_etiqueta, top_cabecera - 7, getEmpresa().getRazonSocial());
			write(hoja, x_etiqueta, top_cabecera - 6, getEmpresa().getVia());
			write(hoja, x_etiqueta, top_cabecera - 5, getEmpresa().getCodigoPostal() + " - " + getEmpresa().getPoblacion());
			write(hoja, x_etiqueta, top_cabecera - 4, getEmpresa().getProvincia());
			write(hoja, x_etiqueta, top_cabecera - 3, "NIF  : " + getEmpresa().getCif());
			// The FAX and Email captions appear only when the value is non-empty, so an empty
			// value leaves no bare caption.
			write(hoja, x_etiqueta, top_cabecera - 2, "TELF.: " + getEmpresa().getTelefono() + (getEmpresa().getFax().length() > 0 ? " FAX : " : "") + getEmpresa().getFax());
			write(hoja, x_etiqueta, top_cabecera - 1, (getVendedor().getEmail().length() > 0 ? "Email: " : "") + getVendedor().getEmail());
		}

		// With observations the customer block starts one row higher, so its extra row ends where
		// the last row otherwise would. PCL with margin 0: rows 8 to 15 without observations, 7 to
		// 15 with them.
		top_cabecera = top_cabecera - (comentarios.length() > 0 ? 1 : 0);
		// margenSuperiorFactura moves only the customer block. The company block and the item
		// table keep their rows.
		int top_datos_cabecera = top_cabecera + getAplicacion().getMargenSuperiorFactura();
		int linea = 0;
		
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "No de factura:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, numfac, 60);
		linea++;
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "Fecha de factura:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, fecha, 60);
		linea++;
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "Cliente:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, cliente, 60);
		linea++;
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "Direccion:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, direccion, 60);
		linea++;
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "Poblacion:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, poblacion, 60);
		linea++;
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "NIF:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, cifempresa, 60);
		linea++;
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "Vendedor:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, vendedor, 60);
		linea++;
		write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "Total punto verde:");
		write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, ptoverde, 6,10);
		if (comentarios.length() > 0) {
			linea++;
			write(hoja, X_ETI_CABECERA, top_datos_cabecera + linea, "Observaciones:");
			write(hoja, X_DATO_CABECERA, top_datos_cabecera + linea, comentarios, 60);
		}

		// Rules and column titles go on the three rows above the first item row: 16 to 18 on PCL
		// and 18 to 20 on Epson. The Epson rule is 84 characters wide against 73 on PCL.
		if (getAplicacion().getImprimirRallas()) {
			if (isPCLPrinter()) {
				int x_codigo = 7+getAplicacion().getMargenIzquierdoFactura();
				int x_descripcion = 15+getAplicacion().getMargenIzquierdoFactura();
				int x_cantidad = 42+getAplicacion().getMargenIzquierdoFactura();
				int x_precio = 55+getAplicacion().getMargenIzquierdoFactura();
				int x_total = 68+getAplicacion().getMargenIzquierdoFactura();
				
				write(hoja, x_codigo, TOP_ITEMS_PCL - 3, StringFormater.space(73).replace(' ', '='));
				write(hoja, x_codigo, TOP_ITEMS_PCL - 2, "COD.", x_codigo);
				write(hoja, x_descripcion, TOP_ITEMS_PCL - 2, "DESCRIPCION", 27);
				write(hoja, x_cantidad, TOP_ITEMS_PCL - 2, "CANTIDAD", 10);
				write(hoja, x_precio, TOP_ITEMS_PCL - 2, "PRECIO", 9);
				write(hoja, x_total, TOP_ITEMS_PCL - 2, "TOTAL", 12);
				write(hoja, x_codigo, TOP_ITEMS_PCL - 1, StringFormater.space(73).replace(' ', '='));
			} else {
				int x_codigo = getAplicacion().getMargenIzquierdoFactura();
				int x_descripcion = 9+getAplicacion().getMargenIzquierdoFactura();
				int x_cantidad = 40+getAplicacion().getMargenIzquierdoFactura();
				int x_precio = 61+getAplicacion().getMargenIzquierdoFactura();
				
				write(hoja, x_codigo, TOP_ITEMS_EPSON - 3, StringFormater.space(84).replace(' ', '='));
				write(hoja, x_codigo, TOP_ITEMS_EPSON - 2, "COD.", 7);
				write(hoja, x_descripcion, TOP_ITEMS_EPSON - 2, "DESCRIPCION", 27);
				write(hoja, x_cantidad, TOP_ITEMS_EPSON - 2, "CANTIDAD", 10);
				write(hoja, x_precio, TOP_ITEMS_EPSON - 2, "PRECIO", 9);
				write(hoja, 75+getAplicacion().getMargenIzquierdoFactura(), TOP_ITEMS_EPSON - 2, "TOTAL", 12);
				write(hoja, x_codigo, TOP_ITEMS_EPSON - 1, StringFormater.space(84).replace(' ', '='));
			}
		}
	}

	/**
	 * Writes the machine's brand, model and serial number, then the initial and final readings, on
	 * rows linea+1 and linea+2 past the first item row. Row linea stays empty. Returning 3 makes
	 * the caller skip all three rows, so with linea 0 on PCL rows 20 and 21 are written and items
	 * start at row 22.
	 */
	private int prepararLineasLectura(StringBuffer[] hoja, Factura factura, int linea) {
		Maquina m = factura.getPedido().getMaquina();
		String maquina = m.getMarca().getDescripcion() + " " + m.getModelo() + " N/S: " + m.getNumeroSerie();
		if (isPCLPrinter())
			write(hoja, 15, TOP_ITEMS_PCL + linea + 1, maquina, 27);
		else
			write(hoja, 16, TOP_ITEMS_EPSON + linea + 1, maquina, 27);
		linea += 1;
		String datosLectura = "Lectura : " + factura.getLecturaInicial() + " - " + factura.getLecturaFinal();
		if (isPCLPrinter())
			write(hoja, 15, TOP_ITEMS_PCL + linea + 1, datosLectura, 27);
		else
			write(hoja, 16, TOP_ITEMS_EPSON + linea + 1, datosLectura, 27);

		// reserva tres lineas de la hoja
		return 3;

	}

	/**
	 * Writes one invoice line starting numeroLineas rows below the first item row and returns the
	 * rows used, 1 to 4. After the main row come a discount row, a batch row and an
	 * organic-product row, each only when it applies. prepararHoja calls this twice per line, once
	 * on a scratch sheet to measure it.
	 */
	private int prepararLinea(StringBuffer[] hoja, LineaFactura linea, int numeroLineas) {
		Articulo articulo = linea.getArticulo();

		String codigo = articulo == null ? "" : articulo.getCodigo();
		// The line's own description wins. The article's description is used only when the line's
		// is empty and an article exists.
		String descripcion = linea.getDescripcion().length() == 0 && articulo != null ? articulo.getDescripcion() : linea.getDescripcion();
		int x_codigo = 7+getAplicacion().getMargenIzquierdoFactura();
		int x_descripcion = 15+getAplicacion().getMargenIzquierdoFactura();
		int x_cantidad = 42+getAplicacion().getMargenIzquierdoFactura();
		int x_precio = 55+getAplicacion().getMargenIzquierdoFactura();
		int x_total = 68+getAplicacion().getMargenIzquierdoFactura();
		
		int x_descripcionEpson = 16+getAplicacion().getMargenIzquierdoFactura();
		int x_cantidadEpson = 55+getAplicacion().getMargenIzquierdoFactura();
		int x_precioEpson = 73+getAplicacion().getMargenIzquierdoFactura();
		int x_totalEpson = 86+getAplicacion().getMargenIzquierdoFactura();
		
		if (isPCLPrinter()) {
			write(hoja, x_codigo, TOP_ITEMS_PCL + numeroLineas, codigo, x_codigo);
			write(hoja, x_descripcion, TOP_ITEMS_PCL + numeroLineas, descripcion, 27);
			// Without a discount the amounts go on the main row. With one they move to the
			// discount row below, beside the percentage.
			if (linea.getDescuento() == 0) {
				write(hoja, x_cantidad, TOP_ITEMS_PCL + numeroLineas, linea.getCantidad(), 10);
				write(hoja, x_precio, TOP_ITEMS_PCL + numeroLineas, linea.getPrecio(), linea.getDecimales(), 9);
				write(hoja, x_total, TOP_ITEMS_PCL + numeroLineas, linea.getTotalLinea(), 2, 12);
			}
		} else {
			write(hoja, x_codigo, TOP_ITEMS_EPSON + numeroLineas, codigo, x_codigo);
			write(hoja, x_descripcionEpson, TOP_ITEMS_EPSON + numeroLineas, descripcion, 27);
			if (linea.getDescuento() == 0) {
				write(hoja, x_cantidadEpson, TOP_ITEMS_EPSON + numeroLineas, linea.getCantidad(), 10);
				write(hoja, x_precioEpson, TOP_ITEMS_EPSON + numeroLineas, linea.getPrecio(), linea.getDecimales(), 9);
				write(hoja, x_totalEpson, TOP_ITEMS_EPSON + numeroLineas, linea.getTotalLinea(), 2, 12);
			}
		}
		int lineasPreparadas = 1;

		if (linea.getDescuento() != 0) {
			String texto = "Descuento " + StringFormater.format(linea.getDescuento(), "##.##") + "%";
			if (isPCLPrinter()) {
				write(hoja, x_descripcion, TOP_ITEMS_PCL + numeroLineas + 1, texto, 27);
				write(hoja, x_cantidad, TOP_ITEMS_PCL + numeroLineas + 1, linea.getCantidad(), 10);
				// On the discount row the price is written with 2 as its decimals argument instead
				// of the line's getDecimales.
				write(hoja, x_precio, TOP_ITEMS_PCL + numeroLineas + 1, linea.getPrecio(), 2, 9);
				write(hoja, x_total, TOP_ITEMS_PCL + numeroLineas + 1, linea.getTotalLinea(), 2, 12);

			} else {
				write(hoja, x_descripcionEpson, TOP_ITEMS_EPSON + numeroLineas + 1, texto, 27);
				write(hoja, x_cantidadEpson, TOP_ITEMS_EPSON + numeroLineas + 1, linea.getCantidad(), 10);
				write(hoja, x_precioEpson, TOP_ITEMS_EPSON + numeroLineas + 1, linea.getPrecio(), 2, 9);
				write(hoja, x_totalEpson, TOP_ITEMS_EPSON + numeroLineas + 1, linea.getTotalLinea(), 2, 12);
			}

			lineasPreparadas++;
		}

		// lineasPreparadas puts the batch row below the discount row when there is one. The expiry
		// is appended only when present.
		if (linea.getLote().length() > 0) {
			String caducidad = linea.getCaducidadLote();
			String lote = "Lote: " + linea.getLote() + (caducidad.length() > 0 ? " Cad.: " + caducidad : "");

			if (isPCLPrinter())
				write(hoja, x_descripcion, TOP_ITEMS_PCL + numeroLineas + lineasPreparadas, lote, 27);
			else
				write(hoja, x_descripcionEpson, TOP_ITEMS_EPSON + numeroLineas + lineasPreparadas, lote, 27);

			lineasPreparadas++;
		}

		if (linea.getArticulo() != null && linea.getArticulo().getEcologico()) {
			// The company's organic-product text is a MessageFormat pattern. {0} receives the
			// operator code, {1} the getCodigoCcpae value, and {2} "NO" for a product whose
			// getProductoUe is false, otherwise an empty string.
			String texto = MessageFormat.format(getEmpresa().getTextoEcologico(), getEmpresa().getCodigoOperadorCcpae(), getEmpresa().getCodigoCcpae(), !linea.getArticulo().getProductoUe() ? "NO" : "");

			if (isPCLPrinter())
				write(hoja, x_codigo, TOP_ITEMS_PCL + numeroLineas + lineasPreparadas, StringFormater.alignCenter(texto, 74), 74);
			else
				write(hoja, x_descripcionEpson, TOP_ITEMS_EPSON + numeroLineas + lineasPreparadas, StringFormater.alignCenter(texto, 74), 74);

			lineasPreparadas++;
		}

		return lineasPreparadas;
	}

	/**
	 * Writes the totals box on the last sheet: optional caption, three tax rows, grand total,
	 * closing rule when rules are on, and the company's invoice note.
	 */
	private void prepararTotales(StringBuffer[] hoja) {
		int top_totales_linea = isPCLPrinter() ? TOP_TOTALES_LINEA_PCL : TOP_TOTALES_LINEA_EPSON;
		int top_totales = isPCLPrinter() ? TOP_TOTALES_PCL : TOP_TOTALES_EPSON;

		
		if (getAplicacion().getImprimirRallas()) {
			int x_base = 7+getAplicacion().getMargenIzquierdoFactura();
			int x_iva = 33+getAplicacion().getMargenIzquierdoFactura();
			int x_re = 52+getAplicacion().getMargenIzquierdoFactura();
			int x_totales = 69+getAplicacion().getMargenIzquierdoFactura();
			
			int x_baseEpson = getAplicacion().getMargenIzquierdoFactura();
			int x_ivaEpson = 29+getAplicacion().getMargenIzquierdoFactura();
			int x_reEpson = 49+getAplicacion().getMargenIzquierdoFactura();
			int x_totalesEpson = 75+getAplicacion().getMargenIzquierdoFactura();

			if (isPCLPrinter()) {
				write(hoja, x_base, top_totales_linea - 4, StringFormater.space(73).replace(' ', '='));
				write(hoja, x_base, top_totales_linea - 3, "Base Imponible", 14);
				write(hoja, x_iva, top_totales_linea - 3, "Total Iva", 10);
				write(hoja, x_re, top_totales_linea - 3, "Total R.E.", 15);
				write(hoja, x_totales, top_totales_linea - 3, "TOTAL", 15);
				write(hoja, x_base, top_totales_linea - 2, StringFormater.space(73).replace(' ', '-'));
			} else {
				write(hoja, x_baseEpson, top_totales_linea - 4, StringFormater.space(84).replace(' ', '='));
				write(hoja, x_baseEpson, top_totales_linea - 3, "Base Imponible", 14);
				write(hoja, x_ivaEpson, top_totales_linea - 3, "Total Iva", 10);		
				write(hoja, x_reEpson, top_totales_linea - 3, "Total R.E.", 15);              
				write(hoja, x_totalesEpson, top_totales_linea - 3, "TOTAL", 15);            
				write(hoja, x_baseEpson, top_totales_linea - 2, StringFormater.space(84).replace(' ', '-'));
			}
		}
		

		// Only the first three bases are printed. Missing ones are passed as zeros, and
		// prepararLineaTotal then leaves their row empty.
		Iterator<Base> ivaIt = factura.getBases().iterator();

		// iva takes -1, 0 and 1 to place the three tax rows around the anchor: rows 37 to 39 on
		// PCL and 39 to 41 on Epson.
		for (int iva = -1; iva < 2; iva++) {
			if (ivaIt.hasNext()) {
				Base base = ivaIt.next();
				prepararLineaTotal(hoja, base.getBase(), base.getPorcentajeIva(), base.getTotalIva(), base.getPorcentajeRecargoEquivalencia(), base.getTotalRecargoEquivalencia(), iva);
			} else
				prepararLineaTotal(hoja, 0D, 0D, 0D, 0D, 0D, iva);
		}

		int x_inicial = 7+getAplicacion().getMargenIzquierdoFactura();
		int x_total = 65+getAplicacion().getMargenIzquierdoFactura();
		
		int x_inicialEpson = getAplicacion().getMargenIzquierdoFactura();
		int x_totalEpson = 81+getAplicacion().getMargenIzquierdoFactura();
		
		if (isPCLPrinter()) {
			// The grand total row is fixed, not set by how many tax rows had data; TOP_TOTALES_PCL
			// is the third tax row, so it goes on the caption row, as on Epson.
			write(hoja, x_total, TOP_TIPO_FAC_PCL, factura.getTotal(), 2, 15);
			if (getAplicacion().getImprimirRallas())
				write(hoja, x_inicial, top_totales + 1, StringFormater.space(73).replace(' ', '='));
			if (getEmpresa().getObservacionesFactura().length() > 0)
				write(hoja, x_inicial, top_totales + 2, getEmpresa().getObservacionesFactura());
		} else {
			write(hoja, x_totalEpson, TOP_TOTALES_EPSON, factura.getTotal(), 2, 15);
			if (getAplicacion().getImprimirRallas())
				write(hoja, x_inicialEpson, top_totales + 1, StringFormater.space(84).replace(' ', '='));
			if (getEmpresa().getObservacionesFactura().length() > 0)
				write(hoja, x_inicialEpson, top_totales + 2, getEmpresa().getObservacionesFactura());
		}

	}

	/**
	 * Prints one tax row only when base is non-zero, and the surcharge columns only when their
	 * total is non-zero. Example: base 100.00, IVA 21.00 and R.E. 5.20 give importe 126.20 in the
	 * last column.
	 */
	private void prepararLineaTotal(StringBuffer[] hoja, double base, double porcentajeIva, double totalIva, double porcentajeRecargo, double totalRecargo, int linea) {
		double importe = base + totalIva + totalRecargo;
		int TOT_LINEA_PCL = 38;
		int TOT_LINEA_EPSON = 40;

		int TOT_X_PORCENTAJEIVA_PCL = 27;
		int TOT_X_TIVA_PCL = 35;
		int TOT_X_PORCENTAJERECARGO_PCL = 44;
		int TOT_X_TOTALRECARGO_PCL = 52;

		int TOT_X_PORCENTAJEIVA_EPSON = 32;
		int TOT_X_TIVA_EPSON = 40;
		int TOT_X_PORCENTAJERECARGO_EPSON = 55;
		int TOT_X_TOTALRECARGO_EPSON = 63;
		
		int linea_pcl   = TOT_LINEA_PCL;
		int linea_epson = TOT_LINEA_EPSON;
		
		int x_base  = 9+getAplicacion().getMargenIzquierdoFactura();
		// Several x values are the bare margin; their fixed offsets are added at the write calls
		// below.
		int x_pIva  = getAplicacion().getMargenIzquierdoFactura();
		int x_siva  = 33+getAplicacion().getMargenIzquierdoFactura();
		int x_tIva  = getAplicacion().getMargenIzquierdoFactura();
		int x_pRe   = getAplicacion().getMargenIzquierdoFactura();
		int x_sre   = 50+getAplicacion().getMargenIzquierdoFactura();
		int x_trela = getAplicacion().getMargenIzquierdoFactura();
		int x_importe = 65+getAplicacion().getMargenIzquierdoFactura();
			
		int x_baseEpson  = 14+getAplicacion().getMargenIzquierdoFactura();
		int x_pIvaEpson  = getAplicacion().getMargenIzquierdoFactura();
		int x_sivaEpson  = 38+getAplicacion().getMargenIzquierdoFactura();
		int x_tIvaEpson  = getAplicacion().getMargenIzquierdoFactura();
		int x_pReEpson   = getAplicacion().getMargenIzquierdoFactura();
		int x_sreEpson   = 61+getAplicacion().getMargenIzquierdoFactura();
		int x_trelaEpson = getAplicacion().getMargenIzquierdoFactura();
		int x_importeEpson = 82+getAplicacion().getMargenIzquierdoFactura();
		
		
		
		if (base != 0) {
			if (isPCLPrinter()) {
				write(hoja, x_base, linea_pcl + linea, base, 2, 11);
				write(hoja, x_pIva+TOT_X_PORCENTAJEIVA_PCL, linea_pcl + linea, porcentajeIva, 2, 5);
				write(hoja, x_siva, linea_pcl + linea, "%", 1);
				write(hoja, x_tIva+TOT_X_TIVA_PCL , linea_pcl + linea, totalIva, 2, 7);
				if (totalRecargo != 0) {
					write(hoja, x_pRe+TOT_X_PORCENTAJERECARGO_PCL, linea_pcl + linea, porcentajeRecargo, 2, 5);
					write(hoja, x_sre, linea_pcl + linea, "%", 1);
					write(hoja, x_trela+TOT_X_TOTALRECARGO_PCL, linea_pcl + linea, totalRecargo, 2, 5);
				}
				write(hoja, x_importe, linea_pcl + linea, importe, 2, 15);
			} else {
				write(hoja, x_baseEpson, linea_epson + linea, base, 2, 11);
				write(hoja, x_pIvaEpson+TOT_X_PORCENTAJEIVA_EPSON, linea_epson + linea, porcentajeIva, 2, 5);
				write(hoja, x_sivaEpson, linea_epson + linea, "%", 1);
				write(hoja, x_tIvaEpson+TOT_X_TIVA_EPSON, linea_epson + linea, totalIva, 2, 7);
				if (totalRecargo != 0) {
					write(hoja, x_pReEpson+TOT_X_PORCENTAJERECARGO_EPSON, linea_epson + linea, porcentajeRecargo, 2, 5);
					write(hoja, x_sreEpson, linea_epson + linea, "%", 1);
					write(hoja, x_trelaEpson+TOT_X_TOTALRECARGO_EPSON, linea_epson + linea, totalRecargo, 2, 5);
				}
				write(hoja, x_importeEpson, linea_epson + linea, importe, 2, 15);
			}
		}
	}

	/**
	 * Both layouts put the title on row 42 in a 40-column field, the same field every copy title
	 * uses.
	 */
	private void prepararTipoFactura(StringBuffer[] hoja, String tipo) {
		int top = isPCLPrinter() ? TOP_TIPO_FAC_PCL : TOP_TIPO_FAC_EPSON;
		int x_tipoFactura = 7+getAplicacion().getMargenIzquierdoFactura();
		int x_tipoFacturaEpson = 1+getAplicacion().getMargenIzquierdoFactura();
		
		if (isPCLPrinter())
			write(hoja, x_tipoFactura, top, tipo, 40);
		else
			write(hoja, x_tipoFacturaEpson, top, tipo, 40);
	}

	/**
	 * Writes the title onto every sheet in vctHojas, so prepare must have filled it first.
	 */
	private void prepararHojasTipoFactura(String tipo) {
		for (int i = 0; i < vctHojas.size(); i++) {

			prepararTipoFactura(vctHojas.get(i), tipo);

		}
	}

	/**
	 * Each selected copy rewrites the title on every sheet and then appends a full rendering from
	 * the parent. The result holds one pass per selected copy, in the order client, seller,
	 * delivery note. It is empty when nothing is selected or there is no invoice.
	 */
	@Override
	public String toString(String tipoImpresora) {
		StringBuffer toret = new StringBuffer();

		if (factura != null) {
			if (selected[0]) {
				prepararHojasTipoFactura(TXT_FAC_CLIE);
				toret.append(super.toString(tipoImpresora));
			}
			if (selected[1]) {
				prepararHojasTipoFactura(TXT_FAC_VEND);
				toret.append(super.toString(tipoImpresora));
			}
			if (selected[2]) {
				prepararHojasTipoFactura(TXT_ALB);
				toret.append(super.toString(tipoImpresora));
			}
		}
		return toret.toString();

	}

	/**
	 * The company, the seller and every layout setting are all reached through the invoice's
	 * seller.
	 */
	protected Empresa getEmpresa() {
		return getVendedor().getEmpresa();
	}

	protected Vendedor getVendedor() {
		return factura.getVendedor();
	}

	protected Aplicacion getAplicacion() {
		return factura.getVendedor().getEmpresa().getAplicacion();
	}

	/**
	 * Any printer type other than exactly "PCL" gets the Epson layout.
	 */
	protected boolean isPCLPrinter() {
		return getAplicacion().getTipoImpresora().equals("PCL");
	}

}
