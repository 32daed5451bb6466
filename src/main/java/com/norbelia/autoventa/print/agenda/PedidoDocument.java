/*
 * Lays out a sales order as fixed-width text sheets for either a PCL or an Epson printer, chosen
 * from the application settings. prepare builds the sheets one at a time through prepararHoja.
 * Each sheet gets the header, an optional machine row and as many order lines as fit, and only the
 * last sheet gets the tax totals. contadorLineaPedido carries the position from one sheet to the
 * next, and once there is more than one sheet, every sheet is stamped with the page count.
 * toString then writes a client or seller banner onto all sheets and renders them through
 * PrinterDocument, once for each copy selected.
 */
package com.norbelia.autoventa.print.agenda;

import com.norbelia.autoventa.persist.agenda.Base;
import com.norbelia.autoventa.persist.agenda.LineaPedido;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.print.PrinterDocument;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Iterator;

/**
 * Holds the order and the copy flags; the built sheets live in vctHojas, which is inherited from
 * PrinterDocument, and the line counter below tracks progress through the order.
 */
@SuppressWarnings("unchecked")
public class PedidoDocument extends PrinterDocument {
    /**
     * Row budget for order lines on one sheet, counted in printed rows rather than lines: a
     * discounted line uses two rows and the machine uses two.
     */
    private static final int ITEMS_PAGINA_EPSON = 14;
    private static final int ITEMS_PAGINA_PCL = 15;

    /**
     * Header values go in this column and their labels in X_ETI_CABECERA; the seven header rows
     * start at TOP_CABECERA_PCL or TOP_CABECERA_EPSON.
     */
    private static final int X_DATO_CABECERA = 28;
    private static final int X_ETI_CABECERA = 9;
    private static final int TOP_CABECERA_PCL = 8;
    private static final int TOP_CABECERA_EPSON = 11;

    /**
     * First row of the item area; the column headings sit on the three rows above it.
     */
    private static final int TOP_ITEMS_PCL = 19;
    private static final int TOP_ITEMS_EPSON = 21;

    /**
     * On PCL the closing rule goes one row below this value, and the banner and grand total share
     * TOP_TIPO_PED_PCL; the X_ETI_DATOS_EMPRESA values are columns for the company block.
     */
    private static final int TOP_TOTALES_PCL = 39;
    private static final int TOP_TIPO_PED_PCL = 42;
    private static final int X_ETI_DATOS_EMPRESA_PCL =40;
    
    /**
     * Base row for the tax rows, which are this value minus one to plus one, with the heading
     * rules four to two rows above. For example, on PCL the tax rows are 37, 38 and 39 and the
     * headings are 34 to 36.
     */
    private static final int TOP_TOTALES_LINEA_PCL = 38;
    private static final int TOP_TOTALES_LINEA_EPSON = 40;
    /**
     * On Epson the grand total and the banner share row 42, and the closing rule goes on row 43.
     */
    private static final int TOP_TOTALES_EPSON = 42;
    private static final int TOP_TIPO_PED_EPSON = 42;
    private static final int X_ETI_DATOS_EMPRESA_EPSON =41;
    
    /**
     * Index 0 requests the client copy and index 1 the seller copy; toString reads both entries,
     * so the array needs at least two.
     */
    private boolean[] selected;
    private Pedido pedido;

    /**
     * Index of the next order line still to be placed; each sheet continues where the previous one
     * stopped.
     */
    int contadorLineaPedido = 0;

	/**
	 * Only stores the references; nothing is laid out until prepare runs.
	 */
	public PedidoDocument(Pedido pedido, boolean[] selected) {
		this.pedido = pedido;
        this.selected = selected;
	}

	/**
	 * Keeps building sheets until prepararHoja reports the last one. Each sheet takes at least one
	 * line, because the machine rows (2) plus a discounted line (2) stay under either budget, so
	 * the counter always advances and the loop ends.
	 */
	public void prepare() {
        int i = 0;
        while (!prepararHoja(i))
            i++;
	}
    
