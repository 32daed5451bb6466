/*
 * Shows a read-only list of UltimaVenta records from the "ultimaventa" mapping. The delete button
 * is made invisible, and both the edit and the view activity classes are null. Each row puts the
 * artículo code and description on one line, then quantity, price and date on the next.
 */
package com.norbelia.autoventa.ui.guia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.guia.UltimaVenta;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

public class UltimaVentaTablePanel extends EntityTablePanel {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ImageButton deleteButton = (ImageButton) findViewById(R.id.btnDelete);
    // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
    deleteButton.setVisibility(View.INVISIBLE);
  }

  @Override
  protected BaseAdapter configureAdapter() {
    return new UltimaVentaAdapter(this);
  }

  @Override
  protected Class<?> getEditEntityActivityClass() {
    return null;
  }

  @Override
  protected Class<?> getViewEntityActivityClass() {
    return null;
  }

  @Override
  protected EntityMapping getEntityMapping() {
    return getWorkspace().getMapping("ultimaventa");
  }

  protected class UltimaVentaAdapter extends EntitiesAdapter {

    public UltimaVentaAdapter(Context context) {
      super(context);
    }

    @Override
    protected EntityRow createEntityRow(Context context, Entity entity, int position) {
      return new UltimaVentaRow(context, entity, position);
    }
  }

  protected class UltimaVentaRow extends EntityRow {

    private TextView txtArticulo;
    private TextView txtFecha;
    private TextView txtCantidad;
    private TextView txtPrecio;

    public UltimaVentaRow(Context context, Entity entity, int position) {
      super(context, entity, position);
    }

    @Override
    protected void initialize(Entity entity, int position) {
      this.txtArticulo = this.createTextView("articulo");
      // The artículo takes the first line alone; quantity, price and date share the second line in
      // the order they are created.
      this.newLine();
      this.txtCantidad = this.createTextView("cantidad");
      this.txtPrecio = this.createTextView("precio");
      this.txtFecha = this.createTextView("fecha");
    }

    @Override
    public void setEntity(Entity entity) {
      super.setEntity(entity);
      UltimaVenta venta = (UltimaVenta) entity;
      // A sale with no artículo shows an empty first line rather than failing on the code lookup.
      this.txtArticulo.setText(venta.getArticulo() == null ? "" : venta.getArticulo().getCodigo() + " " + venta.getArticulo().getDescripcion());
      // Quantity and price go through the "##,###.##" pattern with "C:" and "P:" prefixes, and the
      // date is shown as dd/MM/yyyy in parentheses.
      this.txtCantidad.setText("C: " + StringFormater.format(venta.getCantidad(), "##,###.##"));
      this.txtPrecio.setText("P: " + StringFormater.format(venta.getPrecio(), "##,###.##"));
      this.txtFecha.setText("(" + StringFormater.format(venta.getFecha(), "dd/MM/yyyy") + ")");
    }
  }
}
