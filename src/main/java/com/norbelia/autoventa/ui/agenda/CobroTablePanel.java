/*
 * Lists cobros, either all of them or, under a factura master, those of one factura; editing and
 * viewing both open CobroPanel. Adding is allowed only under a pending factura, and updating or
 * removing only for cobros tied to a liquidacion. Each row shows the factura reference, which is
 * left out under a factura master, then date, payment method and amount. The row turns blue when
 * the cobro's liquidacion differs from its factura's.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.EntityUtils;
import com.norbelia.autoventa.persist.agenda.Cobro;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

public class CobroTablePanel extends EntityTablePanel {

    @Override
    protected BaseAdapter configureAdapter() {
        return new CobroAdapter(this);
    }

    @Override
    protected Class<?> getEditEntityActivityClass() {
        return CobroPanel.class;
    }

    @Override
    protected Class<?> getViewEntityActivityClass() {
        return CobroPanel.class;
    }

    @Override
    protected EntityMapping getEntityMapping() {
        return getWorkspace().getMapping("cobro");
    }

    @Override
    protected boolean addEntity() {
	    Bundle bundle = getIntent().getExtras();
	    
	    Factura factura = null;
	    // Outside a factura master no factura is looked up and adding is refused. The id follows
	    // the last bar of the master, so factura|17 gives 17.
	    if (isFacturaDetail()) {
			String master = bundle.getString("master");
			int index = master.lastIndexOf('|');
			Integer idFactura = Integer.valueOf(master.substring(index + 1));
			factura = (Factura) getWorkspace().getEntity("factura", idFactura);
			
			if (factura == null)
				mostrarMensaje("No encuentro la entidad " + bundle.getString("master"));
		}
	    // Adding is allowed only when the factura exists and isPendiente returns true; an unknown
	    // id also shows a message.
	    return factura != null && factura.isPendiente();
    }
    
    /* Try update an entity */
    @Override
    protected boolean updateEntity(Entity selectedEntity) {
        Cobro cobro = (Cobro) selectedEntity;
    	// A cobro without a liquidacion gets false here, and removeEntity applies the same rule.
    	return cobro.getLiquidacion() != null;
    }

    /* Try remove an entity */
    @Override
    protected boolean removeEntity(Entity selectedEntity) {
    	Cobro cobro = (Cobro)selectedEntity;
    	return cobro.getLiquidacion() != null;
    }
    
    protected boolean isFacturaDetail() {
        Bundle bundle = getIntent().getExtras();
        // True only when the master extra starts with factura, that is, when the list is one
        // factura's detail.
        return bundle != null && bundle.getString("master") != null && bundle.getString("master").startsWith("factura");
    }
    
    protected class CobroAdapter extends EntitiesAdapter {

        public CobroAdapter(Context context) {
            super(context);
        }

        @Override
        protected EntityRow createEntityRow(Context context, Entity entity, int position) {
            return new CobroRow(context, entity, position);
        }
    }

    protected class CobroRow extends EntityRow {

        /**
         * Stays null unless initialize created it; setEntity checks the same condition before it
         * writes to this view.
         */
        private TextView txtFactura;
        private TextView txtFecha;
        private TextView txtFormaPago;
        private TextView txtImporte;

        public CobroRow(Context context, Entity entity, int position) {
            super(context, entity, position);
        }

        @Override
        protected void initialize(Entity entity, int position) {
            Factura factura = ((Cobro) entity).getFactura();
     
            /* no se muestra la factura si viene de la factura */
            if (factura != null && isFacturaDetail() == false) {
            	try {
            		txtFactura = createTextView("factura");
                } catch (Exception e) {
                    Log.e("CobroTablePanel", "Error factura no existe", e);
                }
            }
            
            // Date, payment method and amount go on the line after the factura reference.
            newLine();
            txtFecha = createTextView("fecha");
            txtFormaPago = createTextView("formapago");
            txtImporte = createTextView("importe");
        }

        @Override
        public void setEntity(Entity entity) {
            super.setEntity(entity);
            
            Cobro cobro = (Cobro) entity;
            
            int color = Color.WHITE;
            Factura factura = cobro.getFactura();
            // White when the cobro has no factura or has the same liquidacion as its factura by
            // EntityUtils.equals; blue marks a cobro whose liquidacion differs from its factura's.
            if (factura == null || EntityUtils.equals(factura.getLiquidacion(), cobro.getLiquidacion())) {
            	color = Color.WHITE;
            	
            }
            else {
            	color = Color.BLUE;
            }

            if (factura != null && isFacturaDetail() == false) {
	            Cliente cliente = factura.getCliente();            
		        // Shows serie/numero, then the dd/MM/yyyy factura date, then the client code and
		        // razón social, separated by tabs.
		        txtFactura.setText(factura.getSerie() + "/" + factura.getNumero() + "\t"
		        		+ StringFormater.format(factura.getFecha(), "dd/MM/yyyy") + "\t"
		        		+ cliente.getCodigo() + " " + cliente.getRazonSocial());
		        txtFactura.setTextColor(color);
            }
            
            txtFecha.setText(StringFormater.format(cobro.getFecha(), "dd/MM/yyyy"));
            txtFecha.setTextColor(color);
            
            // The cobro != null test cannot fail here, because the cast cobro was already
            // dereferenced above; only a missing payment method gives empty text.
            txtFormaPago.setText((cobro != null && cobro.getFormaPago() != null) ? cobro.getFormaPago().getDescripcion() : "");
            txtFormaPago.setTextColor(color);
            
            // Amounts use the pattern ##,###,###.##, and every field of the row gets the same
            // colour.
            txtImporte.setText(StringFormater.format(cobro.getImporte(), "##,###,###.##"));
            txtImporte.setTextColor(color);
        }
    }
}
