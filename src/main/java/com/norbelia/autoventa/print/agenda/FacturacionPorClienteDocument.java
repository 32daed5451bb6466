/*
 * Builds a printable listing of one seller's invoices grouped by client. prepare opens a sheet and
 * writes a header, then for each client writes a client line, one row per invoice and a subtotal,
 * and ends with a grand total. All writers share the row cursor coordy, and every page break is
 * addHoja followed by the header, which resets the cursor.
 */
package com.norbelia.autoventa.print.agenda;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.print.PrinterDocument;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FacturacionPorClienteDocument extends PrinterDocument {

	/**
	 * Next free row on the current sheet; after a header it is 11, since the header writes rows
	 * 2-4, 6 and 8-10.
	 */
	private int coordy = 0;

	private Vendedor vendedor;
	private List<Entity> clientes;
	
	public FacturacionPorClienteDocument(Vendedor vendedor, List<Entity> clientes) {
		super();
		this.vendedor = vendedor;
		this.clientes = clientes;
	}

	@Override
	public void prepare() {
		prepararFacturas();
	}

	private void prepararFacturas() {
		addHoja();
		coordy = 0;
		Acumulador acumulador = new Acumulador(2);
		prepararCabeceraFacturas();
		for (Iterator<Entity> iterator = clientes.iterator(); iterator
				.hasNext();) {
			Acumulador acumuladorCliente = new Acumulador(2);
			Cliente cliente = (Cliente) iterator.next();
			// A client needs a blank row and its own line, so past row 28 it moves to a fresh page
			// first.
			if (coordy > 28) {
				addHoja();
				prepararCabeceraFacturas();
			}
			// client line goes one row down, leaving a row before the invoices
			coordy += 2;
			prepararCliente(coordy - 1, cliente);
			for (Factura factura : (List<Factura>) (List) cliente.getFacturas()) {
				// After a page break the row is not advanced, so the first invoice lands on row
				// 11, right under the column titles.
				if (coordy > 30) {
					addHoja();
					prepararCabeceraFacturas();
				} else {
					coordy++;
				}
				prepararFactura(coordy, factura);
				acumuladorCliente.add(factura.getTotal());
			}
			prepararPieFacturas(acumuladorCliente.getAcumulado(), false);
			// The grand total is the sum of the client subtotals, each built from the invoice
			// totals.
			acumulador.add(acumuladorCliente.getAcumulado());
		}
		if (coordy > 30) {
			addHoja();
			prepararCabeceraFacturas();
		}
		// An empty client list, or totals summing to zero, prints no grand total.
		if (acumulador.getAcumulado().doubleValue() != 0.0) {
			prepararPieFacturas(acumulador.getAcumulado(), true);
		}
	}

	/**
	 * Skips a row, then draws a rule and the amount under the total column (67). A subtotal uses
	 * three rows; with conTotal a "TOTAL ..." label and a closing rule make it four.
	 */
	public void prepararPieFacturas(double total, boolean conTotal) {
		coordy++;
		write(getHojaActual(), 67, coordy++, "==========");
		if (conTotal) {
			write(getHojaActual(), 57, coordy, "TOTAL ...");
		}
		write(getHojaActual(), 67, coordy++, StringFormater.alignRight(StringFormater
				.format(total, "###,###.##"), 10), 10);
		if (conTotal) {
			write(getHojaActual(), 67, coordy++, "==========");
		}
	}

	private void prepararCliente(int fila, Cliente cliente) {
		write(getHojaActual(), 7, fila, cliente.getCodigo(), 4);
		write(getHojaActual(), 11, fila, cliente.getRazonSocial(), 30);
		write(getHojaActual(), 41, fila, cliente.getNombreComercial(), 30);
	}

	private void prepararFactura(int fila, Factura factura) {
		write(getHojaActual(), 23, fila, factura.getSerie() + "-"
				+ factura.getNumero(), 12);
		write(getHojaActual(), 35, fila, StringFormater.format(factura.getFecha(), "dd/MM/yyyy"));
		write(getHojaActual(), 47, fila, StringFormater.alignRight(StringFormater
				.format(factura.getBaseImponible(), "##,###.##"), 9));
		write(getHojaActual(), 57, fila, StringFormater.alignRight(StringFormater
				.format(factura.getTotalImpuestos(), "##,###.##"), 9));
		write(getHojaActual(), 67, fila, StringFormater.alignRight(StringFormater
				.format(factura.getTotal(), "###,###.##"), 10));
	}

	private void prepararCabeceraFacturas() {
		coordy = 2;
		write(getHojaActual(), 7, coordy++, vendedor.getEmpresa().getRazonSocial());
		write(getHojaActual(), 7, coordy++, vendedor.getNombre());
		// Prints the current date, not any invoice date.
		write(getHojaActual(), 7, coordy++, "Fecha : " + StringFormater.format(new Date(), "dd/MM/yyyy"));
		coordy++;
		write(getHojaActual(), 26, coordy++, "*** FACTURAS ***");
		coordy++;
		write(getHojaActual(), 23, coordy++,
				"  NUMERO                 BASE      TOTAL       TOTAL");
		write(getHojaActual(), 23, coordy++,
				"  FACTURA      FECHA   IMPONIBLE  IVA/R.EQ.   FACTURA");
		write(getHojaActual(), 23, coordy++,
				"=========== ========== ========== ========= ==========");
	}


}
