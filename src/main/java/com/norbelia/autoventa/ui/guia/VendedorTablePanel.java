/*
 * Lists Vendedor records under a header with codigo and nombre columns, and opens VendedorPanel
 * for both viewing and editing. The adapter builds one VendedorRow per entity, and each row shows
 * those same two values in the same order as the header.
 */
package com.norbelia.autoventa.ui.guia;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityTablePanel;

public class VendedorTablePanel extends EntityTablePanel {

  @Override
  protected BaseAdapter configureAdapter() {
    return new VendedoresAdapter(this);
  }

  @Override
  protected Class<?> getEditEntityActivityClass() {
    return VendedorPanel.class;
  }

  @Override
  protected Class<?> getViewEntityActivityClass() {
    return VendedorPanel.class;
  }

  @Override
  protected View createHeader() {
    return new VendedorHeader(this);
  }

  @Override
  protected EntityMapping getEntityMapping() {
    return getWorkspace().getMapping("vendedor");
  }

  protected class VendedoresAdapter extends EntitiesAdapter {

    public VendedoresAdapter(Context context) {
      super(context);
    }

    @Override
    protected EntityRow createEntityRow(Context context, Entity entity, int position) {
      return new VendedorRow(context, entity, position);
    }
  }

  protected class VendedorRow extends EntityRow {

    private TextView txtCodigo;
    private TextView txtNombre;

    public VendedorRow(Context context, Entity entity, int position) {
      super(context, entity, position);
    }

    @Override
    protected void initialize(Entity entity, int position) {
      this.txtCodigo = createTextView("codigo");
      this.txtNombre = createTextView("nombre");
    }

    @Override
    public void setEntity(Entity entity) {
      // The base update runs first, then the code and name are refreshed from the new entity.
      super.setEntity(entity);
      Vendedor vendedor = (Vendedor) entity;
      this.txtCodigo.setText(vendedor.getCodigo());
      this.txtNombre.setText(vendedor.getNombre());
    }
  }

  protected class VendedorHeader extends EntityHeader {

    public VendedorHeader(Context context) {
      super(context);
      // Columns are added in the same order the row creates its text views, so each label matches
      // the row's values.
      this.addColumn("codigo");
      this.addColumn("nombre");
    }
  }
}
