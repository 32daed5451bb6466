/*
 * Form for one obsequio whose five fields are all disabled, so it displays values rather than
 * taking input. newEntity prefills the cliente, vendedor, serie, numero and the open liquidacion.
 * loadValues writes the entity into the fields and saveEntity reads them back. On add, store first
 * saves the vendedor with the obsequio's number, then runs the base store. The cliente and
 * vendedor pick lists are built once per panel from the workspace and cached.
 */
package com.norbelia.autoventa.ui.agenda;

import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObsequioPanel extends EntityPanel {

	/**
	 * Built on the first call to getClientesAdapter and then reused, so clientes added later are
	 * not listed until a new panel is created.
	 */
	private SimpleAdapter clientesAdapter;
	private SimpleAdapter vendedoresAdapter;

	protected void configureFields() {

		LinearLayout form = (LinearLayout) this.findViewById(R.id.layoutEntityFields);

		form.setOrientation(LinearLayout.VERTICAL);

		// Fields appear on screen in the order of these calls.
		form.addView(this.createField("serie"));
		form.addView(this.createField("numero"));
		form.addView(this.createField("fecha"));
		form.addView(this.createPickListField("cliente", this
				.getClientesAdapter()));
		form.addView(this.createPickListField("vendedor", this
				.getVendedoresAdapter()));
	}

	@Override
	protected Entity newEntity() {
		Obsequio obsequio = (Obsequio) super.newEntity();

		Bundle bundle = this.getIntent().getExtras();

		// A "master" extra such as "cliente|42" ties the new obsequio to a cliente:
		// lastIndexOf('|') gives 7, substring(8) yields "42", and the id is 42. Text after the bar
		// that is not numeric makes Integer.valueOf throw NumberFormatException.
		if (bundle != null && bundle.getString("master") != null) {
			String master = bundle.getString("master");

			if (master.startsWith("cliente")) {
				Integer clienteId = Integer.valueOf(master.substring(master
						.lastIndexOf('|') + 1));
				Cliente cliente = (Cliente) getWorkspace().getEntity("cliente",
						clienteId);
				// Only when the cliente is found does the default vendedor supply the next
				// obsequio number and the serie; an unknown id leaves these unset.
				if (cliente != null) {
					Vendedor vendedor = getDefaultVendedor();
					obsequio.setCliente(cliente);
					obsequio.setVendedor(vendedor);
					obsequio.setNumero(vendedor.getProximoNumeroObsequio());
					obsequio.setSerie(vendedor.getSerie());
				}
			}
		}

		// Runs with or without a master extra: links the first liquidacion matching cerrada=0 and
		// sets none if nothing matches.
		List<Entity> entities = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if (!entities.isEmpty()) {
			obsequio.setLiquidacion((Liquidacion) entities.get(0));
		}

		return obsequio;
	}

	/**
	 * Copies the form text back into the entity. cliente and vendedor are set from the codes shown
	 * in their pick fields, and numero and fecha go through the inherited parsers.
	 */
	public void saveEntity() {
		Obsequio obsequio = (Obsequio) getSelectedEntity();

		obsequio.setSerie(((EditText) findField("serie")).getText().toString());

		obsequio.setNumero(parseStringToInteger(((EditText) findField("numero"))
				.getText().toString()));
		obsequio.setFecha(parseStringToDate(((EditText) findField("fecha"))
				.getText().toString()));
		obsequio.setCliente(((AutoCompleteTextView) findField("cliente"))
				.getText().toString());
		obsequio.setVendedor(((AutoCompleteTextView) findField("vendedor"))
				.getText().toString());

	}

	@Override
	protected void setupFieldStatus() {
		// Because every field is disabled, values come only from newEntity and loadValues.
		this.findField("serie").setEnabled(false);
		this.findField("numero").setEnabled(false);
		this.findField("fecha").setEnabled(false);
		this.findField("cliente").setEnabled(false);
		this.findField("vendedor").setEnabled(false);
	}

	@Override
	public void store() throws PersistenceException {
		Obsequio obsequio = (Obsequio) this.getSelectedEntity();

		if (this.isAdd()) {
			// actualizar vendedor con último numero de obsequio
			Vendedor vendedor = obsequio.getVendedor();
			// This happens only when adding, so editing an existing obsequio leaves the vendedor
			// untouched, and the vendedor row is written before the obsequio itself.
			vendedor.setNumeroObsequio(obsequio.getNumero());
			this.getWorkspace().store("vendedor", vendedor);
		}

		super.store();
	}

	@Override
	protected void loadValues() {
		Obsequio obsequio = (Obsequio) this.getSelectedEntity();

		((EditText) findField("serie")).setText(obsequio.getSerie());
		((EditText) findField("numero")).setText(obsequio.getNumero().toString());
		((EditText) findField("fecha")).setText(parseDateToString(obsequio.getFecha()));

		// Each pick field shows the code and its description view shows the name; both are set to
		// empty text when the reference is null, so no text from a previous entity remains.
		if (obsequio.getCliente() != null) {
			((AutoCompleteTextView) findField("cliente")).setText(obsequio
					.getCliente().getCodigo());
			((TextView) findField("cliente_description")).setText(obsequio
					.getCliente().getRazonSocial());
		} else {
			((AutoCompleteTextView) findField("cliente")).setText("");
			((TextView) findField("cliente_description")).setText("");

		}

		if (obsequio.getVendedor() != null) {
			((AutoCompleteTextView) findField("vendedor")).setText(obsequio
					.getVendedor().getCodigo());
			((TextView) findField("vendedor_description")).setText(obsequio
					.getVendedor().getNombre());
		} else {
			((AutoCompleteTextView) findField("vendedor")).setText("");
			((TextView) findField("vendedor_description")).setText("");
		}

	}

	protected SimpleAdapter getClientesAdapter() {
		if (clientesAdapter == null) {
			// The four keys map in order onto grid_item1 through grid_item4 of the row layout.
			String[] from = new String[] { "rowid", "col_1", "col_2", "col_3" };
			int[] to = new int[] { R.id.grid_item1, R.id.grid_item2,
					R.id.grid_item3, R.id.grid_item4 };

			List<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();

			// Each cliente row holds codigo as the row id, then nombre comercial, razon social and
			// via.
			for (Cliente cliente : (List<Cliente>) (List) this.getClientes()) {
				HashMap<String, String> entry = new HashMap<String, String>();
				entry.put("rowid", cliente.getCodigo());
				entry.put("col_1", cliente.getNombreComercial());
				entry.put("col_2", cliente.getRazonSocial());
				entry.put("col_3", cliente.getVia());
				lista.add(entry);
			}

			clientesAdapter = new SimpleAdapter(this, lista,
					R.layout.picklist_cliente_row, from, to);

		}

		return clientesAdapter;
	}

	protected SimpleAdapter getVendedoresAdapter() {
		if (vendedoresAdapter == null) {

			String[] from = new String[] { "rowid", "col_1", "col_2", "col_3" };
			int[] to = new int[] { R.id.grid_item1, R.id.grid_item2,
					R.id.grid_item3, R.id.grid_item4 };

			List<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();

			for (Vendedor vendedor : (List<Vendedor>) (List) this.getVendedores()) {
				HashMap<String, String> entry = new HashMap<String, String>();
				entry.put("rowid", vendedor.getCodigo());
				entry.put("col_1", vendedor.getNombre());
				// Blank third and fourth columns keep the same four-key shape as the cliente list.
				entry.put("col_2", "");
				entry.put("col_3", "");
				lista.add(entry);
			}

			vendedoresAdapter = new SimpleAdapter(this, lista,
					R.layout.picklist_vendedor_row, from, to);

		}

		return vendedoresAdapter;
	}

	protected List<Entity> getClientes() {
		return this.getWorkspace().getEntities("cliente", null, "codigo");
	}

	protected List<Entity> getVendedores() {
		return this.getWorkspace().getEntities("vendedor", null, "nombre");
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return this.getWorkspace().getMapping("obsequio");
	}

	protected Vendedor getDefaultVendedor() {
		return (Vendedor) getWorkspace().findEntity("vendedor",
				null);
	}
}
