/*
 * Edits a reparacion, a repair job for a client's machine, with fields for serie, numero, fecha,
 * cliente, maquina, descripción, trabajo realizado, vendedor and total. The parent panel builds
 * the fields through configureFields, fills them from the selected entity in loadValues and copies
 * them back in saveEntity before store persists it. A new reparacion is prefilled from the client
 * named in the "master" extra, from the vendedor found by getVendedor, which gives the next serie
 * and number, and from the first open liquidacion. The client, machine and vendedor choices come
 * from adapters built lazily on first use and then cached.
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
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReparacionPanel extends EntityPanel {

	/**
	 * Pick list rows of vendedor code and name, built once.
	 */
	private SimpleAdapter vendedoresAdapter;

	private SimpleAdapter clientesAdapter;
		
	/**
	 * Spinner texts for the client's machines, in the same order as getMaquinas so positions line
	 * up.
	 */
	private ArrayAdapter<CharSequence> maquinasAdapter;
	

	protected void configureFields() {

		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEntityFields);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(createField("serie"));
		layout.addView(createField("numero"));
		layout.addView(createField("fecha"));
		layout.addView(createPickListField("cliente", getClientesAdapter()));
		layout.addView(createSpinnerField("maquina", getMaquinasAdapter()));
		layout.addView(createField("descripcion"));
		layout.addView(createField("trabajoRealizado"));
		layout.addView(createPickListField("vendedor", getVendedoresAdapter()));
		layout.addView(createField("total"));
	}	

	protected Entity newEntity() {
		Reparacion reparacion = (Reparacion)super.newEntity();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			if (bundle.getString("master") != null) {
				String master = bundle.getString("master");
				if (master.startsWith("cliente")) {
					// The client id is taken after the last '|' of the master text, e.g.
					// "cliente|12" gives 12.
					Integer id = Integer.valueOf(master.substring(master.lastIndexOf('|') + 1));
					Cliente cliente = (Cliente)getWorkspace().getEntity("cliente", id);
					if (cliente != null) {
						Vendedor vendedor = getVendedor();
						reparacion.setCliente(cliente);
						reparacion.setVendedor(vendedor);						
						reparacion.setMaquina(reparacion.getMaquina());
						// Number and serie come from the vendedor; store writes the number back to
						// the vendedor when the reparacion is new.
						reparacion.setNumero(vendedor.getProximoNumeroReparacion());
						reparacion.setSerie(vendedor.getSerie());
					}
				}
			}
		// The reparacion joins the first liquidacion with cerrada=0; with none open it gets no
		// liquidacion.
		List<Entity> entities = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if (!entities.isEmpty())
			reparacion.setLiquidacion((Liquidacion)entities.get(0));
		return reparacion;
	}

	public void saveEntity() {
		Reparacion entity = (Reparacion) getSelectedEntity();

		entity.setSerie(((EditText) findField("serie")).getText().toString());
		entity.setNumero(parseStringToInteger(((EditText) findField("numero")).getText().toString()));
		entity.setFecha(parseStringToDate(((EditText) findField("fecha")).getText().toString()));
		entity.setDescripcion(((EditText) findField("descripcion")).getText().toString());
		entity.setTrabajoRealizado(((EditText) findField("trabajoRealizado")).getText().toString());
		entity.setCliente(((AutoCompleteTextView) findField("cliente")).getText().toString());
		// The spinner item id is taken as the index into getMaquinas(), so both must list machines
		// in the same "codigo" order; with no machine to select the reparacion gets none.
		Spinner maquinas = (Spinner)findField("maquina");
		Maquina maquina = maquinas.getSelectedItem() == null ? null : (Maquina) getMaquinas().get(Long.valueOf(maquinas.getSelectedItemId()).intValue());
		entity.setMaquina(maquina);
		entity.setVendedor(((AutoCompleteTextView) findField("vendedor")).getText().toString());
	}

	/**
	 * These values come from newEntity or the stored entity and are shown but not edited here.
	 */
	protected void setupFieldStatus() {
		findField("serie").setEnabled(false);
		findField("numero").setEnabled(false);
		findField("fecha").setEnabled(false);
		findField("cliente").setEnabled(false);
		findField("vendedor").setEnabled(false);
	}

	public void store() throws PersistenceException {
		Reparacion entity = (Reparacion)getSelectedEntity();
		// A reparacion is refused without a machine, before anything is stored.
		if (entity.getMaquina() == null)
			throw new PersistenceException("Debe introducir una máquina");
		if (isAdd()) {
			// Only on creation does the vendedor record this number as its last reparacion, and it
			// is stored before the reparacion itself.
			Vendedor vendedor = entity.getVendedor();
			vendedor.setNumeroReparacion(entity.getNumero());			
			getWorkspace().store("vendedor", vendedor);
		}
		super.store();
	}
	

	@Override
	protected void loadValues() {
		Reparacion entity = (Reparacion) getSelectedEntity();
		((EditText) findField("serie")).setText(entity.getSerie());
		((EditText) findField("numero")).setText(entity.getNumero().toString());
		((EditText) findField("fecha")).setText(parseDateToString(entity.getFecha()));
		((EditText) findField("descripcion")).setText(entity.getDescripcion());
		((EditText) findField("trabajoRealizado")).setText(entity.getTrabajoRealizado());
		if (entity.getCliente() != null) {
			((AutoCompleteTextView) findField("cliente")).setText(entity.getCliente().getCodigo());
			((TextView) findField("cliente_description")).setText(entity.getCliente().getRazonSocial());
		} else {
			((AutoCompleteTextView) findField("cliente")).setText("");
			((TextView) findField("cliente_description")).setText("");
		}
		// The machine is found by the prefix search in the adapter, since the spinner texts start
		// with the machine code; with no machine the spinner keeps its current selection.
		if (entity.getMaquina() != null)
			((Spinner)findField("maquina")).setSelection(getMaquinasAdapter().getPosition(entity.getMaquina().getCodigo()), true);
		
		if (entity.getVendedor() != null) {
			((AutoCompleteTextView) findField("vendedor")).setText(entity.getVendedor().getCodigo());
			((TextView) findField("vendedor_description")).setText(entity.getVendedor().getNombre());
		} else {
			((AutoCompleteTextView) findField("vendedor")).setText("");
			((TextView) findField("vendedor_description")).setText("");
		}
		((EditText) findField("total")).setText(entity.getTotal().toString());
	}
		
	/**
	 * Pick list rows of code, trade name, business name and via for every client sorted by code,
	 * built on first call and reused.
	 */
	protected SimpleAdapter getClientesAdapter() {
		if (clientesAdapter == null) {
	        String[] from = new String[] {
	        		"rowid", "col_1", "col_2", "col_3"
	        };
	        int[] to = new int[] {
	        		R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4
	        };
	        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
	        for (Cliente cliente: (List<Cliente>) (List) getClientes()) {
				Map<String, Object> externalMap = new HashMap<String, Object>();
				externalMap.put("rowid", cliente.getCodigo());
				externalMap.put("col_1", cliente.getNombreComercial());
				externalMap.put("col_2", cliente.getRazonSocial());
				externalMap.put("col_3", cliente.getVia());
	        	data.add(externalMap);
			}
			clientesAdapter = new SimpleAdapter(this, data, R.layout.picklist_cliente_row, from, to);
		}
		return clientesAdapter;
	}
	
	protected ArrayAdapter<CharSequence> getMaquinasAdapter() {
		if (maquinasAdapter == null) {
			maquinasAdapter = new ArrayAdapter<CharSequence>(
							this, android.R.layout.simple_spinner_item, new ArrayList<CharSequence>()) {
				// Busca por prefijo (el codigo de la maquina)
				public int getPosition(CharSequence item) {
					// Returns the first item starting with the given text, so a code matches its
					// full "code number type" label; if none matches, the standard exact lookup
					// decides.
					int pos = -1;
					for (int cont = 0; cont < getCount(); cont++)
						if (getItem(cont).toString().startsWith(item.toString())) {
							pos = cont;
							break;
						}
					return pos == -1? super.getPosition(item) : pos;
				}
			};
			maquinasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for(Maquina maquina: (List<Maquina>) (List) getMaquinas())
	        	maquinasAdapter.add(maquina.getCodigo() + " " + 
	        						(maquina.getNumeroMaquina().length() > 0? maquina.getNumeroMaquina() : maquina.getNumeroContrato()) + " " +
	        						(maquina.getTipoMaquina() != null? maquina.getTipoMaquina().getDescripcion() : ""));
		}
		return maquinasAdapter;
	}
	
	
	protected SimpleAdapter getVendedoresAdapter() {
		if (vendedoresAdapter == null) {
	        String[] from = new String[] {
	        		"rowid", "col_1", "col_2", "col_3"
	        };
	        int[] to = new int[] {
	        		R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4
	        };
	        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
	        for (Vendedor vendedor: (List<Vendedor>) (List) getVendedores()) {
				Map<String, Object> externalMap = new HashMap<String, Object>();
				externalMap.put("rowid", vendedor.getCodigo());
				externalMap.put("col_1", vendedor.getNombre());
				externalMap.put("col_2", "");
				externalMap.put("col_3", "");
	        	data.add(externalMap);
			}
			vendedoresAdapter = new SimpleAdapter(this, data, R.layout.picklist_vendedor_row, from, to);
		}
		return vendedoresAdapter;
	}
		
	protected List<Entity> getClientes() {
		return getWorkspace().getEntities("cliente", null, "codigo");
	}

	protected List<Entity> getMaquinas() {
		// Machines are limited to the selected reparacion's client, or all machines when it has
		// none; the cached adapter keeps the list from its first build.
		Reparacion entity = (Reparacion) getSelectedEntity();
		Cliente cliente = entity.getCliente();
		return getWorkspace().getEntities("maquina", cliente != null? "id_cliente = " + cliente.getId() : null, "codigo");
	}
	
	protected List<Entity> getVendedores() {
		return getWorkspace().getEntities("vendedor", null, "nombre");
	}
	
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("reparacion");
	}
	
	protected Vendedor getVendedor() { 
		// Finds a vendedor with no filter; newEntity assumes it is not null.
		return (Vendedor)getWorkspace().findEntity("vendedor", null);
	}

}