    /**
     * Builds one sheet, appends it to vctHojas and returns true when the sheet holds the order's
     * last line. The starting line comes from contadorLineaPedido, not from n.
     */
    public boolean prepararHoja(int n) {
        // First order line for sheet n: the one after the last line of the previous sheet.
        int i = contadorLineaPedido;
        boolean ultimaPagina = false;
        // Every sheet repeats the full header.
        StringBuffer[] hoja = crearHoja();
        prepararCabecera(hoja);
        int nOffset = 0;
        // The machine model is repeated on every sheet and reserves two rows, so the order lines
        // on that sheet start at offset 2.
        if (pedido.getMaquina() != null) {
            prepararLinea(hoja, pedido.getMaquina(), nOffset);
            nOffset += 2;
        }
        int j = 0;
        int k = 0;
        // Each order line uses one row, or two when it carries a discount; the per-page limit
        // counts rows, machine included, and a line that does not fit whole goes to the next sheet.
        while (j < (isPCLPrinter() ? ITEMS_PAGINA_PCL : ITEMS_PAGINA_EPSON) && i + j < pedido.getLineaPedidos().size()) {
            k = i + j;
            LineaPedido lineaPedido = (LineaPedido)pedido.getLineaPedidos().get(k);
            // For example, on Epson with a machine the offset starts at 2, and six discounted
            // lines bring it to 14. A seventh line would need 16 > 14, so the loop breaks and that
            // line opens the next sheet.
            if (nOffset + (lineaPedido.getDescuento().doubleValue() != 0.0D ? 2 : 1) > (isPCLPrinter() ? ITEMS_PAGINA_PCL : ITEMS_PAGINA_EPSON))
                break;
            prepararLinea(hoja, lineaPedido, nOffset);
            nOffset += (lineaPedido.getDescuento().doubleValue() != 0.0D ? 2 : 1);
            j++;
        }
        // Stores where the next sheet starts. With an empty line list this is 0, so the first
        // sheet is already the last and carries the totals.
        contadorLineaPedido = i + j;
        ultimaPagina = i + j >= pedido.getLineaPedidos().size();
        if (ultimaPagina)
            prepararTotales(hoja);
        vctHojas.add(hoja);
        // Renumbers every sheet each time one is added, so earlier sheets end up showing the final
        // count, such as "Hoja:1 de 3" after the third sheet. A single-sheet order gets no page
        // number.
        if (vctHojas.size() > 1)
            prepararNumerosPagina();
        return ultimaPagina;
    }
    
    /**
     * Series and number joined by an underscore; series A and number 12 give A_12.
     */
    public String getCodigo() {
        return pedido.getSerie() + "_" + pedido.getNumero();
    }
    
    /**
     * Writes the page text at column 62, row 41, width 20 on each pass.
     */
    private void prepararNumerosPagina() {
        for (int i = 0; i < vctHojas.size(); i++) {
            String sNumeroPagina = "Hoja:" + String.valueOf(i + 1) + " de " + String.valueOf(vctHojas.size());
            write(vctHojas.get(i), 62, 41, sNumeroPagina, 20);
        }
    }
	
