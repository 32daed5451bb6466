/*
 * Edits one Vendedor record: configureFields builds the form, loadValues fills it from the entity,
 * and saveEntity writes every field back, taking the empresa from a spinner. The spinner adapter
 * is filled once from the empresas ordered by razón social. Loading finds the spinner entry by its
 * razón social text, while saving turns the selected position back into an Empresa by indexing a
 * fresh query, so both depend on that ordering.
 */
package com.norbelia.autoventa.ui.guia;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.List;

public class VendedorPanel extends EntityPanel {

  /**
   * Cached by getEmpresaAdapter after the first build, so it is filled only once per screen.
   */
  private ArrayAdapter<CharSequence> empresasAdapter = null;

  @Override
  protected void configureFields() {
    LinearLayout root = (LinearLayout) findViewById(R.id.layoutEntityFields);
    root.setOrientation(LinearLayout.VERTICAL);
    root.addView(createField("codigo"));
    root.addView(createField("nombre"));
    root.addView(createField("email"));
    root.addView(createField("serie"));
    root.addView(createField("numerofactura"));
    root.addView(createField("ultimoCliente"));
    root.addView(createSpinnerField("empresa", getEmpresaAdapter()));
  }

  @Override
  public void saveEntity() {
    Vendedor vendedor = (Vendedor) getSelectedEntity();
    vendedor.setCodigo(((EditText) findField("codigo")).getText().toString());
    vendedor.setNombre(((EditText) findField("nombre")).getText().toString());
    vendedor.setEmail(((EditText) findField("email")).getText().toString());
    vendedor.setSerie(((EditText) findField("serie")).getText().toString());
    String numero = ((EditText) findField("numerofactura")).getText().toString();
    // The invoice number text goes through the base parseStringToInteger helper before it is
    // stored.
    vendedor.setNumeroFactura(parseStringToInteger(numero));
    vendedor.setUltimoCliente(((EditText) findField("ultimoCliente")).getText().toString());
    // ArrayAdapter item ids are positions, so selecting the first empresa gives 0 and get(0) on
    // the list ordered by razonsocial.
    int empresaPos = new Long(((Spinner)findField("empresa")).getSelectedItemId()).intValue();
    vendedor.setEmpresa((Empresa) getEmpresas().get(empresaPos));

  }

  @Override
  protected void loadValues() {
    Vendedor vendedor = (Vendedor) getSelectedEntity();
    ((EditText) findField("codigo")).setText(vendedor.getCodigo());
    ((EditText) findField("nombre")).setText(vendedor.getNombre());
    ((EditText) findField("email")).setText(vendedor.getEmail());
    ((EditText) findField("serie")).setText(vendedor.getSerie());
    ((EditText) findField("numerofactura")).setText(vendedor.getNumeroFactura().toString());
    ((EditText) findField("ultimoCliente")).setText(vendedor.getUltimoCliente());
    if (vendedor.getEmpresa() != null) {
      Spinner empresaField = (Spinner) findField("empresa");
      // getPosition finds the first entry equal to the razón social, so two empresas with the same
      // razón social both select the first.
      empresaField.setSelection(getEmpresaAdapter().getPosition(vendedor.getEmpresa().getRazonSocial()), true);
    }
  }

  protected ArrayAdapter<CharSequence> getEmpresaAdapter() {
    if (this.empresasAdapter == null) {
      // Filled in a local and assigned to the field only afterwards, so the field never holds a
      // partly filled adapter.
      ArrayAdapter<CharSequence> empresasAdapter = new ArrayAdapter<CharSequence>(
          this,
          android.R.layout.simple_spinner_item,
          new ArrayList<CharSequence>());
      empresasAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      for (Empresa empresa : (List<Empresa>) (List<?>) getEmpresas()) {
        empresasAdapter.add(empresa.getRazonSocial());
      }
      this.empresasAdapter = empresasAdapter;
    }
    return this.empresasAdapter;
  }

  protected List<Entity> getEmpresas() {
    // The razonsocial order must match the adapter's, because saveEntity indexes this list by
    // spinner position.
    return getWorkspace().getEntities("empresa", null, "razonsocial");
  }

  @Override
  protected EntityMapping getEntityMapping() {
    return getWorkspace().getMapping("vendedor");
  }
}
