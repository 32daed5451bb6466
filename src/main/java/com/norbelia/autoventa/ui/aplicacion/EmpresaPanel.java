/*
 * A form for editing an Empresa record: it builds its field views, copies the entity's values into
 * them, and copies the edited values back onto the entity. configureFields must run before
 * loadValues or saveEntity, because both look up views by the names it registers. The aplicacion
 * spinner is filled from the workspace's aplicaciones, sorted by codigo. On save, the spinner's
 * selected row is used as an index back into a fresh query of that same sorted list.
 */
package com.norbelia.autoventa.ui.aplicacion;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor de {@link Empresa}
 */
public class EmpresaPanel extends EntityPanel {

	/** Adaptador para la lista de aplicaciones */
	private ArrayAdapter<CharSequence> apliacionesAdapter;

	/**
	 * The order of addView calls sets the on-screen order. Every name passed here is later looked
	 * up through findField, so a name must be renamed in all three methods together.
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
		layout.addView(createField("fax"));
		layout.addView(createField("observacionesfactura"));
		// The adapter only holds the aplicacion codigo strings, so the spinner shows codes and its
		// positions line up with getAplicaciones().
		layout.addView(createSpinnerField("aplicacion",
				getAplicacionAdapter()));
	}

	@Override
	public void saveEntity() {
		Empresa empresa;

		// The later casts assume the selected entity is an Empresa and that each named field is an
		// EditText or a Spinner, as created in configureFields.
		empresa = (Empresa) getSelectedEntity();

		// Writes the entity id and the codigo view to the log before copying. The
		// getId().toString() call needs a non-null id.
		Log.i("empresa", empresa.getId().toString());
		Log.i("field", "" + findField("codigo"));
		empresa.setCodigo(((EditText) findField("codigo")).getText().toString());
		empresa.setRazonSocial(((EditText) findField("razonsocial")).getText()
				.toString());
		empresa.setNombreComercial(((EditText) findField("nombrecomercial"))
				.getText().toString());
		empresa.setCif(((EditText) findField("cif")).getText().toString());
		empresa.setVia(((EditText) findField("via")).getText().toString());
		empresa.setCodigoPostal(((EditText) findField("codigopostal"))
				.getText().toString());
		empresa.setPoblacion(((EditText) findField("poblacion")).getText()
				.toString());
		empresa.setProvincia(((EditText) findField("provincia")).getText()
				.toString());
		empresa.setTelefono(((EditText) findField("telefono")).getText()
				.toString());
		empresa.setFax(((EditText) findField("fax")).getText().toString());
		empresa.setObservacionesFactura(((EditText) findField("observacionesfactura"))
				.getText().toString());
		// ArrayAdapter uses the row position as the item id, so the selected id is a position. It
		// indexes getAplicaciones(), which is re-queried with the same codigo ordering the adapter
		// was built from. For example, codes [A1, B2, C3] with B2 selected give id 1, and get(1)
		// returns the B2 entity.
		empresa.setAplicacion((Aplicacion) getAplicaciones().get(
				new Long(((Spinner) findField("aplicacion")).getSelectedItemId())
						.intValue()));
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("empresa");
	}

	@Override
	protected void loadValues() {
		Empresa empresa;

		empresa = (Empresa) getSelectedEntity();

		((EditText) findField("codigo")).setText(empresa.getCodigo());
		((EditText) findField("razonsocial")).setText(empresa.getRazonSocial());
		((EditText) findField("nombrecomercial")).setText(empresa
				.getNombreComercial());
		((EditText) findField("cif")).setText(empresa.getCif());
		((EditText) findField("via")).setText(empresa.getVia());
		((EditText) findField("codigopostal")).setText(empresa
				.getCodigoPostal());
		((EditText) findField("poblacion")).setText(empresa.getPoblacion());
		((EditText) findField("provincia")).setText(empresa.getProvincia());
		((EditText) findField("telefono")).setText(empresa.getTelefono());
		((EditText) findField("fax")).setText(empresa.getFax());
		((EditText) findField("observacionesfactura")).setText(empresa
				.getObservacionesFactura());

		// The spinner is only positioned when an aplicacion is set. Otherwise it keeps its default
		// first row, which saveEntity will then assign.
		if (empresa.getAplicacion() != null) {
			((Spinner) findField("aplicacion")).setSelection(
					getAplicacionAdapter().getPosition(
							empresa.getAplicacion().getCodigo()), true);
		}
	}

	/**
	 * Obtiene el adaptador de la lista de aplicaciones
	 * 
	 * @return adaptador de la lista de aplicaciones del workspace
	 */
	protected ArrayAdapter<CharSequence> getAplicacionAdapter() {
		// The adapter is built once and cached. Aplicaciones added to the workspace afterwards are
		// not shown until the panel is recreated.
		if (apliacionesAdapter == null) {
			apliacionesAdapter = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_spinner_item,
					new ArrayList<CharSequence>());
			apliacionesAdapter
					.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			// The double cast reinterprets the List<Entity> as List<Aplicacion> without checking.
			// Each element is cast only when the loop reads it.
			for (Aplicacion aplicacion : (List<Aplicacion>) (List<?>) getAplicaciones()) {
				apliacionesAdapter.add(aplicacion.getCodigo());
			}
		}
		return apliacionesAdapter;
	}

	/**
	 * Obtiene la lista de aplicaciones
	 * 
	 * @return lista de aplicaciones del workspace ordenadas por codigo
	 */
	protected List<Entity> getAplicaciones() {
		// No filter, ordered by codigo. This ordering is what keeps spinner positions consistent
		// with list indexes.
		return getWorkspace().getEntities("aplicacion", null, "codigo");
	}

}
