/*
 * Edit screen for a liquidacion (settlement). It shows totals read from the entity, one read-only
 * field for each payment method, and the editable bank deposit. Fields for the payment methods are
 * created from the keys of getTotalCobradoPorFormaPago, under ids "_" + key, and loadValues fills
 * them through the same ids. saveEntity copies back only serie, numero, fecha, cerrada and
 * ingresoBanco, so the totals are display only. store checks the deposit against cash plus the
 * seller's till balance, rejects negative amounts, sets the date from the invoices and then
 * persists.
 */
package com.norbelia.autoventa.ui.agenda;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.ui.EntityPanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.List;
import java.util.Map;

public class LiquidacionPanel extends EntityPanel {
	
	@Override
	protected void configureFields() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEntityFields);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layoutTotalFacturacion = createField("totalfacturacion",0);
        layout.addView(layoutTotalFacturacion);
        layout.addView(createSeparator());
        LinearLayout ingresoBanco = createField("ingresoBanco",0);
        layout.addView(ingresoBanco);
        layout.addView(createSeparator());
        LinearLayout totalEfectivo = createField("totalEfectivo",0);
        layout.addView(totalEfectivo);
        LinearLayout totalTalon = createField("totalTalon",0);
        layout.addView(totalTalon);
        LinearLayout totalTarjeta = createField("totalTarjeta",0);
        layout.addView(totalTarjeta);
        layout.addView(createSeparator());
        LinearLayout totalCobrado = createField("totalCobrado",0);
        layout.addView(totalCobrado);
        layout.addView(createSeparator());
        layout.addView(createField("serie"));
        layout.addView(createField("numero")); 
        layout.addView(createField("fecha"));
        layout.addView(createBooleanField("cerrada"));
        // configureFields reads the selected entity, so an entity must already be selected when
        // the fields are built. The payment-method fields follow the map's key order.
        Liquidacion entity = (Liquidacion) getSelectedEntity();
        for (String key : entity.getTotalCobradoPorFormaPago().keySet())	{
        	// The "_" prefix keeps these dynamic ids apart from the fixed field names; loadValues
        	// builds the same ids to find them.
        	LinearLayout formaPago = createFormasCobro("_" + key, key);
        	layout.addView(formaPago);
        }
	}

	@Override
	public void saveEntity() {
		Liquidacion liquidacion = (Liquidacion) getSelectedEntity();
		liquidacion.setSerie(((EditText) findField("serie")).getText().toString());
		liquidacion.setNumero(parseStringToInteger(((EditText) findField("numero")).getText().toString()));
		liquidacion.setFecha(parseStringToDate(((EditText) findField("fecha")).getText().toString()));
		// The totals shown are not written back here; only the deposit among the amounts is saved.
		liquidacion.setCerrada(new Boolean(((CheckBox) findField("cerrada")).isChecked()));
		liquidacion.
		  setIngresoBanco(parseStringToDouble(((EditText) findField("ingresoBanco")).getText().toString()));
	}
	
	@Override
	protected void loadValues() {
		Liquidacion liquidacion = (Liquidacion) getSelectedEntity();
		((EditText) findField("serie")).setText(liquidacion.getSerie());
		((EditText) findField("numero")).setText(liquidacion.getNumero().toString());
		((EditText) findField("fecha")).setText(parseDateToString(liquidacion.getFecha()));
		((CheckBox) findField("cerrada")).setChecked(liquidacion.getCerrada());
		((EditText) findField("ingresoBanco")).setText(liquidacion.getIngresoBanco().toString());
		((EditText) findField("totalfacturacion")).setText(StringFormater.format(liquidacion.getTotalFacturacion(), "##,###,###.##"));
		((EditText) findField("totalCobrado")).setText(StringFormater.format(liquidacion.getTotalCobrado(), "##,###,###.##"));
		((EditText) findField("totalEfectivo")).setText(StringFormater.format(liquidacion.getTotalEfectivo(), "##,###,###.##"));
		((EditText) findField("totalTalon")).setText(StringFormater.format(liquidacion.getTotalTalon(), "##,###,###.##"));
		((EditText) findField("totalTarjeta")).setText(StringFormater.format(liquidacion.getTotalTarjeta(), "##,###,###.##"));
		// Every key here was given a field by configureFields, provided the map's keys have not
		// changed since the fields were built.
		Map<String, Double> totalCobradoPorFormaPago = liquidacion.getTotalCobradoPorFormaPago();
		for (String formaPago : totalCobradoPorFormaPago.keySet()) {
			((EditText) findField("_" + formaPago)).setText(StringFormater.format(totalCobradoPorFormaPago.get(formaPago), "##,###,###.##"));
		}
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("liquidacion");
	}

    protected LinearLayout createFormasCobro(String id, String value) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        // The label is the key lowercased and then passed to StringFormater.capitalize.
        label.setText(StringFormater.capitalize(value.toLowerCase()));
        layout.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        EditText field = new EditText(this);
        field.setMinWidth(20);
        // The field is disabled because it only displays a computed total.
        field.setEnabled(false);
        layout.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Registering the field under its id is what lets findField locate it in loadValues.
        addField(id, field);
        return layout;
    }
    
    @Override
	protected void setupFieldStatus() {
		super.setupFieldStatus();
		// These fields are disabled, but saveEntity still copies their contents back, so the
		// loaded values return unchanged.
		findField("serie").setEnabled(false);		
		findField("numero").setEnabled(false);
		findField("fecha").setEnabled(false);
		findField("cerrada").setEnabled(false);
	}

	@Override
	public void store() throws PersistenceException {
		Liquidacion liquidacion = (Liquidacion) getSelectedEntity();
		// Example: with totalEfectivo 300 and saldoCaja 50, deposits up to 350 pass and 400 is
		// rejected. The negative check runs only when this one passes.
		if(liquidacion.getIngresoBanco() > liquidacion.getTotalEfectivo() + liquidacion.getVendedor().getSaldoCaja()){
			throw new PersistenceException("Importe a ingresar superior al saldo.");
		}else if(liquidacion.getIngresoBanco() < 0){
			throw new PersistenceException("No puede realizar un ingreso en negativo.");
		}
		// Each invoice overwrites the date, so the last invoice in list order wins; with no
		// invoices the date stays as saved. The raw cast is needed to view the entity list as
		// invoices.
		for (Factura f : (List<Factura>) (List) liquidacion.getFacturas()){
			liquidacion.setFecha(f.getFecha());
		}
		// All checks and the date update run before the parent store, so a rejected deposit saves
		// nothing.
		super.store();
	}
}
