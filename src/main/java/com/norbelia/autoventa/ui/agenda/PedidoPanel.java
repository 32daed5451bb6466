/*
 * Edit form for one Pedido: configureFields builds the fields, loadValues copies the entity into
 * the widgets and saveEntity copies them back. The client and seller pick lists and the machine
 * spinner get their adapters lazily; each is built once and then cached in a field. The machine
 * list is filtered by the order's client. The spinner carries a blank first row, so spinner
 * position p stands for list index p-1. A new order opened from a client gets that client, the
 * default seller with its next number and series, and the first open Liquidacion; on add, store
 * saves the seller's order number before the order.
 */
package com.norbelia.autoventa.ui.agenda;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityPanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedidoPanel extends EntityPanel {

	private ArrayAdapter<CharSequence> maquinasAdapter;
	
	private SimpleAdapter clientesAdapter;
	
	private SimpleAdapter vendedoresAdapter;
	
	@Override
	protected void configureFields() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEntityFields);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createField("serie"));
		layout.addView(createField("numero"));
		layout.addView(createField("fecha"));
		// Pick lists show the code in the text box; loadValues also fills a companion
		// "_description" view with the name.
		layout.addView(createPickListField("cliente", this.getClientesAdapter()));
		layout.addView(createSpinnerField("maquina", getMaquinasAdapter()));
		layout.addView(createPickListField("vendedor", this.getVendedoresAdapter()));
		layout.addView(createField("factura"));
		layout.addView(createField("total"));
	}

	@Override
	protected Entity newEntity() {
		Pedido pedido = (Pedido) super.newEntity();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("master") != null) {
            String master = bundle.getString("master");
            if (master.startsWith("cliente")) {
                // The client id is the text after the last '|' in the master extra, so
                // "cliente|42" gives 42; a tail that is not a number makes Integer.valueOf throw
                // NumberFormatException.
                Integer id = Integer.valueOf(master.substring(master.lastIndexOf('|') + 1));
                Cliente cliente = (Cliente) getWorkspace().getEntity("cliente", id);
                if (cliente != null) {
                    // Se carga el vendedor actual
                    Vendedor vendedor = getDefaultVendedor();
                    // Se inicializan los datos del cliente y vendedor por defecto
                    pedido.setCliente(cliente);
                    pedido.setVendedor(vendedor);
                    // The new order takes the seller's next order number and series; on add, store
                    // writes this number back to the seller.
                    pedido.setNumero(vendedor.getProximoNumeroPedido());
                    pedido.setSerie(vendedor.getSerie());
                }
            }
        }
        // Links the order to the first Liquidacion with cerrada=0; if none is open, the order
        // stays unlinked.
        List<Entity> liquidaciones = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
        if (!liquidaciones.isEmpty()) {
            pedido.setLiquidacion((Liquidacion)liquidaciones.get(0));
        }
		return pedido;
	}

	@Override
	public void saveEntity() {
		Pedido pedido = (Pedido) getSelectedEntity();
		pedido.setSerie(((EditText) findField("serie")).getText().toString());
		pedido.setNumero(parseStringToInteger(((EditText) findField("numero")).getText().toString()));
		pedido.setFecha(parseStringToDate(((EditText) findField("fecha")).getText().toString()));
		// Client and seller are set from the typed code text rather than from an entity object.
		pedido.setCliente(((AutoCompleteTextView) findField("cliente")).getText().toString());
		pedido.setVendedor(((AutoCompleteTextView) findField("vendedor")).getText().toString());
		long maquinaId =  ((Spinner) findField("maquina")).getSelectedItemId();
		// An ArrayAdapter item id equals its position, and position 0 is the blank row added in
		// getMaquinasAdapter, so 0 clears the machine. Otherwise position p maps to list index
		// p-1, so the third row (id 2) selects getMaquinas().get(1).
		if (maquinaId == 0) {
			pedido.setMaquina((Maquina) null);
		} else {
			pedido.setMaquina((Maquina) getMaquinas().get(Long.valueOf(maquinaId - 1).intValue()));			
		}
	}

	@Override
	protected void setupFieldStatus() {
		// Every field except maquina and total is locked here, so those two stay editable.
		findField("serie").setEnabled(false);
		findField("numero").setEnabled(false);
		findField("fecha").setEnabled(false);
		findField("cliente").setEnabled(false);
		findField("vendedor").setEnabled(false);
		findField("factura").setEnabled(false);
	}

	@Override
	public void store() throws PersistenceException {
		Pedido pedido = (Pedido)getSelectedEntity();
        // Only new orders touch the seller: the order's number is written to the seller, and the
        // seller is stored before super.store saves the order.
        if (isAdd()) {
            // Se calcula el próximo pedido del vendedor
            Vendedor vendedor = pedido.getVendedor();
            vendedor.setNumeroPedido(pedido.getNumero());
            getWorkspace().store("vendedor", vendedor);
        }
		// Se almacena todo
		super.store();
	}

    @Override
    protected void loadValues() {

        Pedido pedido = (Pedido) getSelectedEntity();

        ((EditText)findField("serie")).setText(pedido.getSerie());
        ((EditText)findField("numero")).setText(pedido.getNumero().toString());
        ((EditText)findField("fecha")).setText(parseDateToString(pedido.getFecha()));
        if (pedido.getCliente() != null) {
            ((AutoCompleteTextView)findField("cliente")).setText(pedido.getCliente().getCodigo());
            ((TextView)findField("cliente_description")).setText(pedido.getCliente().getRazonSocial());
        } else {
            ((AutoCompleteTextView)findField("cliente")).setText("");
            ((TextView) findField("cliente_description")).setText("");
        }
        if (pedido.getVendedor() != null) {
            ((AutoCompleteTextView)findField("vendedor")).setText(pedido.getVendedor().getCodigo());
            ((TextView) findField("vendedor_description")).setText(pedido.getVendedor().getNombre());
        } else {
            ((AutoCompleteTextView)findField("vendedor")).setText("");
            ((TextView) findField("vendedor_description")).setText("");
        }
        // Selects the machine's spinner row, one past its list index because of the blank row. If
        // the machine cannot be placed, or the order has no machine, the blank row is selected.
        if (pedido.getMaquina() != null) {
        	try {
        		((Spinner) findField("maquina")).setSelection(findMaquinaPosition(pedido.getMaquina()) + 1, true);
        	} catch (IndexOutOfBoundsException e) {
        		((Spinner) findField("maquina")).setSelection(0, true);
        	}
        } else {
        	((Spinner) findField("maquina")).setSelection(0, true);
        }
        // The invoice is shown as serie/numero, or empty when there is none.
        Factura factura = pedido.getFactura();
        ((EditText) findField("factura")).setText(factura != null ? factura.getSerie() + "/" + factura.getNumero() : "");
        ((EditText) findField("total")).setText(pedido.getTotal().toString());
    }

	protected SimpleAdapter getClientesAdapter() {
		// Built once from all clients ordered by codigo. Each map's four keys feed grid_item1 to
		// grid_item4 of the row layout, and the client code goes in rowid.
		if (clientesAdapter == null) {
            final String[] from = new String[] { "rowid", "col_1", "col_2",
                    "col_3" };
            final int[] to = new int[] {
                    R.id.grid_item1, R.id.grid_item2,
                    R.id.grid_item3, R.id.grid_item4 };
            List<Map<String, String>> fillMaps = new ArrayList<Map<String, String>>();
            for (Cliente cliente : (List<Cliente>) (List) getClientes()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("rowid", cliente.getCodigo());
                map.put("col_1", cliente.getNombreComercial());
                map.put("col_2", cliente.getRazonSocial());
                map.put("col_3", cliente.getVia());
                fillMaps.add(map);
            }
            clientesAdapter = new SimpleAdapter(this, fillMaps, R.layout.picklist_cliente_row, from, to);
		}
		return clientesAdapter;
	}
	
	protected SimpleAdapter getVendedoresAdapter() {
		// Uses the same key layout as the client list, but only code and name are filled; the
		// other two columns stay blank.
		if (vendedoresAdapter == null) {
            final String[] from = new String[] { "rowid", "col_1", "col_2",
                    "col_3" };
            final int[] to = new int[] {
                    R.id.grid_item1, R.id.grid_item2,
                    R.id.grid_item3, R.id.grid_item4 };
            List<Map<String, String>> fillMaps = new ArrayList<Map<String, String>>();
            for (Vendedor vendedor : (List<Vendedor>) (List) getVendedores()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("rowid", vendedor.getCodigo());
                map.put("col_1", vendedor.getNombre());
                map.put("col_2", "");
                map.put("col_3", "");
                fillMaps.add(map);
            }
            vendedoresAdapter = new SimpleAdapter(this, fillMaps, R.layout.picklist_vendedor_row, from, to);
		}
		return vendedoresAdapter;
	}

	protected ArrayAdapter<CharSequence> getMaquinasAdapter() {
		// Built once and cached, so its rows reflect the client of the selected order at the time
		// of the first call.
		if (maquinasAdapter == null) {
			maquinasAdapter = new ArrayAdapter<CharSequence>(this,
					R.layout.simple_spinner_dropdown_item, new ArrayList<CharSequence>()) {

						@Override
						public int getPosition(CharSequence object) {
							// Returns the first non-empty row that starts with the given text, so
							// a code finds the row built from that machine; with no match it falls
							// back to the base exact lookup.
							int index = -1;
							int i = 0;
							while (i < getCount() && (index == -1)) {
								CharSequence maquina = getItem(i);
								if ((maquina.length() > 0) && (maquina.toString().startsWith(object.toString()))) {
									index = i;
								}
								i++;
							}
							return (index == -1) ? super.getPosition(object) : index;
						}
					};
			maquinasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			// Blank first row meaning "no machine"; saveEntity and loadValues shift positions by
			// one to allow for it.
			maquinasAdapter.add("");
			int index = 0;
			for (Maquina maquina : (List<Maquina>) (List) getMaquinas()) {
				// Each row reads code, number and type description separated by spaces. An empty
				// code is replaced by a formatted running counter, which advances only for
				// machines without a code, and an empty machine number is replaced by the contract
				// number.
				maquinasAdapter.add((maquina.getCodigo().length() == 0 ? StringFormater.formatEBCDIC(index++, 3, 0) : maquina.getCodigo()) + " " 
						+ (((maquina.getNumeroMaquina().length() > 0) ? maquina.getNumeroMaquina() : maquina.getNumeroContrato())) 
						+ " " + ((maquina.getTipoMaquina() != null) ? 
							maquina.getTipoMaquina().getDescripcion() : ""
						));
			}
		}
		return maquinasAdapter;
	}
	
	protected List<Entity> getClientes() {
		return getWorkspace().getEntities("cliente", null, "codigo");
	}
	
	protected List<Entity> getVendedores() {
		return getWorkspace().getEntities("vendedor", null, "nombre");
	}
	
	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("pedido");
	}

    protected List<Entity> getMaquinas() {
        Cliente cliente = ((Pedido)getSelectedEntity()).getCliente();
        // Limited to the selected order's client when it has one, otherwise all machines; the list
        // is ordered by codigo in both cases.
        return getWorkspace().getEntities("maquina", cliente != null ? "id_cliente = " + cliente.getId() : null, "codigo");
    }
	
	protected int findMaquinaPosition(Maquina maquina) {
		// Returns the index of the machine with the same id, or the list size when none matches.
		int index = 0;
		for (Entity entity : getMaquinas()) {
			if (((Maquina) entity).getId().equals(maquina.getId())) {
				break;
			}
			index ++;
		}
		return index;
	}

	protected Vendedor getDefaultVendedor() {
		// The default seller is whatever findEntity returns with no filter.
		return (Vendedor) getWorkspace().findEntity("vendedor", null);
	}
	
}