	/**
	 * Fills the top of one sheet: an optional company block, seven label and value rows, and
	 * optional column headings for the item table.
	 */
	private void prepararCabecera(StringBuffer[] hoja) {
        Cliente cliente = pedido.getCliente();
		String sNumeroPedido = "";
		String sFechaPedido = "";
		if (pedido != null) {
			sNumeroPedido = pedido.getSerie() + "/" + pedido.getNumero();
			if (pedido.getFecha() != null)
				sFechaPedido = StringFormater.format(pedido.getFecha(), "dd/MM/yyyy");
		}
        String sCliente = "";
        String sCodigoPostalPoblacion = "";
        String sCif = "";
        String sVia = "";
        // Without a client, the client rows stay blank. The trade name is appended when either
        // header printing or rule printing is enabled.
        if (cliente != null) {
            sCliente = cliente.getCodigo() + " " + cliente.getRazonSocial();
            if (getAplicacion().getImprimirCabecera().booleanValue() || getAplicacion().getImprimirRallas().booleanValue()) {
                sCliente += " ";
                sCliente += cliente.getNombreComercial();
            }
            sVia = cliente.getVia();
            sCodigoPostalPoblacion = cliente.getCodigoPostal() + " " + pedido.getCliente().getPoblacion();
            sCif = cliente.getCif();
        }
        String sVendedor = "";
        if (pedido.getVendedor() != null)
            sVendedor = pedido.getVendedor().getCodigo() + " " + pedido.getVendedor().getNombre();
        // nLineaCabecera is the first header row; nLineaCabeceraEmpr holds a column and is passed
        // as the x argument below.
        int nLineaCabecera = isPCLPrinter() ? TOP_CABECERA_PCL : TOP_CABECERA_EPSON;
        int nLineaCabeceraEmpr = isPCLPrinter() ? X_ETI_DATOS_EMPRESA_PCL:X_ETI_DATOS_EMPRESA_EPSON;
        
        //datos de la empresa del vendedor
        if(getAplicacion().getImprimirCabecera())
        {
            // The company block fills the rows just above the header: rows 0 to 7 on PCL. On Epson
            // it uses rows 2 and 4 to 10, because the first offset there is 9 instead of 8.
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-(isPCLPrinter()?8:9), getEmpresa().getNombreComercial());
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-7, getEmpresa().getRazonSocial());
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-6, getEmpresa().getVia());
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-5, getEmpresa().getCodigoPostal()+" - "+getEmpresa().getPoblacion());
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-4, getEmpresa().getProvincia());
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-3, "NIF  : "+getEmpresa().getCif());
            // The FAX and Email labels appear only when the value is non-empty; a null fax or
            // email would throw at length().
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-2, "TELF.: "+getEmpresa().getTelefono()+(getEmpresa().getFax().length()>0?" FAX : ":"")+getEmpresa().getFax());
            write(hoja,nLineaCabeceraEmpr, nLineaCabecera-1, (getVendedor().getEmail().length()>0?"Email: ":"")+getVendedor().getEmail());
        }
        
        // The labels follow valorarPedido: "pedido" for an order without a machine and "albaran"
        // otherwise.
        String sTipo = valorarPedido() ? "pedido" : "albaran";
        write(hoja, X_ETI_CABECERA, nLineaCabecera, "No de "+sTipo+":");
		write(hoja, X_DATO_CABECERA, nLineaCabecera, sNumeroPedido, 60);
        nLineaCabecera++;
        write(hoja, X_ETI_CABECERA, nLineaCabecera, "Fecha de "+sTipo+":");
        write(hoja, X_DATO_CABECERA, nLineaCabecera, sFechaPedido, 60);
        nLineaCabecera++;
        write(hoja, X_ETI_CABECERA, nLineaCabecera, "Cliente:");
        write(hoja, X_DATO_CABECERA, nLineaCabecera, sCliente, 60);
        nLineaCabecera++;
        write(hoja, X_ETI_CABECERA, nLineaCabecera, "Direccion:");
        write(hoja, X_DATO_CABECERA, nLineaCabecera, sVia, 60);
        nLineaCabecera++;
        write(hoja, X_ETI_CABECERA, nLineaCabecera, "Poblacion:");
        write(hoja, X_DATO_CABECERA, nLineaCabecera, sCodigoPostalPoblacion, 60);
        nLineaCabecera++;
        write(hoja, X_ETI_CABECERA, nLineaCabecera, "NIF:");
        write(hoja, X_DATO_CABECERA, nLineaCabecera, sCif, 60);
        nLineaCabecera++;
        write(hoja, X_ETI_CABECERA, nLineaCabecera, "Vendedor:");
        write(hoja, X_DATO_CABECERA, nLineaCabecera, sVendedor, 60);

		// Column headings framed by rules of 73 characters on PCL or 84 on Epson. PCL uses literal
		// rows 16 to 18, which are the three rows before TOP_ITEMS_PCL, while Epson derives rows
		// 18 to 20 from TOP_ITEMS_EPSON. Every column adds the left margin.
		if (getAplicacion().getImprimirRallas()) {
			if (isPCLPrinter()) {
				int x1 = 7 + getAplicacion().getMargenIzquierdoPedido().intValue();
				int x2 = 15 + getAplicacion().getMargenIzquierdoPedido().intValue();
				int x3 = 42 + getAplicacion().getMargenIzquierdoPedido().intValue();
                int x4 = 55 + getAplicacion().getMargenIzquierdoPedido().intValue();
                int x5 = 68 + getAplicacion().getMargenIzquierdoPedido().intValue();
				write(hoja, x1, 16, StringFormater.space(73).replace(' ', '='));
				write(hoja, x1, 17, "COD.", 7);
				write(hoja, x2, 17, "DESCRIPCION", 27);
				write(hoja, x3, 17, "CANTIDAD", 10);
                write(hoja, x4, 17, "PRECIO", 9);
                write(hoja, x5, 17, "TOTAL", 12);
				write(hoja, x1, 18, StringFormater.space(73).replace(' ', '='));
			} else {
                int x1 = getAplicacion().getMargenIzquierdoPedido();
                int x2 = 9 + getAplicacion().getMargenIzquierdoPedido().intValue();
                int x3 = 40 + getAplicacion().getMargenIzquierdoPedido().intValue();
                int x4 = 61 + getAplicacion().getMargenIzquierdoPedido().intValue();
                int x5 = 75 + getAplicacion().getMargenIzquierdoPedido().intValue();
				write(hoja, x1, TOP_ITEMS_EPSON-3, StringFormater.space(84).replace(' ', '='));
				write(hoja, x1, TOP_ITEMS_EPSON-2, "COD.", 7);
				write(hoja, x2, TOP_ITEMS_EPSON-2, "DESCRIPCION", 27);
				write(hoja, x3, TOP_ITEMS_EPSON-2, "CANTIDAD", 10);
                write(hoja, x4, TOP_ITEMS_EPSON-2, "PRECIO", 9);
                write(hoja, x5, TOP_ITEMS_EPSON-2, "TOTAL", 12);
				write(hoja, x1, TOP_ITEMS_EPSON-1, StringFormater.space(84).replace(' ', '='));
			}
		}
	}
    
    /**
     * True for a priced document, meaning there is no order or no machine. An order tied to a
     * machine prints as albaran, with no prices and no tax totals.
     */
    private boolean valorarPedido()
    {
        return ((pedido == null) || (pedido.getMaquina() == null));
    }
	
	/**
	 * Puts the model in the description column at item top plus offset; the caller reserves two
	 * rows for it. The column is 15 plus margin on PCL and 16 plus margin on Epson.
	 */
	private void prepararLinea(StringBuffer[] hoja, Maquina maquina, int nOffset) {
		int x1 = 15 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x2 = 16 + getAplicacion().getMargenIzquierdoPedido().intValue();
        if (isPCLPrinter()) {
			int nLinea = TOP_ITEMS_PCL + nOffset;
			write(hoja, x1, nLinea, maquina.getModelo(), 40);
		} else {
			int nLinea = TOP_ITEMS_EPSON + nOffset;
			write(hoja, x2, nLinea, maquina.getModelo(), 40);
		}
	}
	
	/**
	 * Writes one order line at item top plus offset. Without a discount, the code, description,
	 * quantity and, for priced documents, price and total share one row. With a discount, the
	 * first row carries only the code and description, and the row below it carries the discount
	 * text, quantity, price and total. A missing article leaves the code blank.
	 */
	private void prepararLinea(StringBuffer[] hoja, LineaPedido lineaPedido, int nOffset) {
		Articulo articulo = lineaPedido.getArticulo();
		String sCodigo = articulo == null ? "" : articulo.getCodigo();

		int x1 = 7 + getAplicacion().getMargenIzquierdoPedido().intValue();
		int x2 = 15 + getAplicacion().getMargenIzquierdoPedido().intValue();
		int x3 = 42 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x5 = 55 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x6 = 68 + getAplicacion().getMargenIzquierdoPedido().intValue();

		int x1E = 16 + getAplicacion().getMargenIzquierdoPedido().intValue();
		int x3E = 55 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x5E = 73 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x6E = 86 + getAplicacion().getMargenIzquierdoPedido().intValue();

		if (isPCLPrinter()) {
			int nLinea = TOP_ITEMS_PCL + nOffset;
			write(hoja, x1, nLinea, sCodigo, 7);
			write(hoja, x2, nLinea, lineaPedido.getDescripcionPublica(), 27);
            if (lineaPedido.getDescuento().doubleValue() == 0.0D) {
                write(hoja, x3, nLinea, lineaPedido.getCantidad().doubleValue(), 10);
                if (valorarPedido())
                {
                    write(hoja, x5, nLinea, lineaPedido.getPrecio().doubleValue(), 2, 9);
                    write(hoja, x6, nLinea, lineaPedido.getTotalLinea().doubleValue(), 2, 12);
                }
			}
		} else {
            // On Epson the code still uses the PCL x1 column; only the description, quantity,
            // price and total use the E columns.
            int nLinea = TOP_ITEMS_EPSON + nOffset; //posicion vertical : 21
			write(hoja, x1, nLinea, sCodigo, 7);
			write(hoja, x1E, nLinea, lineaPedido.getDescripcionPublica(), 27);
            if (lineaPedido.getDescuento().doubleValue() == 0.0D) {
                write(hoja, x3E, nLinea, lineaPedido.getCantidad().doubleValue(), 10);
                if (valorarPedido())
                {
                    write(hoja, x5E, nLinea, lineaPedido.getPrecio().doubleValue(), 2, 9);
                    write(hoja, x6E, nLinea, lineaPedido.getTotalLinea().doubleValue(), 2, 12);
                }
			}
		}
        //Si hay descuento en linea
        if (lineaPedido.getDescuento().doubleValue() != 0.0D) {
            String sLineaConcepto = "Descuento " + StringFormater.format(lineaPedido.getDescuento(), "##.##") + "%";
            if (isPCLPrinter()) {
                int nLinea = 20 + nOffset; //posicion vertical : 20
                write(hoja, x2, nLinea, sLineaConcepto, 27);
                write(hoja, x3, nLinea, lineaPedido.getCantidad().doubleValue(), 10);
                if (valorarPedido())
                {
                    write(hoja, x5, nLinea, lineaPedido.getPrecio().doubleValue(), 2, 9);
                    write(hoja, x6, nLinea, lineaPedido.getTotalLinea().doubleValue(), 2, 12);
                }
            } else {
				int nLinea = 22 + nOffset;
                write(hoja, x1E, nLinea, sLineaConcepto, 27);
                write(hoja, x3E, nLinea, lineaPedido.getCantidad().doubleValue(), 10);
                if (valorarPedido())
                {
                    write(hoja, x5E, nLinea, lineaPedido.getPrecio().doubleValue(), 2, 9);
                    write(hoja, x6E, nLinea, lineaPedido.getTotalLinea().doubleValue(), 2, 12);
                }
            }
        }
	}
	
	/**
	 * Runs only for the last sheet. Priced documents get optional heading rules, three tax rows
	 * and the order's grand total. Unpriced ones get only a "Conforme Cliente" box, and only when
	 * rules are enabled.
	 */
	private void prepararTotales(StringBuffer[] hoja) {
		int x1 = 7 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x3 = 33 + getAplicacion().getMargenIzquierdoPedido().intValue();
		int x5 = 52 + getAplicacion().getMargenIzquierdoPedido().intValue();
		int x6 = 69 + getAplicacion().getMargenIzquierdoPedido().intValue();

		int x1E = getAplicacion().getMargenIzquierdoPedido();
		int x4E = 29 + getAplicacion().getMargenIzquierdoPedido().intValue();
		int x5E = 49 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x6E = 75 + getAplicacion().getMargenIzquierdoPedido().intValue();

        if (valorarPedido()) {
            if (getAplicacion().getImprimirRallas()) {
                // Rules and labels sit four to two rows above the base row: 34 to 36 on PCL and 36
                // to 38 on Epson.
                int nLinea = isPCLPrinter() ? TOP_TOTALES_LINEA_PCL : TOP_TOTALES_LINEA_EPSON;
                if (isPCLPrinter()) {
                    write(hoja, x1, nLinea - 4, StringFormater.space(73).replace(' ', '='));
                    write(hoja, x1, nLinea - 3, "Base Imponible", 14);
                    write(hoja, x3, nLinea - 3, "Total Iva", 10);
                    write(hoja, x5, nLinea - 3, "Total R.E.", 15);
                    write(hoja, x6, nLinea - 3, "TOTAL", 15);
                    write(hoja, x1, nLinea - 2, StringFormater.space(73).replace(' ', '-'));
                } else {
                    int x1E2 = getAplicacion().getMargenIzquierdoPedido();

                    write(hoja, x1E2, nLinea - 4, StringFormater.space(84).replace(' ', '='));
                    write(hoja, x1E2, nLinea - 3, "Base Imponible", 14);
                    write(hoja, x4E, nLinea - 3, "Total Iva", 10);
                    write(hoja, x5E, nLinea - 3, "Total R.E.", 15);
                    write(hoja, x6E, nLinea - 3, "TOTAL", 15);
                    write(hoja, x1E2, nLinea - 2, StringFormater.space(84).replace(' ', '-'));
                }
            }
            // Always produces three tax rows, at indexes -1, 0 and 1 relative to
            // TOP_TOTALES_LINEA. Bases after the third are not printed, and missing bases are
            // passed as zeros, which prepararLineaTotal leaves blank.
            Iterator it = pedido.getBases().iterator();
            int i = -1;
            while (i < 2) {
                if (it.hasNext()) {
                    Base base = (Base)it.next();
                    prepararLineaTotal(hoja, base.getBase(), base.getPorcentajeIva(), base.getTotalIva(), base.getPorcentajeRecargoEquivalencia(), base.getTotalRecargoEquivalencia(), i);
                } else {
                    prepararLineaTotal(hoja, 0.0, 0.0, 0.0, 0.0, 0.0, i);
                }
                i++;
            }
            if (isPCLPrinter()) {
                // The grand total comes from the order, not from adding the printed base rows. It
                // goes on the banner row, as on Epson: the third base row is TOP_TOTALES_PCL.
                write(hoja, x6, TOP_TIPO_PED_PCL, pedido.getTotal().doubleValue(), 2, 15);
                if (getAplicacion().getImprimirRallas())
                    write(hoja, x1, TOP_TOTALES_PCL + 1, StringFormater.space(73).replace(' ', '='));
            } else {
                // The grand total is taken from the order, so it does not depend on how many bases
                // fit in the three rows.
                write(hoja, x6E, TOP_TOTALES_EPSON, pedido.getTotal().doubleValue(), 2, 15);
                if (getAplicacion().getImprimirRallas())
                    write(hoja, x1E, TOP_TOTALES_EPSON + 1, StringFormater.space(84).replace(' ', '='));
            }
        } else {
            // An albaran prints no amounts; only the signature box is drawn, and only with rules
            // on.
            if (getAplicacion().getImprimirRallas()) {
                int nLinea = isPCLPrinter() ? TOP_TOTALES_LINEA_PCL : TOP_TOTALES_LINEA_EPSON;
                if (isPCLPrinter()) {
                    write(hoja, x1, nLinea - 4, StringFormater.space(73).replace(' ', '='));
                    write(hoja, x1, nLinea - 3, "Conforme Cliente", 14);
                } else {
                    write(hoja, x1E, nLinea - 4, StringFormater.space(84).replace(' ', '='));
                    write(hoja, x1E, nLinea - 3, "Conforme Cliente", 14);
					write(hoja, x1E, nLinea - 2, StringFormater.space(84).replace(' ', '-'));
                }
            }
        }
	}
	
	/**
	 * Prints one tax row at TOP_TOTALES_LINEA plus index: base, VAT percent and amount, the
	 * equivalence surcharge percent and amount when that amount is non-zero, and the row total.
	 */
	private void prepararLineaTotal(
        StringBuffer[] hoja,
        double baseImponible,
        double porcentajeIva,
        double iva,
        double porcentajeRecargoEquivalencia,
        double recargoEquivalencia,
        int index) {
        // For example, a base of 100 with VAT 21 and a surcharge of 5.2 gives 126.2.
        double totalLinea = baseImponible + iva + recargoEquivalencia;

        int x1 = 9 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x3 = 33 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x4 = 50 + getAplicacion().getMargenIzquierdoPedido().intValue();
		int x6 = 65 + getAplicacion().getMargenIzquierdoPedido().intValue();

        int x1E = 14 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x3E = 38 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x4E = 61 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x6E = 82 + getAplicacion().getMargenIzquierdoPedido().intValue();

		// A zero base prints nothing, which keeps the zero-filled placeholder rows empty.
		if (baseImponible != 0.0D) {
			if (isPCLPrinter()) {
                int nLinea = TOP_TOTALES_LINEA_PCL + index;
                write(hoja, x1, nLinea, baseImponible, 2, 11);
                // Columns are offsets from x1 or x6, so they all shift with the margin. On PCL
                // with a margin of 0, the VAT percent goes at 27, its % sign at 33 and the VAT
                // amount at 35.
                write(hoja, x1 + 18, nLinea, porcentajeIva, 2, 5);
                write(hoja, x3, nLinea, "%", 1);
                write(hoja, x1 + 26, nLinea, iva, 2, 7);
                if (recargoEquivalencia != 0.0D) {
                    write(hoja, x6 - 21, nLinea, porcentajeRecargoEquivalencia, 2, 5);
                    write(hoja, x4, nLinea, "%", 1);
                    write(hoja, x6 - 13, nLinea, recargoEquivalencia, 2, 5);
                }
                write(hoja, x6, nLinea, totalLinea, 2, 15);
			} else {
				int nLinea = TOP_TOTALES_LINEA_EPSON + index;
				write(hoja, x1E, nLinea, baseImponible, 2, 11);
				write(hoja, x1E + 18, nLinea, porcentajeIva, 2, 5);
				write(hoja, x3E, nLinea, "%", 1);
				write(hoja, x1E + 26, nLinea, iva, 2, 7);
				if (recargoEquivalencia != 0.0D) {
					write(hoja, x6E - 27, nLinea, porcentajeRecargoEquivalencia, 2, 5);
					write(hoja, x4E, nLinea, "%", 1);
					write(hoja, x6E - 19, nLinea, recargoEquivalencia, 2, 5);
				}
				write(hoja, x6E, nLinea, totalLinea, 2, 15);
			}
		}
	}
	
    /**
     * Writes the copy banner on the banner row at width 40, to the left of the grand total column.
     */
    private void prepararTipoPedido(StringBuffer[] hoja, String sPrefijoTipoPedido) {
		int x1 = 7 + getAplicacion().getMargenIzquierdoPedido().intValue();
        int x1E = 1 + getAplicacion().getMargenIzquierdoPedido().intValue();
        if (isPCLPrinter()) {
			write(hoja, x1, TOP_TIPO_PED_PCL, sPrefijoTipoPedido, 40);
		} else {
			write(hoja, x1E, TOP_TIPO_PED_EPSON, sPrefijoTipoPedido, 40);
		}
	}
    
    /**
     * Stamps the banner on every sheet already in vctHojas, so prepare has to run first or there
     * is nothing to mark.
     */
    private void prepararHojasTipoPedido(String sPrefijoTipoPedido) {
        for (int i = 0; i < vctHojas.size(); i++)
            prepararTipoPedido(vctHojas.get(i), sPrefijoTipoPedido);
    }
    
    /**
     * Renders the client copy, the seller copy or both, as set in selected. The banner is written
     * at the same spot on all sheets before each render, while the rest of the content is shared
     * by both copies. Returns an empty string for a null order or when neither flag is set.
     * tipoImpresora only reaches PrinterDocument; the layout itself follows isPCLPrinter.
     */
    public String toString(String tipoImpresora) {
        StringBuffer sB = new StringBuffer();
        if (pedido != null) {
            String sPrefijoTipoPedido = "";
            if (valorarPedido()) {
                sPrefijoTipoPedido = "PEDIDO";
            }
            else
            {
                sPrefijoTipoPedido = "ALBARÁN";
            }
            if (selected[0]) {
                prepararHojasTipoPedido(StringFormater.alignCenter("* * *  " + sPrefijoTipoPedido +" PARA EL CLIENTE  * * *", 40));
                sB.append(super.toString(tipoImpresora));
            }
            if (selected[1]) {
                prepararHojasTipoPedido(StringFormater.alignCenter("* * *  " +sPrefijoTipoPedido+ " PARA EL VENDEDOR  * * *", 40));
                sB.append(super.toString(tipoImpresora));
            }
        }
        return sB.toString();
    }
    
    protected Empresa getEmpresa() {
        return getVendedor().getEmpresa();
    }
    
    protected Vendedor getVendedor() {
        return pedido.getVendedor();
    }

    /**
     * Settings are reached through seller, company and application, so every layout call needs an
     * order with a seller that has a company.
     */
    protected Aplicacion getAplicacion() {
        return pedido.getVendedor().getEmpresa().getAplicacion();
    }
    
    /**
     * Only the exact string "PCL" selects the PCL coordinates; any other printer type uses the
     * Epson ones.
     */
    protected boolean isPCLPrinter() {
        return getAplicacion().getTipoImpresora().equals("PCL");
    }
}
