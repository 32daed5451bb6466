/*
 * Builds a printable settlement report for one Liquidacion by writing text at column and row
 * positions on the pages of a PrinterDocument. prepare() picks sections from a three-flag array: a
 * totals summary, the invoice and pending-payment listings, and a per-article sales summary. Each
 * listing adds a page and writes a header that resets the shared row cursor coordy. It then writes
 * one row per item, starting a new page with a fresh header once coordy passes 30, and ends with a
 * footer of sums gathered in Acumulador instances. The summary writes at fixed rows to getHoja(0),
 * so it expects to run before the other sections.
 */
package com.norbelia.autoventa.print.agenda;

import com.norbelia.autoventa.persist.EntityUtils;
import com.norbelia.autoventa.persist.agenda.Cobro;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.math.Calcular;
import com.norbelia.autoventa.util.print.PrinterDocument;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LiquidacionDocument extends PrinterDocument {

	/**
	 * Row cursor on the current page, shared by every section. Headers set it to 2, or to 1 for
	 * the article summary, and each data row pre-increments it before writing.
	 */
	private int coordy = 0;
	private Liquidacion liquidacion;
	/**
	 * Index 0 selects the totals summary, 1 the invoice and pending listings, and 2 the article
	 * summary. The array needs at least three elements or prepare() throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] selected;

	public LiquidacionDocument(Liquidacion liquidacion, boolean[] selected) {
		this.liquidacion = liquidacion;
		this.selected = selected;
	}

	@Override
	public void prepare() {

		// The summary goes first because it writes to getHoja(0) rather than to the current page.
		if (selected[0])
			prepararResumenTotalesPeriodo();
		if (selected[1]) {
			prepararFacturas();
			prepararPendientes();
		}
		if (selected[2])
			prepararResumenArticulos();
	}

	private void prepararFacturas() {

		Acumulador total = new Acumulador(2);
		Acumulador efectivo = new Acumulador(2);
		Acumulador talones = new Acumulador(2);
		Acumulador tarjeta = new Acumulador(2);
		Acumulador pendiente = new Acumulador(2);

		// Each listing starts on its own page.
		addHoja();
		prepararCabeceraFacturas();
		// The cast through a raw List only changes the static element type. An element that is not
		// a Factura fails with ClassCastException when the loop reaches it.
		for (Factura f : (List<Factura>) (List) liquidacion.getFacturas()) {
			total.add(f.getTotal());
			pendiente.add(f.getTotalPendiente());
			efectivo.add(f.getTotalEfectivo());
			talones.add(f.getTotalTalones());
			tarjeta.add(f.getTotalTarjeta());
			// The check comes before the increment. The header leaves coordy at 10, so rows 11 to
			// 31 are used, which gives 21 invoices per page; at coordy 31 the next invoice goes to
			// a new page.
			if (coordy > 30) {
				addHoja();
				prepararCabeceraFacturas();
			}
			coordy++;
			prepararFactura(coordy, f);
		}
		// The footer needs two rows below the last invoice, so if the page is already full the
		// footer moves to a new page under a repeated header.
		if (coordy > 30) {
			addHoja();
			prepararCabeceraFacturas();
		}
		prepararPieFacturas(total.getAcumulado(), efectivo.getAcumulado(), talones.getAcumulado(), tarjeta
				.getAcumulado(),
				pendiente.getAcumulado());
	}

	/**
	 * The footer relies on coordy being left where the listing stopped. It skips one row, writes
	 * the separator, then the five sums with 2 decimals in width 8.
	 */
	public void prepararPieFacturas(double importeTotal, double efectivo, double talones, double tarjeta,
			double pendiente) {

		coordy++;
		write(getHojaActual(), 7, coordy++,
				"                                     ======== ======== ======== ======== ========");
		write(getHojaActual(), 44, coordy, importeTotal, 2, 8);
		write(getHojaActual(), 53, coordy, efectivo, 2, 8);
		write(getHojaActual(), 62, coordy, talones, 2, 8);
		write(getHojaActual(), 71, coordy, tarjeta, 2, 8);
		write(getHojaActual(), 80, coordy++, pendiente, 2, 8);

	}

	/**
	 * The row is passed in as the already incremented coordy. The column offsets line up with the
	 * separator in prepararCabeceraFacturas.
	 */
	private void prepararFactura(int row, Factura f) {
		Cliente cli = f.getCliente();
		write(getHojaActual(), 7, row, f.getSerie() + "/" + f.getNumero(), 11);
		write(getHojaActual(), 18, row, cli.getCodigo(), 4);
		write(getHojaActual(), 23, row, cli.getRazonSocial(), 21);
		write(getHojaActual(), 44, row, StringFormater.alignRight(StringFormater.format(f.getTotal(), "#,###.##"), 8));
		write(getHojaActual(), 53, row,
				StringFormater.alignRight(StringFormater.format(f.getTotalEfectivo(), "#,###.##"), 8));
		write(getHojaActual(), 62, row,
				StringFormater.alignRight(StringFormater.format(f.getTotalTalones(), "#,###.##"), 8));
		write(getHojaActual(), 71, row,
				StringFormater.alignRight(StringFormater.format(f.getTotalTarjeta(), "#,###.##"), 8));
		write(getHojaActual(), 81, row, StringFormater.alignRight(
				StringFormater.format(f.getTotalPendiente(), "#,###.##"), 7));
		// Annual consumption is printed with one decimal in a right-aligned width of 4, under the
		// "C. A." column.
		write(getHojaActual(), 89, row,
				StringFormater.alignRight(StringFormater.format(f.getCliente().getConsumoAnual(), "##.#"), 4));

	}

	/**
	 * Lists the payments of this settlement whose invoice is not part of it, with sums per payment
	 * type.
	 */
	private void prepararPendientes() {

		Acumulador total = new Acumulador(2);
		Acumulador efectivo = new Acumulador(2);
		Acumulador talones = new Acumulador(2);
		Acumulador tarjeta = new Acumulador(2);
		Acumulador pendiente = new Acumulador(2);

		List<Cobro> cobros = (List<Cobro>) (List) liquidacion.getCobros();

		addHoja();
		prepararCabeceraPendientes();
		for (Cobro c : cobros) {
			// Only cobros whose invoice belongs to a different or absent settlement, according to
			// EntityUtils.equals, are listed here. The summary instead counts only invoices with a
			// null settlement.
			if (!EntityUtils.equals(c.getFactura().getLiquidacion(), liquidacion)) {
				// Invoice total and pending amount are added once per cobro, so an invoice reached
				// by two cobros is counted twice in these two sums.
				total.add(c.getFactura().getTotal());
				pendiente.add(c.getFactura().getTotalPendiente());

				// A cobro of none of the three types adds nothing to the payment sums, but it
				// still counts in total and pending and prints zeros in all three payment columns.
				if (c.isCobroEfectivo())
					efectivo.add(c.getImporte());
				else if (c.isCobroTalones())
					talones.add(c.getImporte());
				else if (c.isCobroTarjeta())
					tarjeta.add(c.getImporte());

				if (coordy > 30) {
					addHoja();
					prepararCabeceraPendientes();
				}
				coordy++;
				prepararPendiente(coordy, c);
			}
		}
		if (coordy > 30) {
			addHoja();
			prepararCabeceraPendientes();
		}
		prepararPiePendientes(total.getAcumulado(), efectivo.getAcumulado(), talones.getAcumulado(), tarjeta
				.getAcumulado(), pendiente.getAcumulado());
	}

	private void prepararPendiente(int row, Cobro c) {
		Factura f = c.getFactura();
		Cliente cli = f.getCliente();
		write(getHojaActual(), 7, row, f.getSerie() + "/" + f.getNumero(), 10);
		// The date is the payment's own date, shown as day/month only.
		write(getHojaActual(), 18, row, StringFormater.format(c.getFecha(), "dd/MM"), 5);
		write(getHojaActual(), 24, row, cli.getCodigo(), 4);
		write(getHojaActual(), 29, row, cli.getRazonSocial(), 16);
		// The invoice total uses the numeric write overload with 2 decimals in width 9, unlike the
		// pattern-formatted columns beside it.
		write(getHojaActual(), 45, row, f.getTotal(), 2, 9);
		// Each payment column shows the amount only for its own type and 0 otherwise, so at most
		// one of the three is non-zero per row.
		write(getHojaActual(), 54, row,
				StringFormater.alignRight(
						StringFormater.format(c.isCobroEfectivo() ? c.getImporte() : 0.0, "#,###.##"), 8));
		write(getHojaActual(), 63, row,
				StringFormater.alignRight(
						StringFormater.format(c.isCobroTalones() ? c.getImporte() : 0.0, "#,###.##"), 8));
		write(getHojaActual(), 72, row,
				StringFormater.alignRight(
						StringFormater.format(c.isCobroTarjeta() ? c.getImporte() : 0.0, "#,###.##"), 8));
		write(getHojaActual(), 81, row,
				StringFormater.alignRight(
						StringFormater.format(f.getTotalPendiente(), "#,###.##"), 8));

	}

	private void prepararCabeceraPendientes() {
		// The header fills rows 2 to 10 and leaves coordy at 10, on the separator line.
		coordy = 2;
		write(getHojaActual(), 7, coordy++, liquidacion.getVendedor().getEmpresa().getRazonSocial());
		write(getHojaActual(), 7, coordy++, liquidacion.getVendedor().getNombre());
		// The printed date is the moment of printing, not the settlement date.
		write(getHojaActual(), 7, coordy++, "Fecha : " + StringFormater.format(new Date(), "dd/MM/yyyy"));
		coordy++;
		write(getHojaActual(), 7, coordy++, "*** PENDIENTES ***");
		coordy++;
		write(getHojaActual(), 7, coordy++,
				"  NUMERO   FECHA COD.     RAZON         TOTAL   TOTAL     TOTAL    TOTAL   TOTAL");
		write(getHojaActual(), 7, coordy++,
				"  FACTURA  FACT. CLIE     SOCIAL       IMPORTE EFECTIVO   TALON  T.CREDIT  PEND.");
		write(getHojaActual(), 7, coordy,
				"========== ===== ==== =============== ======== ======== ======== ======== ========");
	}

	/**
	 * The columns are shifted one position right compared with the invoice footer, to match the
	 * pending header layout.
	 */
	public void prepararPiePendientes(double importeTotal, double efectivo, double talones, double tarjeta,
			double pendiente) {
		coordy++;
		write(getHojaActual(), 7, coordy++,
				"                                      ======== ======== ======== ======== ========");
		write(getHojaActual(), 45, coordy,
				StringFormater.alignRight(StringFormater.format(importeTotal, "#,###.##"), 8));
		write(getHojaActual(), 54, coordy,
				StringFormater.alignRight(StringFormater.format(efectivo, "#,###.##"), 8));
		write(getHojaActual(), 63, coordy,
				StringFormater.alignRight(StringFormater.format(talones, "#,###.##"), 8));
		write(getHojaActual(), 72, coordy,
				StringFormater.alignRight(StringFormater.format(tarjeta, "#,###.##"), 8));
		write(getHojaActual(), 81, coordy,
				StringFormater.alignRight(StringFormater.format(pendiente, "#,###.##"), 8));
	}

	private void prepararCabeceraFacturas() {
		coordy = 2;
		write(getHojaActual(), 7, coordy++, liquidacion.getVendedor().getEmpresa().getRazonSocial());
		write(getHojaActual(), 7, coordy++, liquidacion.getVendedor().getNombre());
		write(getHojaActual(), 7, coordy++, "Fecha : " + StringFormater.format(new Date(), "dd/MM/yyyy"));
		coordy++;
		write(getHojaActual(), 7, coordy++, "*** FACTURAS ***");
		coordy++;
		write(getHojaActual(), 7, coordy++,
				"  NUMERO   COD.       RAZON           TOTAL     TOTAL   TOTAL    TOTAL    TOTAL    C.");
		write(getHojaActual(), 7, coordy++,
				"  FACTURA  CLI.       SOCIAL         IMPORTE  EFECTIVO  TALON   T.CREDIT  PEND.    A.");
		write(getHojaActual(), 7, coordy,
				"========== ==== ==================== ======== ======== ======== ======== ======== ====");
	}

	/**
	 * Fills the first page with invoiced amounts by payment type, collections, and the overall
	 * income figure.
	 */
	private void prepararResumenTotalesPeriodo() {

		Acumulador pendienteCredito = new Acumulador(2);
		Acumulador totalFacturacion = new Acumulador(2);

		Acumulador facturaEfectivo = new Acumulador(2);
		Acumulador facturaTalones = new Acumulador(2);
		Acumulador facturaTarjeta = new Acumulador(2);

		Acumulador pendienteEfectivo = new Acumulador(2);
		Acumulador pendienteTalones = new Acumulador(2);
		Acumulador pendienteTarjeta = new Acumulador(2);

		// The page is added here, but all writes below go to getHoja(0).
		addHoja();

		for (Factura f : (List<Factura>) (List) liquidacion.getFacturas()) {
			totalFacturacion.add(f.getTotal());
			pendienteCredito.add(f.getTotalPendiente());

			facturaEfectivo.add(f.getTotalEfectivo());
			facturaTalones.add(f.getTotalTalones());
			facturaTarjeta.add(f.getTotalTarjeta());

		}

		for (Cobro c : (List<Cobro>) (List) liquidacion.getCobros()) {
			// Only payments whose invoice has no settlement count as pending collections.
			if (c.getFactura().getLiquidacion() == null) {
				if (c.isCobroEfectivo())
					pendienteEfectivo.add(c.getImporte());
				else if (c.isCobroTalones())
					pendienteTalones.add(c.getImporte());
				else if (c.isCobroTarjeta())
					pendienteTarjeta.add(c.getImporte());
			}
		}

		// Income is the invoiced cash, cheque and card amounts plus the pending ones, rounded to 2
		// decimals; the on-credit amount is left out. Example: 100.10 + 50 + 0 + 20.05 + 0 + 0
		// gives 170.15.
		Double totalIngresos = Calcular.round(facturaEfectivo.getAcumulado() + facturaTalones.getAcumulado() +
				facturaTarjeta.getAcumulado() + pendienteEfectivo.getAcumulado() + pendienteTarjeta.getAcumulado() +
				pendienteTalones.getAcumulado(), 2);

		write(getHoja(0), 8, 2, liquidacion.getVendedor().getEmpresa().getRazonSocial());
		write(getHoja(0), 8, 3, "Fecha impresion : " + StringFormater.format(new Date(), "dd/MM/yyyy HH:mm"));

		// Centres the title roughly around the seller name using integer division. A 10-character
		// name starts it at column 14, and a name longer than 38 characters makes the column
		// negative.
		write(getHoja(0), 19 - liquidacion.getVendedor().getNombre().length() / 2, 5,
				"*** LIQUIDACION : " + liquidacion.getVendedor().getNombre() + " Fecha : "
						+ StringFormater.format(liquidacion.getFecha(), "dd/MM/yyyy") + " ***");
		write(getHoja(0), 36, 7, "*** TOTALES ***");

		write(getHoja(0), 7, 9, "FACTURACION");
		write(getHoja(0), 7, 11, "IMPORTE EFECTIVO..........:");
		write(getHoja(0), 37, 11,
				StringFormater.alignRight(StringFormater.format(facturaEfectivo.getAcumulado(), "##,###,###.##"),
						13));
		write(getHoja(0), 7, 12, "IMPORTE TALON.............:");
		write(getHoja(0), 37, 12, StringFormater.alignRight(
				StringFormater.format(facturaTalones.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 13, "IMPORTE TARJETA DE CREDITO:");
		write(getHoja(0), 37, 13, StringFormater.alignRight(
				StringFormater.format(facturaTarjeta.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 14, "IMPORTE A CREDITO.........:");
		write(getHoja(0), 37, 14, StringFormater.alignRight(
				StringFormater.format(pendienteCredito.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 16, "TOTAL FACTURACION.................:");
		write(getHoja(0), 44, 16, StringFormater.alignRight(
				StringFormater.format(totalFacturacion.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 18, "COBROS");
		// The COBROS block repeats the same three invoice payment sums shown under FACTURACION,
		// followed by the pending ones.
		write(getHoja(0), 7, 20, "IMPORTE EFECTIVO..........:");
		write(getHoja(0), 37, 20,
				StringFormater.alignRight(StringFormater.format(facturaEfectivo.getAcumulado(), "##,###,###.##"),
						13));
		write(getHoja(0), 7, 21, "IMPORTE TALON.............:");
		write(getHoja(0), 37, 21, StringFormater.alignRight(
				StringFormater.format(facturaTalones.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 22, "IMPORTE TARJETA DE CREDITO:");
		write(getHoja(0), 37, 22, StringFormater.alignRight(
				StringFormater.format(facturaTarjeta.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 23, "IMPORTE PDTES. EFECTIVO...:");
		write(getHoja(0), 37, 23, StringFormater.alignRight(
				StringFormater.format(pendienteEfectivo.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 24, "IMPORTE PDTES. TALON......:");
		write(getHoja(0), 37, 24, StringFormater.alignRight(
				StringFormater.format(pendienteTalones.getAcumulado(), "##,###,###.##"), 13));
		write(getHoja(0), 7, 25, "IMPORTE PDTES. T.CREDITO..:");
		write(getHoja(0), 37, 25, StringFormater.alignRight(
				StringFormater.format(pendienteTarjeta.getAcumulado(), "##,###,###.##"), 13));

		write(getHoja(0), 7, 27, "TOTAL INGRESOS....................:");
		write(getHoja(0), 44, 27,
				StringFormater.alignRight(StringFormater.format(totalIngresos, "##,###,###.##"), 13));

		write(getHoja(0), 7, 29, "INGRESO EFECTIVO BILLETES BANCO ..:");
		write(getHoja(0), 44, 29,
				StringFormater
						.alignRight(
								StringFormater.format(liquidacion.getIngresoBanco(), "##,###,###.##"),
								13));

		write(getHoja(0), 7, 31, "TOTAL PESO ...............:");
		// Weight is formatted but not right-aligned, unlike the other figures on this page.
		write(getHoja(0), 37, 31, StringFormater.format(liquidacion.getTotalKgs(), "##,###,###.##"));
	}

	private void prepararResumenArticulos() {
		Acumulador unidades = new Acumulador(2);
		Acumulador peso = new Acumulador(2);
		// The monetary total uses Liquidacion.DECIMALS, while the other sums use 2.
		Acumulador total = new Acumulador(Liquidacion.DECIMALS);
		Acumulador obsequios = new Acumulador(2);
		addHoja();
		prepararCabeceraResumenArticulos();

		for (Articulo a : (List<Articulo>) (List) liquidacion.getArticulos()) {
			// The header leaves coordy at 5, so articles take rows 6 to 31, which gives 26 per
			// page.
			if (coordy > 30) {
				addHoja();
				prepararCabeceraResumenArticulos();
			}
			coordy++;
			prepararVentaArticulo(coordy, a);

			// The sales map is fetched again here after prepararVentaArticulo fetched it, and its
			// four keyed values feed the running sums.
			Map<String, Double> ventas = liquidacion.getVentasArticulo(a);
			unidades.add(ventas.get("unidades"));
			peso.add(ventas.get("peso"));
			total.add(ventas.get("total"));
			obsequios.add(ventas.get("obsequios"));

		}
		// The totals block goes right after the last article and uses three more rows, with no
		// page-break check.
		coordy++;
		// The 46-character rule starts at column 50 and covers the columns from units through
		// gifts.
		write(getHojaActual(), 50, coordy, StringFormater.space(46).replace(' ', '-'));
		coordy++;
		write(getHojaActual(), 40, coordy, "TOTALES :", 10);
		write(getHojaActual(), 50, coordy,
				StringFormater.alignRight(StringFormater.format(unidades.getAcumulado(), "###,###.##"), 8));
		write(getHojaActual(), 59, coordy,
				StringFormater.alignRight(StringFormater.format(peso.getAcumulado(), "###,###.##"), 8));
		write(getHojaActual(), 68, coordy,
				StringFormater.alignRight(StringFormater.format(total.getAcumulado(), "###,###.##"), 9));
		write(getHojaActual(), 87, coordy,
				StringFormater.alignRight(StringFormater.format(obsequios.getAcumulado(), "###,###.##"), 9));
		coordy++;
		write(getHojaActual(), 50, coordy, StringFormater.space(46).replace(' ', '='));

	}

	private void prepararVentaArticulo(int row, Articulo a) {
		Map<String, Double> ventas = liquidacion.getVentasArticulo(a);
		write(getHojaActual(), 7, row, a.getCodigo(), 11);
		write(getHojaActual(), 19, row, a.getDescripcion(), 30);
		write(getHojaActual(), 50, row,
				StringFormater.alignRight(StringFormater.format(ventas.get("unidades"), "###,###.##"), 8));
		write(getHojaActual(), 59, row,
				StringFormater.alignRight(StringFormater.format(ventas.get("peso"), "###,###.##"), 8));
		write(getHojaActual(), 68, row,
				StringFormater.alignRight(StringFormater.format(ventas.get("total"), "###,###.##"), 9));
		// Average price is total divided by units, or 0 when units equals Liquidacion.NULL_DOUBLE.
		// Example: total 30 over 12 units prints 2.5.
		write(getHojaActual(), 77, row,
				StringFormater.alignRight(StringFormater.format(
						ventas.get("unidades").equals(
								Liquidacion.NULL_DOUBLE) ? 0 : ventas.get("total") / ventas.get("unidades"),
						"###,###.##"), 9));
		write(getHojaActual(), 87, row,
				StringFormater.alignRight(StringFormater.format(ventas.get("obsequios"), "###,###.##"), 9));

	}

	private void prepararCabeceraResumenArticulos() {
		// This header starts one row higher than the other sections and has no company or
		// print-date lines.
		coordy = 1;
		// Centres the title around the seller name. A 10-character name starts it at column 16.
		write(getHojaActual(), 21 - liquidacion.getVendedor().getNombre().length() / 2, coordy++,
				"*** RESUMEN ARTICULOS - " + liquidacion.getVendedor().getNombre() + " - "
						+ StringFormater.format(liquidacion.getFecha(), "dd/MM/yyyy") + " ***");
		coordy++;
		write(getHojaActual(), 7, coordy++,
				"                                                               TOTAL     PRECIO          ");
		write(getHojaActual(), 7, coordy++,
				"                 ARTICULO                  UNIDADES   PESO     VENTA     MEDIO   OBSEQUIO");
		write(getHojaActual(), 7, coordy,
				"========================================== ======== ======== ========= ========= ========");
	}
}
