/*
 * A form for creating and editing a Cliente. It validates the record before storing, links it to
 * the open liquidacion, and updates the vendedor's client counter on insert. A new client gets its
 * codigo from the first vendedor's ultimoCliente, ordenRuta 1 and status NUEVO. The ruta spinner
 * and the vendedor pick list are filled from workspace queries and cached in fields on first use.
 * The vendedor field is also cached after its first lookup, so newEntity and store work with the
 * same Vendedor instance.
 */
package com.norbelia.autoventa.ui.guia;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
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
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.misc.Ruta;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Editor de {@link Cliente}
 */
public class ClientePanel extends EntityPanel {

	/** Adaptador para la lista de rutas */
	private ArrayAdapter<CharSequence> rutasAdapter;

	/** Adaptador de la lista de vendedores */
	private SimpleAdapter vendedoresAdapter;

	/** Vendedor */
	private Vendedor vendedor;

	/**
	 * Inicializa el panel
	 */
	public ClientePanel() {
		// A null vendedor means getVendedor has not yet loaded it. The first call fills it lazily.
		vendedor = null;
	}
	
	/**
	 * Each name registered here is read back by findField in saveEntity, loadValues and
	 * setupFieldStatus. Views of type CheckBox, Spinner and AutoCompleteTextView are made by the
	 * matching create method.
	 */
	@Override
	protected void configureFields() {
		LinearLayout layout;

		layout = (LinearLayout) findViewById(R.id.layoutEntityFields);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(createField("codigo"));
		layout.addView(createField("razonsocial"));
		layout.addView(createField("nombrecomercial"));
		layout.addView(createField("cif"));
		layout.addView(createField("via"));
		layout.addView(createField("codigopostal"));
		layout.addView(createField("poblacion"));
		layout.addView(createField("provincia"));
		layout.addView(createField("telefono"));
		layout.addView(createField("movil"));
		layout.addView(createField("fax"));
		layout.addView(createField("correoelectronico"));
		layout.addView(createBooleanField("enviarFactura"));
		layout.addView(createField("observaciones"));
		layout.addView(createBooleanField("recargo"));
		layout.addView(createField("ordenruta"));
		layout.addView(createSpinnerField("ruta", getRutaAdapter()));
		layout.addView(createField("fechaAlta"));
		layout.addView(createField("totalDeuda"));
		layout.addView(createField("consumoAnual"));
		layout.addView(createField("consumoTrimestral"));
		// The pick list is backed by a SimpleAdapter of vendedor codigo and nombre. loadValues
		// also writes to a companion vendedor_description view.
		layout.addView(createPickListField("vendedor", getVendedoresAdapter()));
	}

	@Override
	public void store() throws PersistenceException {
		Cliente cliente;
		
		cliente = (Cliente)getSelectedEntity();

		// The checks run on the entity, so saveEntity must already have copied the form into it.
		// The first failing rule throws, and nothing is stored or changed on the vendedor.
		if(cliente.getCorreoElectronico().length() < 1)
			throw new PersistenceException("Falta introducir el email");
		
		if(cliente.getOrdenRuta() < 1)
			throw new PersistenceException("El orden tiene que ser mayor que 1");

		if(cliente.getRazonSocial().length() == 0)
			throw new PersistenceException("Falta introducir la razón social");

		if(cliente.getCif().length() == 0)
			throw new PersistenceException("Falta introducir el cif");

		List<Entity> liquidaciones;
		
		// Only liquidaciones with cerrada=0 are taken. When several exist, the first one returned
		// is linked. When none exist, the client keeps its current liquidacion and status.
		liquidaciones = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if(!liquidaciones.isEmpty()) {
			cliente.setLiquidacion((Liquidacion) liquidaciones.get(0));
			// A client with no status is marked MODIFICADO. A NUEVO client keeps its status.
			if(cliente.getStatus().equals(Cliente.SIN_STATUS))
				cliente.setStatus(Cliente.MODIFICADO);
		}
		
		// On insert, nextCliente is called only when ultimoCliente is non-empty, and the vendedor
		// is then stored. This runs before super.store(), so the vendedor counter is saved even if
		// the client store then fails.
		if(isAdd()) {
			if(vendedor != null) {
				if(vendedor.getUltimoCliente().length() > 0)
					vendedor.nextCliente();
				
				getWorkspace().store("vendedor", getVendedor());
			}
		}
		super.store();
	}
	
