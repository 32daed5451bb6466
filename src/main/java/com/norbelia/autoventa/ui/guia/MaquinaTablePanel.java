/*
 * Lists Maquina records and opens MaquinaPanel both to view and to edit one. The delete button is
 * hidden, and the add-multiple button launches another instance of this list for a result; when
 * that returns RESULT_OK, a new machine is started. Each row shows a bold code and the type, an
 * optional client line, then bold make, model and last reading. The client line is left out when
 * the list was opened with a "master" extra that starts with "cliente".
 */
package com.norbelia.autoventa.ui.guia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Map;

public class MaquinaTablePanel extends EntityTablePanel {

  /**
   * Request code that ties the add-multiple launch in onClick to its handling in onActivityResult.
   */
  private static final int ADD_MULTIPLE = 25;

  public static final String NO_LOTE = "-";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ImageButton deleteButton = (ImageButton) findViewById(R.id.btnDelete);
    ocultarBoton(deleteButton);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btnAddMultiple) {
      Intent i = new Intent();
      i.setClass(this, MaquinaTablePanel.class);
      startActivityForResult(i, ADD_MULTIPLE);
    } else {
      super.onClick(v);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Base handling runs first for every result; only a successful return of the add-multiple
    // request starts a new entity.
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == ADD_MULTIPLE && resultCode == RESULT_OK) {
      newEntityIntent();
    }
  }

  @Override
  protected BaseAdapter configureAdapter() {
    return new MaquinaAdapter(this);
  }

  @Override
  protected Class<?> getEditEntityActivityClass() {
    return MaquinaPanel.class;
  }

  @Override
  protected Class<?> getViewEntityActivityClass() {
    return MaquinaPanel.class;
  }

  @Override
  protected Map<String, ?> getExtras() {
    return null;
  }

  @Override
  protected EntityMapping getEntityMapping() {
    return getWorkspace().getMapping("maquina");
  }

  @Override
  protected String getDefaultOrder() {
    return "codigo";
  }

  /**
   * True only when a "master" extra exists and starts with "cliente"; rows use it to skip the
   * client line.
   */
  protected boolean isClienteDetail() {
    Bundle extras = getIntent().getExtras();
    return (extras != null) &&
        (extras.getString("master") != null) &&
        (extras.getString("master").startsWith("cliente"));
  }

  protected class MaquinaAdapter extends EntitiesAdapter {

    public MaquinaAdapter(Context context) {
      super(context);
    }

    @Override
    protected EntityRow createEntityRow(Context context, Entity entity, int position) {
      return new MaquinaRow(context, entity, position);
    }
  }

  protected class MaquinaRow extends EntityRow {

    private TextView txtCodigo;
    private TextView txtTipoMaquina;
    private TextView txtMarca;
    private TextView txtModelo;
    private TextView txtCliente;
    private TextView txtUltimaLectura;

    public MaquinaRow(Context context, Entity entity, int position) {
      super(context, entity, position);
    }

    @Override
    protected void initialize(Entity entity, int position) {
      // The row layout is fixed here from the entity the row is built with: txtCliente is created
      // only when that entity has a client and the list is not a client detail.
      Cliente cliente = ((Maquina) entity).getCliente();
      this.txtCodigo = createTextView("codigo");
      this.txtCodigo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      this.txtTipoMaquina = createTextView("tipoMaquina");
      if ((cliente != null) && !isClienteDetail()) {
        this.newLine();
        this.txtCliente = createTextView("cliente");
      }
      this.newLine();
      this.txtMarca = this.createTextView("marca");
      this.txtMarca.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      this.txtModelo = this.createTextView("modelo");
      this.txtModelo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      this.txtUltimaLectura = this.createTextView("ultimaLectura");
      this.txtUltimaLectura.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void setEntity(Entity entity) {
      super.setEntity(entity);
      Maquina maquina = (Maquina) entity;
      Cliente cliente = maquina.getCliente();
      // An empty code is shown as the "<<< NUEVA >>>" placeholder instead of a blank heading.
      this.txtCodigo.setText(maquina.getCodigo().length() > 0 ? maquina.getCodigo() : "<<< NUEVA >>>");
      this.txtTipoMaquina.setText(maquina.getTipoMaquina() != null ? maquina.getTipoMaquina().getDescripcion() : "");
      // Uses the same test as initialize, so client text is written only under the condition that
      // creates txtCliente.
      if ((cliente != null) && !isClienteDetail()) {
        this.txtCliente.setText(cliente.getCodigo() + " " + cliente.getRazonSocial());
      }
      this.txtMarca.setText(maquina.getMarca() != null ? maquina.getMarca().getDescripcion() : "");
      this.txtModelo.setText(maquina.getModelo());
      this.txtUltimaLectura.setText("Lectura : " + StringFormater.format(maquina.getUltimaLectura(), "###,###,###"));
    }
  }
}
