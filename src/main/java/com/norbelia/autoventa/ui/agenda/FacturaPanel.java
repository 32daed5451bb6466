/*
 * Edits a factura through pick lists for cliente, vendedor and pedido, plus meter readings,
 * observaciones and total. A new factura opened under a cliente master gets the default vendedor,
 * that vendedor's next number and serie, and the first open liquidacion; setupFieldStatus then
 * locks the header fields. saveEntity copies the fields back and takes the initial reading from a
 * newly chosen pedido's machine. It then sets the quantity of the machine article's line from the
 * difference between readings. store records the number on the vendedor for additions and
 * recalculates the factura before the base class persists it.
 */
package com.norbelia.autoventa.ui.agenda;

import android.os.Bundle;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.EntityUtils;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityPanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacturaPanel extends EntityPanel {

    /**
     * Pick-list adapters are built lazily, once per activity; each maps rowid and col_1 to col_3
     * onto grid_item1 to grid_item4.
     */
    private SimpleAdapter clientesAdapter = null;
    private SimpleAdapter pedidosAdapter = null;
    private SimpleAdapter vendedoresAdapter = null;

    @Override
    protected void configureFields() {
        LinearLayout layoutLectInicial = createField("lecturaInicial", LinearLayout.VERTICAL, true);
        LinearLayout layoutLectFinal = createField("lecturaFinal", LinearLayout.VERTICAL, true);
        LinearLayout layoutFields = (LinearLayout) findViewById(R.id.layoutEntityFields);
        layoutFields.setOrientation(LinearLayout.VERTICAL);

    	layoutFields.addView(createField("serie"));
        layoutFields.addView(createField("numero"));
        layoutFields.addView(createField("fecha"));
        layoutFields.addView(createPickListField("cliente", getClientesAdapter()));
        layoutFields.addView(createPickListField("vendedor", getVendedoresAdapter()));
        layoutFields.addView(createPickListField("pedido", getPedidosAdapter(), 1));
        layoutFields.addView(layoutLectInicial);
        layoutFields.addView(layoutLectFinal);
        layoutFields.addView(createField("observaciones"));
        layoutFields.addView(createField("total"));
    }
    
    /* OJO cuidado si cambia el patrón de caracteres de master, cliente|rowid del cliente */
    @Override
    protected Entity newEntity() {
		Factura factura = (Factura) super.newEntity();
		
		Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("master") != null) {
			String master = bundle.getString("master");
			// The master extra has the form cliente|id, and the id is taken after the last bar, so
			// cliente|42 loads cliente 42; a non-numeric tail throws NumberFormatException.
			if (master.startsWith("cliente")) {
				int index = master.lastIndexOf('|');
				Integer idCliente = Integer.valueOf(master.substring(index + 1));
				Cliente cliente = (Cliente) getWorkspace().getEntity("cliente", idCliente);
				if (cliente != null) {
					// The vendedor comes from getDefaultVendedor, not from the cliente. Its next
					// number and serie seed the factura, and store later records that number on
					// the vendedor.
					Vendedor vendedor = getDefaultVendedor();
					factura.setCliente(cliente);
					factura.setVendedor(vendedor);
					factura.setNumero(vendedor.getProximoNumeroFactura());
					factura.setSerie(vendedor.getSerie());
				}
			}
		}
		// Only the first liquidacion with cerrada=0 is attached; if none is open, observaciones
		// also stays locked by setupFieldStatus.
		List<Entity> liquidaciones = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if (liquidaciones.isEmpty() == false) {
			factura.setLiquidacion((Liquidacion) liquidaciones.get(0));
		}
		/* Ojo corregimos la fecha si es anterior a la ultima fecha del vendedor */
		Date ultimaFecha = factura.getVendedor() != null ? factura.getVendedor().getUltimaFecha() : null;
		// An invoice is never dated before the vendedor's last date; a device clock behind that
		// date is replaced by it and the user is warned. Without a client master there is no
		// vendedor yet and no date to keep to.
		if (ultimaFecha != null && factura.getFecha().before(ultimaFecha)) {
			factura.setFecha(ultimaFecha);
			Toast.makeText(getApplicationContext(), "Tiene la fecha err\u00f3nea en el terminal", Toast.LENGTH_LONG).show();
		}
		
		return factura; 
	}

    @Override
    public void saveEntity() {
	    Factura factura = (Factura) getSelectedEntity();
	    
	    // The typed pedido text and the pedido currently stored are both captured before any
	    // setter runs, so the change test below compares old against typed.
	    String pedido = ((AutoCompleteTextView) findField("pedido")).getText().toString();
	    Pedido pedAntiguo = factura.getPedido();

	    factura.setSerie(((EditText) findField("serie")).getText().toString());
	    factura.setNumero(parseStringToInteger(((EditText) findField("numero")).getText().toString()));
	    factura.setFecha(parseStringToDateTime(((EditText) findField("fecha")).getText().toString()));
	    factura.setCliente(((AutoCompleteTextView) findField("cliente")).getText().toString());
	    factura.setVendedor(((AutoCompleteTextView) findField("vendedor")).getText().toString());
	    Integer lecturaInicial = parseStringToInteger(((EditText) findField("lecturaInicial")).getText().toString());
	    
	    /* Ojo estamos modificando el pedido */
	    if ((pedido.length() > 0 && pedAntiguo == null) || 
	    		(pedAntiguo != null && !pedAntiguo.getSerieNumero().equals(pedido))) {
	    	factura.setPedido(pedido);
	    	Pedido pedNuevo = factura.getPedido();
	    	if (pedNuevo != null && pedNuevo.getMaquina() != null) {
	    		// A newly chosen pedido with a machine replaces the typed initial reading with the
	    		// machine's last reading, so the difference used in actualizarLecturaMaquina
	    		// starts from that value.
	    		lecturaInicial = pedNuevo.getMaquina().getUltimaLectura();
	    	}
	    	else {
	    		factura.setPedido(pedido);
	    	}
	    }
	    /* siempre */
	    else {
	    	factura.setPedido(pedido);
	    }
	 
	    // Set only after the pedido is resolved, so that a machine reading can replace the typed
	    // value.
	    factura.setLecturaInicial(lecturaInicial);
	    
	    factura.setLecturaFinal(parseStringToInteger(((EditText) findField("lecturaFinal")).getText().toString()));
	    factura.setObservaciones(((EditText) findField("observaciones")).getText().toString());
	    
	    /* Si tiene una maquina actualizamos la cantidad de su linea de factura con la diferencia de lecturas */
	    actualizarLecturaMaquina();


    }
    
	/**
	 * Finds the first line whose article equals the pedido machine's article and resets its
	 * quantity. It stores only that line in its own transaction, then recalculates the factura.
	 * Nothing happens if the pedido, machine, article or a matching line is missing.
	 */
	private void actualizarLecturaMaquina() {
	    Factura factura = (Factura) getSelectedEntity();
	    Pedido pedido = factura.getPedido();
	    
	    if (pedido != null && pedido.getMaquina() != null && pedido.getMaquina().getArticulo() != null) {
	    	LineaFactura lineaMaquina = null;
	    	
	    	lineas:
	    	for (Entity entity : factura.getLineaFacturas()) {
	    		LineaFactura linea = (LineaFactura) entity;
	    		if (EntityUtils.equals(linea.getArticulo(), pedido.getMaquina().getArticulo())) {
	    			lineaMaquina = linea;
	    			break lineas;
	    		}
	    	}
	    	
	    	/* Puede no haber linea con el articulo de la maquina */
	    	if (lineaMaquina != null) {
	    		// Lines priced above 5.0 get quantity 1; otherwise the quantity is final minus
	    		// initial reading. For example, readings 120 and 150 at price 0.5 give 30.0, and
	    		// the same readings at price 6.0 give 1.0.
	    		lineaMaquina.setCantidad(lineaMaquina.getPrecio() > 5.0d ? 1.0d : 
	    			Double.valueOf(factura.getLecturaFinal() - factura.getLecturaInicial()).doubleValue());
	    		
	    		// A failed store skips both the commit and the recalculation; the error is only
	    		// logged, and saveEntity still completes.
	    		getWorkspace().beginTransaction();	    
	    		try {
	    			getWorkspace().store("lineafactura", lineaMaquina);
	    			getWorkspace().commit();
	    			factura.recalculate();
	    		} catch (PersistenceException e) {
	                Log.e("FacturaPanel", "Cambiar cantidad", e);
	            }
	    	}
	    }
	}
    
    @Override
    protected void setupFieldStatus() {
    	super.setupFieldStatus();
    	
    	Factura factura = (Factura) getSelectedEntity();
    	
    	// These header fields are disabled after the base class has set each field's status,
    	// overriding whatever it chose for them.
    	findField("serie").setEnabled(false);
        findField("numero").setEnabled(false);
        findField("fecha").setEnabled(false);
        findField("cliente").setEnabled(false);
        findField("vendedor").setEnabled(false);
        
        // Observaciones is editable only while the factura has a liquidacion.
        findField("observaciones").setEnabled(factura.getLiquidacion() != null);
    }

    /* We have to recalculate pending amounts */
    @Override
    public void store() throws PersistenceException {
	    Factura factura = (Factura) getSelectedEntity();
	   
	    // On an addition, the vendedor's counter is set to this factura's number and the vendedor
	    // is stored before the factura itself.
	    if (isAdd()) {
	        Vendedor vendedor = factura.getVendedor();
            vendedor.setNumeroFactura(factura.getNumero());
            getWorkspace().store("vendedor", vendedor);        
	    }
	
	    Pedido pedido = factura.getPedido();
	    if (pedido != null && pedido.getMaquina() != null) {
	    	Maquina maquina = pedido.getMaquina();
	    	if (maquina.getArticulo() != null) {
	    		maquina.getArticulo();
	    	}
	    }
	    
	    // The factura is recalculated before super.store, so the base class persists the
	    // recalculated values.
	    factura.recalculate();

	    super.store();
	}
  
	@Override
    protected void loadValues() {
		Factura factura = (Factura) getSelectedEntity();

        ((EditText) findField("serie")).setText(factura.getSerie());
        ((EditText) findField("numero")).setText(factura.getNumero().toString());
        ((EditText) findField("fecha")).setText(parseDateTimeToString(factura.getFecha()));
        
        // Each pick field shows the code, and its sibling _description view shows the readable
        // name; a missing cliente, vendedor or pedido clears both views.
        if (factura.getCliente() != null) {
        	((AutoCompleteTextView) findField("cliente")).setText(factura.getCliente().getCodigo());
            ((TextView) findField("cliente_description")).setText(factura.getCliente().getRazonSocial());
        }
        else {
        	((AutoCompleteTextView) findField("cliente")).setText("");
            ((TextView) findField("cliente_description")).setText("");
        }
        if (factura.getVendedor() != null) {
            ((AutoCompleteTextView) findField("vendedor")).setText(factura.getVendedor().getCodigo());
            ((TextView) findField("vendedor_description")).setText(factura.getVendedor().getNombre());
        }
        else {
        	((AutoCompleteTextView) findField("vendedor")).setText("");
            ((TextView) findField("vendedor_description")).setText("");
        }
        // The pedido is shown by serie-numero, with its date in dd/MM/yyyy as the description.
        if (factura.getPedido() != null) {
        	((AutoCompleteTextView) findField("pedido")).setText(factura.getPedido().getSerieNumero());
        	((TextView) findField("pedido_description")).setText((StringFormater.format(factura.getPedido().getFecha(), "dd/MM/yyyy")));
        }
        else {
        	((AutoCompleteTextView) findField("pedido")).setText("");
        	((TextView) findField("pedido_description")).setText("");
        }
        
        ((EditText) findField("lecturaInicial")).setText(factura.getLecturaInicial().toString());
	    ((EditText) findField("lecturaFinal")).setText(factura.getLecturaFinal().toString());
	    ((EditText) findField("observaciones")).setText(factura.getObservaciones());
        ((EditText) findField("total")).setText(factura.getTotal().toString());
    }


    /**
     * Clientes are ordered by codigo. rowid holds the code, the same text that loadValues shows
     * and saveEntity passes to setCliente; the other columns show nombre comercial, razón social
     * and via.
     */
    protected SimpleAdapter getClientesAdapter() {
        if (clientesAdapter == null) {
    	    String[] from = new String[] { "rowid", "col_1", "col_2", "col_3"};
            int[] to = new int[] { R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4 };
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Cliente entity : (List<Cliente>) (List) getClientes()) {
                Map<String, String> rowMap = new HashMap<String, String>();
                rowMap.put("rowid", entity.getCodigo());
                rowMap.put("col_1", entity.getNombreComercial());
                rowMap.put("col_2", entity.getRazonSocial());
                rowMap.put("col_3", entity.getVia());
                list.add(rowMap);
            }
            clientesAdapter = new SimpleAdapter(this, list, R.layout.picklist_cliente_row, from, to);
        }
        return clientesAdapter; 
    }

    /**
     * Vendedores are ordered by nombre and keyed by code, as with clientes; the last two columns
     * are left blank.
     */
    protected SimpleAdapter getVendedoresAdapter() {
        if (vendedoresAdapter == null) {
    	    String[] from = new String[] { "rowid", "col_1", "col_2", "col_3"};
            int[] to = new int[] { R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4 };
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Vendedor vendedor : (List<Vendedor>) (List) getVendedores()) {
                Map<String, String> rowMap = new HashMap<String, String>();
                rowMap.put("rowid", vendedor.getCodigo());
                rowMap.put("col_1", vendedor.getNombre());
                rowMap.put("col_2", "");
                rowMap.put("col_3", "");
                list.add(rowMap);
            }
            vendedoresAdapter = new SimpleAdapter(this, list, R.layout.picklist_vendedor_row, from, to);
        }
        return vendedoresAdapter; 
    }
  
    protected SimpleAdapter getPedidosAdapter() {
    	// Pedidos are those of the invoice's current client when first built; without a client
    	// there are none.
    	if (pedidosAdapter == null) {
    		String[] from = new String[] { "rowid", "col_1", "col_2", "col_3"};
    		int[] to = new int[] { R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4 };
	        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	        // Each pedido is keyed by its serie-numero, the text that saveEntity compares and
	        // passes to setPedido, and shows its date and its machine code or Sin máquina.
	        for (Pedido pedido : (List<Pedido>) (List) getPedidos()) {
	            Map<String, String> rowMap = new HashMap<String, String>();
	            rowMap.put("rowid", pedido.getSerieNumero());
	            rowMap.put("col_1", StringFormater.format(pedido.getFecha(), "dd/MM/yyyy"));
	            Maquina maquina = pedido.getMaquina();
	            rowMap.put("col_2", maquina != null ? maquina.getCodigo() : "Sin m\u00e1quina");
	            rowMap.put("col_3", "");
	            list.add(rowMap);
	        }
	        pedidosAdapter = new SimpleAdapter(this, list, R.layout.picklist_pedido_row, from, to);
        }
        return pedidosAdapter; 
	}
    
    protected List<Entity> getClientes() {
        return getWorkspace().getEntities("cliente", null, "codigo");
    }
    
    protected List<Entity> getVendedores() {
        return getWorkspace().getEntities("vendedor", null, "nombre");
    }
    
    protected List<Entity> getPedidos() {
        if (((Factura) getSelectedEntity()).getCliente() == null)
            return new ArrayList<Entity>();
        // Pedidos are filtered by the cliente's id and ordered by fecha.
        return getWorkspace().getEntities("pedido",
            "id_cliente = " + ((Factura) getSelectedEntity()).getCliente().getId(), "fecha");
    }
    
    /**
     * The vendedor that findEntity returns with no criteria; newEntity takes its next number and
     * serie from it.
     */
    protected Vendedor getDefaultVendedor() {
        return (Vendedor) getWorkspace().findEntity("vendedor", null);
    }

    @Override
    protected EntityMapping getEntityMapping() {
        return getWorkspace().getMapping("factura");
    }
}