	/**
	 * The client codigo is taken from the vendedor's current ultimoCliente. store later calls
	 * nextCliente on that same cached vendedor. getVendedor requires at least one vendedor in the
	 * workspace, because it reads element 0.
	 */
	protected Entity newEntity() {
		Cliente cliente;
		Vendedor vendedor;
		
		cliente = (Cliente)super.newEntity();
		vendedor = getVendedor();

		cliente.setVendedor(getVendedor());
		cliente.setOrdenRuta(1);
		cliente.setStatus(Cliente.NUEVO);
		cliente.setCodigo(vendedor.getUltimoCliente());
		
		return cliente;
	}
	
	@Override
	public void saveEntity() {
		Cliente cliente;

		cliente = (Cliente) getSelectedEntity();

		cliente.setCodigo(((EditText) findField("codigo")).getText().toString());
		cliente.setRazonSocial(((EditText) findField("razonsocial")).getText().toString());
		cliente.setNombreComercial(((EditText) findField("nombrecomercial")).getText().toString());
		cliente.setCif(((EditText) findField("cif")).getText().toString());
		cliente.setVia(((EditText) findField("via")).getText().toString());
		cliente.setCodigoPostal(((EditText) findField("codigopostal")).getText().toString());
		cliente.setPoblacion(((EditText) findField("poblacion")).getText().toString());
		cliente.setProvincia(((EditText) findField("provincia")).getText().toString());
		cliente.setTelefono(((EditText) findField("telefono")).getText().toString());
		cliente.setMovil(((EditText) findField("movil")).getText().toString());
		cliente.setFax(((EditText) findField("fax")).getText().toString());
		cliente.setCorreoElectronico(((EditText) findField("correoelectronico")).getText().toString());
		cliente.setObservaciones(((EditText) findField("observaciones")).getText().toString());
		// totalDeuda, consumoAnual and consumoTrimestral are displayed but not copied back.
		// setupFieldStatus keeps them disabled.
		cliente.setFechaAlta(parseStringToDate(((EditText) findField("fechaAlta")).getText().toString()));
		// The CheckBox state is boxed into a Boolean for the entity setter.
		cliente.setRecargo(new Boolean(((CheckBox) findField("recargo")).isChecked()));
		cliente.setOrdenRuta(parseStringToInteger(((EditText) findField("ordenruta")).getText().toString()));
		// Spinner row id doubles as an index into getRutas(); both come from rutas ordered by
		// codigo. With no rutas nothing is selected and the client has none.
		Spinner rutas = (Spinner) findField("ruta");
		cliente.setRuta(rutas.getSelectedItem() == null ? null : (Ruta) getRutas().get(new Long(rutas.getSelectedItemId()).intValue()));
		// The vendedor is passed as the codigo text from the pick list field, not as an entity.
		cliente.setVendedor(((AutoCompleteTextView) findField("vendedor")).getText().toString());
		cliente.setEnviarFactura(new Boolean(((CheckBox) findField("enviarFactura")).isChecked()));
	}

	@Override
	protected void loadValues() {
		Cliente cliente;

		cliente = (Cliente) getSelectedEntity();

		((EditText) findField("codigo")).setText(cliente.getCodigo());
		((EditText) findField("razonsocial")).setText(cliente.getRazonSocial());
		((EditText) findField("nombrecomercial")).setText(cliente.getNombreComercial());
		((EditText) findField("cif")).setText(cliente.getCif());
		((EditText) findField("via")).setText(cliente.getVia());
		((EditText) findField("codigopostal")).setText(cliente.getCodigoPostal());
		((EditText) findField("poblacion")).setText(cliente.getPoblacion());
		((EditText) findField("provincia")).setText(cliente.getProvincia());
		((EditText) findField("telefono")).setText(cliente.getTelefono());
		((EditText) findField("movil")).setText(cliente.getMovil());
		((EditText) findField("fax")).setText(cliente.getFax());
		((EditText) findField("correoelectronico")).setText(cliente.getCorreoElectronico());
		((CheckBox) findField("enviarFactura")).setChecked(cliente.getEnviarFactura());
		((EditText) findField("observaciones")).setText(cliente.getObservaciones());
		((CheckBox) findField("recargo")).setChecked(cliente.getRecargo());
		((EditText) findField("ordenruta")).setText(cliente.getOrdenRuta().toString());
		((EditText) findField("fechaAlta")).setText(parseDateToString(cliente.getFechaAlta()));
		((EditText) findField("totalDeuda")).setText(cliente.getTotalDeuda().toString());
		((EditText) findField("consumoAnual")).setText(cliente.getConsumoAnual().toString());
		((EditText) findField("consumoTrimestral")).setText(cliente.getConsumoTrimestral().toString());

		// The spinner is matched by ruta descripcion, which is the text the adapter holds.
		if (cliente.getRuta() != null) {
			((Spinner) findField("ruta")).setSelection(getRutaAdapter()
					.getPosition(cliente.getRuta().getDescripcion()), true);
		}
		// Both the code view and the description view are cleared when there is no vendedor, so
		// values from a previously loaded client do not remain.
		if (cliente.getVendedor() != null) {
			((AutoCompleteTextView) findField("vendedor")).setText(cliente
					.getVendedor().getCodigo());
			((TextView) findField("vendedor_description")).setText(cliente
					.getVendedor().getNombre());

		} else {
			((AutoCompleteTextView) findField("vendedor")).setText("");
			((TextView) findField("vendedor_description")).setText("");
		}
	}

