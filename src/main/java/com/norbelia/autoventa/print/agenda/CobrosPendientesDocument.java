/*
 * Lays out a printed list of unpaid invoices, grouped by client, for one salesperson. prepare
 * builds every page. It writes a header, then one row per pending invoice, a subtotal after each
 * client and a grand total at the end. It starts a new page with a fresh header once the row
 * cursor passes 30. The coordy field is the shared row cursor that every helper reads and
 * advances.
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
import java.util.List;

public class CobrosPendientesDocument extends PrinterDocument {

    private Vendedor vendedor;

    private List<Entity> clientes;

    /**
     * The current print row on the current page; the header resets it and the footers advance it.
     */
    private int coordy = 0;

    public CobrosPendientesDocument(Vendedor vendedor, List<Entity> clientes){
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
        Acumulador totalFacturas = new Acumulador(2);
        prepararCabeceraFacturas();
        boolean newCliente;
        for (Entity o: clientes) {
            Cliente cliente = (Cliente) o;
            Acumulador totalCliente = new Acumulador(2);
            newCliente = true;
            // The double cast through the raw List is an unchecked view of getFacturas as Factura
            // elements.
            for (Factura factura: (List<Factura>) (List) cliente.getFacturas()) {
                if (factura.isPendiente()) {
                    totalCliente.add(factura.getTotalPendiente());
                    // nueva hoja al pasar de 30 lineas
                    if (coordy > 30) {
                        addHoja();
                        prepararCabeceraFacturas();
                    } else {
                        coordy++;
                    }
                    // newCliente is true only for a client's first pending invoice, so the code
                    // and name print once per client.
                    prepararFactura(coordy, factura, newCliente);
                    newCliente = false;
                }
            }
            // A client whose pending amounts add up to zero, including one with no pending
            // invoices, gets no subtotal and adds nothing to the grand total.
            if (totalCliente.getAcumulado() != 0) {
                prepararPieFacturas(totalCliente.getAcumulado(), false);
                totalFacturas.add(totalCliente.getAcumulado());
            }
        }
        // Checked once more so the grand total does not start past row 30.
        if (coordy > 30) {
            addHoja();
            prepararCabeceraFacturas();
        }
        if (totalFacturas.getAcumulado() != 0) {
            prepararPieFacturas(totalFacturas.getAcumulado(), true);
        }
    }

    public void prepararPieFacturas(double total, boolean totalizar) {
        // Leaves a blank row and then writes the rule; from coordy 20, the rule lands on 21, the
        // amount on 22, and coordy ends at 23, or 24 with the closing rule.
        coordy++;
        write(getHojaActual(), 67, coordy++, "==========");
        if (totalizar) {
            write(getHojaActual(), 57, coordy, "TOTAL ...");
        }
        // The amount goes in the same row as the TOTAL label, right-aligned in a 10-character
        // column at 67.
        write(getHojaActual(), 67, coordy++, StringFormater.alignRight(StringFormater.format(total, "###,###.##"), 10), 10);
        if (totalizar) {
            write(getHojaActual(), 67, coordy++, "==========");
        }
    }

    /**
     * This coordy parameter shadows the field, so writing a row never moves the cursor; the caller
     * advances it.
     */
    private void prepararFactura(int coordy, Factura factura, boolean newCliente) {
        Cliente cliente = factura.getCliente();
        if (newCliente) {
            write(getHojaActual(), 7, coordy, cliente.getCodigo(), 5);
            write(getHojaActual(), 13, coordy, cliente.getRazonSocial(), 30);
        }
        write(getHojaActual(), 44, coordy, factura.getSerie() + "-" + factura.getNumero(), 12);
        write(getHojaActual(), 56, coordy, StringFormater.format(factura.getFecha(), "dd/MM/yyyy"));
        write(getHojaActual(), 67, coordy, StringFormater.alignRight(StringFormater.format(factura.getTotalPendiente(), "###,###.##"), 10));
    }

    private void prepararCabeceraFacturas() {
        // Always starts at row 2 and leaves coordy at 11: rows 2 to 4, a blank row, the title on
        // 6, a blank row, then the three heading lines on 8 to 10.
        coordy = 2;
        write(getHojaActual(), 7, coordy++, vendedor.getEmpresa().getRazonSocial());
        write(getHojaActual(), 7, coordy++, vendedor.getNombre());
        write(getHojaActual(), 7, coordy++, "Fecha : " + StringFormater.format(new Date(), "dd/MM/yyyy"));
        coordy++;
        write(getHojaActual(), 26, coordy++, "*** FACTURAS PENDIENTES ***");
        coordy++;
        write(getHojaActual(), 7, coordy++, " COD.             RAZON                NUMERO                  TOTAL");
        write(getHojaActual(), 7, coordy++, "CLIEN             SOCIAL               FACTURA      FECHA    PENDIENTE");
        write(getHojaActual(), 7, coordy++, "===== ============================== =========== ========== ==========");
    }

}
