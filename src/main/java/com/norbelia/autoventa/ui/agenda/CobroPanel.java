/*
 * Edits one cobro through three fields: amount, payment method and date. A new cobro opened under
 * a factura master is filled in from that factura and joined to the first open liquidacion.
 * saveEntity copies the fields back onto the selected entity, and store persists it before its
 * factura is recalculated. The spinner and the save path both read getFormasPago, which narrows
 * the list to the empresa's seller codes when the cobro's factura has them.
 */
package com.norbelia.autoventa.ui.agenda;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Cobro;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.misc.FormaPago;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.List;

public class CobroPanel extends EntityPanel {

    /**
     * Built once on first use from getFormasPago and then reused; its positions follow that list's
     * order, and saveEntity relies on this.
     */
    private ArrayAdapter<CharSequence> formaPagoAdapter = null;

    @Override
    protected void configureFields() {
        LinearLayout layoutFields = (LinearLayout) findViewById(R.id.layoutEntityFields);
        layoutFields.setOrientation(LinearLayout.VERTICAL);

        // These field names are the keys that loadValues and saveEntity later pass to findField,
        // so they must match.
        layoutFields.addView(createField("importe"));
        layoutFields.addView(createSpinnerField("formapago", getFormaPagoAdapter()));
        layoutFields.addView(createField("fecha"));
    }
    
    /* OJO cuidado si cambia el patrón de caracteres de master, factura|rowid */
    @Override
    protected Entity newEntity() {
		Cobro cobro = (Cobro) super.newEntity();
		
		Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("master") != null) {
			String master = bundle.getString("master");
			// The master extra has the form factura|id, and the id is whatever follows the last
			// bar, so factura|17 gives 17; a non-numeric tail throws NumberFormatException.
			if (master.startsWith("factura")) {
				int index = master.lastIndexOf('|');
				Integer idFactura = Integer.valueOf(master.substring(index + 1));
				Factura factura = (Factura) getWorkspace().getEntity("factura", idFactura);
				if (factura != null) {
					cobro.setFactura(factura);
					cobro.setFecha(factura.getFecha());
					// The amount starts as the whole pending total, so a factura with 80.0 still
					// pending proposes a cobro of 80.0.
					cobro.setImporte(factura.getTotalPendiente());
				}
			}
		}
		// Only the first liquidacion with cerrada=0 is attached; if none is open, the cobro is
		// created without one.
		List<Entity> liquidaciones = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if (liquidaciones.isEmpty() == false) {
			cobro.setLiquidacion((Liquidacion) liquidaciones.get(0));
		}
		
		return cobro; 
	}    
	
    @Override
    public void saveEntity() {
	    Cobro cobro = (Cobro) getSelectedEntity();

	    String strImporte = ((EditText) findField("importe")).getText().toString();
	    cobro.setImporte(parseStringToDouble(strImporte));	    

	    // ArrayAdapter reports each item's position as its id, so this is the spinner index. It
	    // picks from a freshly read getFormasPago list, which must come back in the order the
	    // adapter was filled.
	    Integer idFormaPago = new Long(((Spinner) findField("formapago")).getSelectedItemId()).intValue(); 
	    cobro.setFormaPago((FormaPago) getFormasPago().get(idFormaPago));

	    String date = ((EditText) findField("fecha")).getText().toString();
	    cobro.setFecha(parseStringToDate(date));
    }

    @Override
    public void store() throws PersistenceException {
	    // The cobro is persisted before its factura is recalculated; a PersistenceException from
	    // super.store skips the recalculation.
	    super.store();
	    
	    /* Una vez cobrado, si es parcial actualizas la factura */
	    Cobro cobro = (Cobro) getSelectedEntity();
	    if (cobro.getFactura() != null) {
	    	cobro.getFactura().recalculate();
	    }
    }	   
			
    @Override
    protected EntityMapping getEntityMapping() {
        return getWorkspace().getMapping("cobro");
    }
        
    @Override
    protected void loadValues() {
        Cobro cobro = (Cobro) getSelectedEntity();

        ((EditText) findField("fecha")).setText(parseDateToString(cobro.getFecha()));
        ((EditText) findField("importe")).setText(cobro.getImporte().toString());
	    
        // The spinner is matched by description text, and a description missing from the adapter
        // gives position -1. With no payment method stored, the spinner keeps its current
        // selection.
        if (cobro.getFormaPago() != null) {
    	    ((Spinner) findField("formapago"))
                .setSelection(getFormaPagoAdapter().getPosition(cobro.getFormaPago().getDescripcion()), true);
    	}
    }

    protected ArrayAdapter<CharSequence> getFormaPagoAdapter() {
        if (formaPagoAdapter == null) {
            formaPagoAdapter = new ArrayAdapter<CharSequence>(
                this, android.R.layout.simple_spinner_item, new ArrayList<CharSequence>());
            formaPagoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

            for (FormaPago formaPago: (List<FormaPago>) (List) getFormasPago()) {
                formaPagoAdapter.add(formaPago.getDescripcion());
            }
        }
        return formaPagoAdapter;
    }

    protected List<Entity> getFormasPago() {
	    Cobro cobro = (Cobro)getSelectedEntity();
    	if (cobro != null && cobro.getFactura() != null && cobro.getFactura().getEmpresa() != null &&
    			cobro.getFactura().getEmpresa().getFormasCobroVendedor() != null && 
    			cobro.getFactura().getEmpresa().getFormasCobroVendedor().length() > 0) {
    		StringBuffer where = new StringBuffer(); 
    		where.append("select id from formapago where codigo in ");
    		where.append(" ( " + cobro.getFactura().getEmpresa().getFormasCobroVendedor().replace('|', ',') + ")");
    		where.append(" order by descripcion");
    		Log.i("CobroPanel", "SQL : " + where);
    	    return getWorkspace().getEntities("formapago", where.toString());
    	}
    	else {
          // Fallback list: only payment methods with code EV or TV, ordered by description.
          return getWorkspace().getEntities("formapago", "codigo = 'EV' or codigo = 'TV'", "descripcion");
    	}
    }
}