	/**
	 * Obtiene el adaptador de la lista de rutas
	 * 
	 * @return adaptador de la lista de rutas del workspace
	 */
	protected ArrayAdapter<CharSequence> getRutaAdapter() {
		// The adapter is built once from getRutas() in codigo order and shows descripciones. The
		// position to index mapping in saveEntity relies on that order.
		if (rutasAdapter == null) {
			rutasAdapter = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_spinner_item,
					new ArrayList<CharSequence>());
			rutasAdapter
					.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			for (Ruta ruta : (List<Ruta>) (List<?>) getRutas()) {
				rutasAdapter.add(ruta.getDescripcion());
			}
		}
		return rutasAdapter;
	}

	/**
	 * Obtiene el adaptador de la lista de vendedores
	 * 
	 * @return adaptador de la lista de vendedores del workspace
	 */
	protected SimpleAdapter getVendedoresAdapter() {
		if (vendedoresAdapter == null) {

			// Each vendedor becomes one row: codigo goes to rowid, nombre to col_1, and col_2 and
			// col_3 are blank. These keys map in order onto the four grid_item views of the row
			// layout.
			String[] from = new String[] { "rowid", "col_1", "col_2", "col_3" };
			int[] to = new int[] { R.id.grid_item1, R.id.grid_item2,
					R.id.grid_item3, R.id.grid_item4 };

			List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
			for (Vendedor vendedor : (List<Vendedor>) (List<?>) getVendedores()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("rowid", vendedor.getCodigo());
				map.put("col_1", vendedor.getNombre());
				map.put("col_2", "");
				map.put("col_3", "");
				fillMaps.add(map);
			}

			vendedoresAdapter = new SimpleAdapter(this, fillMaps,
					R.layout.picklist_vendedor_row, from, to);
		}
		return vendedoresAdapter;
	}

	/**
	 * Obtiene la lista de rutas
	 * 
	 * @return lista de rutas del workspace
	 */
	protected List<Entity> getRutas() {
		return getWorkspace().getEntities("ruta", null, "codigo");
	}

	/**
	 * Obtiene la lista de vendedores
	 * 
	 * @return lista de los vendedores del workspace
	 */
	protected List<Entity> getVendedores() {
		// Vendedores are ordered by nombre, so the pick list is alphabetical by name rather than
		// by code.
		return getWorkspace().getEntities("vendedor", null, "nombre");
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("cliente");
	}

	/**
	 * Obtiene el vendedor
	 * 
	 * @return primer vendedor del workspace
	 */
	protected Vendedor getVendedor() {
		// The query has no ordering, so "first" is whatever element the workspace returns at
		// position 0. Once loaded, the instance is reused for the panel's lifetime.
		if (vendedor == null) {
			vendedor = (Vendedor) getWorkspace().getEntities("vendedor", null,
					null).get(0);
		}
		return vendedor;
	}
	
	
	@Override
	protected void setupFieldStatus() {
		// The codigo field is editable only when the client's codigo is empty. For example, it is
		// disabled for a new client that received a non-empty ultimoCliente.
		findField("codigo").setEnabled(((Cliente)getSelectedEntity()).getCodigo().length() == 0);
		findField("vendedor").setEnabled(false);
		findField("consumoAnual").setEnabled(false);
		findField("consumoTrimestral").setEnabled(false);
		findField("fechaAlta").setEnabled(false);
		findField("totalDeuda").setEnabled(false);
		// The base call runs last, after the disabled states have been set here.
		super.setupFieldStatus();
	}

}
