/*
 * Edits one Maquina record as a form screen built on EntityPanel. configureFields lays out the
 * widgets in screen order, loadValues copies the entity into them, saveEntity copies them back,
 * and store checks the required values and attaches the open liquidación before handing off to the
 * base save. Spinner and pick-list choices come from four adapters that are built on first use
 * from workspace queries and kept for the life of the screen. The tipo and marca spinner positions
 * are turned back into entities by indexing a fresh query, so that query's ordering and the
 * adapter's ordering must stay the same.
 */
package com.norbelia.autoventa.ui.guia;

import android.os.Bundle;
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
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.misc.Marca;
import com.norbelia.autoventa.persist.misc.TipoMaquina;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaquinaPanel extends EntityPanel {

  /**
   * Each adapter is built once by its getter and cached here, so workspace changes made after that
   * are not shown until a new instance of the screen builds them again.
   */
  private SimpleAdapter clientesAdapter = null;
  private ArrayAdapter<CharSequence> tipoMaquinaAdapter = null;
  private ArrayAdapter<CharSequence> marcaAdapter = null;
  private SimpleAdapter articulosAdapter = null;

  @Override
  protected void configureFields() {
    // Each name passed to a create call is also the key findField uses elsewhere in this class, so
    // renaming a field means renaming every use of it.
    LinearLayout root = (LinearLayout) findViewById(R.id.layoutEntityFields);
    root.setOrientation(LinearLayout.VERTICAL);
    root.addView(createPickListField("cliente", getClientesAdapter()));
    root.addView(createField("codigo"));
    root.addView(createSpinnerField("tipoMaquina", getTipoMaquinasAdapter()));
    root.addView(createSpinnerField("marca", getMarcasAdapter()));
    root.addView(createField("modelo"));
    root.addView(createField("numeroSerie"));
    root.addView(createField("numeroMaquina"));
    root.addView(createField("numeroContrato"));
    root.addView(createPickListField("articulo", getArticulosAdapter()));
    root.addView(createBooleanField("propia"));
    root.addView(createField("ultimaLectura"));
  }

  @Override
  protected Entity newEntity() {
    // When the screen is opened from a client, the "master" extra pre-fills the new machine's
    // client.
    Maquina maquina = (Maquina) super.newEntity();
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.getString("master") != null) {
      String masterData = extras.getString("master");
      if (masterData.startsWith("cliente")) {
        // The id is the text after the last '|', e.g. a master of "cliente|42" gives id 42; a
        // suffix that is not a number makes Integer.valueOf throw NumberFormatException.
        Integer id = Integer.valueOf(masterData.substring(masterData.lastIndexOf('|') + 1));
        Cliente cliente = (Cliente) getWorkspace().getEntity("cliente", id);
        // An id that the workspace does not resolve leaves the machine without a client instead of
        // failing.
        if (cliente != null) {
          maquina.setCliente(cliente);
        }
      }
    }
    return maquina;
  }

  @Override
  protected void setupFieldStatus() {
    // Runs after the base setup so that these disables override whatever the base enabled.
    super.setupFieldStatus();
    // Client and code are always disabled, so the client comes only from the master extra or from
    // the stored record.
    findField("cliente").setEnabled(false);
    findField("codigo").setEnabled(false);
    // The type can be picked only while the machine is new and is locked once it is being updated.
    if (isUpdate()) {
      findField("tipoMaquina").setEnabled(false);
    }
  }

  @Override
  public void store() throws PersistenceException {
    // Checks run in the order tipo, número de máquina, número de serie; the first missing value
    // throws, so nothing reaches super.store and the message names only that first gap.
    Maquina maquina = (Maquina) getSelectedEntity();
    if (maquina.getTipoMaquina() == null) {
      throw new PersistenceException("Falta introducir el tipo");
    }
    if (maquina.getNumeroMaquina().length() == 0) {
      throw new PersistenceException("Falta introducir el número de máquina");
    }
    if (maquina.getNumeroSerie().length() == 0) {
      throw new PersistenceException("Falta introducir el número de serie");
    }
    // forzamos estableciendo la liquidacion abierta actual si esta existe, si se desea una
    // liquidacion en concreto habria que crear una ventana de seleccion de liquidacion
    List<Entity> liquidaciones = getWorkspace().getEntities(
        "liquidacion",
        "cerrada=0",
        null);
    // With no open liquidación the machine keeps whatever it already had; the query passes no
    // order, so when several are open the workspace decides which one comes first.
    if (!liquidaciones.isEmpty()) {
      maquina.setLiquidacion((Liquidacion) liquidaciones.get(0));
    }
    // Called last so the checked entity already carries the liquidación when the base save
    // persists it.
    super.store();
  }

  @Override
  public void saveEntity() {
    // codigo is not read back because its field is always disabled; client and artículo are handed
    // over as the typed code text.
    Maquina maquina = (Maquina) getSelectedEntity();
    maquina.setModelo(((EditText)findField("modelo")).getText().toString());
    maquina.setNumeroSerie(((EditText)findField("numeroSerie")).getText().toString());
    maquina.setNumeroMaquina(((EditText)findField("numeroMaquina")).getText().toString());
    maquina.setNumeroContrato(((EditText)findField("numeroContrato")).getText().toString());
    maquina.setPropia(((CheckBox)findField("propia")).isChecked());
    maquina.setCliente(((AutoCompleteTextView)findField("cliente")).getText().toString());
    // The spinner item id is used as a list index, which only holds while getTipoMaquinas returns
    // the same rows in the same order as when the adapter was filled; an empty spinner gives none.
    Spinner tipos = (Spinner)findField("tipoMaquina");
    // For an ArrayAdapter the item id equals the position, e.g. picking the third entry gives id 2
    // and then get(2) on the list.
    int tipoListPos = new Long(tipos.getSelectedItemId()).intValue();
    maquina.setTipoMaquina(tipos.getSelectedItem() == null ? null : (TipoMaquina) getTipoMaquinas().get(tipoListPos));
    Spinner marcas = (Spinner)findField("marca");
    int marcaListPos = new Long(marcas.getSelectedItemId()).intValue();
    maquina.setMarca(marcas.getSelectedItem() == null ? null : (Marca) getMarcas().get(marcaListPos));
    maquina.setArticulo(((AutoCompleteTextView)findField("articulo")).getText().toString());
    String numero = ((EditText) findField("ultimaLectura")).getText().toString();
    maquina.setUltimaLectura(parseStringToInteger(numero));
  }

  @Override
  protected void loadValues() {
    // Pick-list fields get the code while the matching description view gets the name or
    // description, and both are blanked when no reference is set.
    Maquina maquina = (Maquina) getSelectedEntity();
    ((EditText) findField("codigo")).setText(maquina.getCodigo());
    ((EditText) findField("modelo")).setText(maquina.getModelo());
    ((EditText) findField("numeroSerie")).setText(maquina.getNumeroSerie());
    ((EditText) findField("numeroMaquina")).setText(maquina.getNumeroMaquina());
    ((EditText) findField("numeroContrato")).setText(maquina.getNumeroContrato());
    if (maquina.getCliente() != null) {
      ((AutoCompleteTextView) findField("cliente")).setText(maquina.getCliente().getCodigo());
      ((TextView) findField("cliente_description")).setText(maquina.getCliente().getRazonSocial());
    } else {
      ((AutoCompleteTextView) findField("cliente")).setText("");
      ((TextView) findField("cliente_description")).setText("");
    }
    // The spinner is matched by description text; getPosition returns the first equal entry, so
    // two types with the same description both select the first. Without a type the spinner is
    // left where it is.
    if (maquina.getTipoMaquina() != null) {
      Spinner tipoField = (Spinner) findField("tipoMaquina");
      tipoField.setSelection(getTipoMaquinasAdapter().getPosition(maquina.getTipoMaquina().getDescripcion()), true);
    }
    if (maquina.getMarca() != null) {
      Spinner marcaField = (Spinner) findField("marca");
      marcaField.setSelection(getMarcasAdapter().getPosition(maquina.getMarca().getDescripcion()), true);
    }
    ((CheckBox) findField("propia")).setChecked(maquina.getPropia());
    if (maquina.getArticulo() != null) {
      ((AutoCompleteTextView) findField("articulo")).setText(maquina.getArticulo().getCodigo());
      ((TextView) findField("articulo_description")).setText(maquina.getArticulo().getDescripcion());
    } else {
      ((AutoCompleteTextView) findField("articulo")).setText("");
      ((TextView) findField("articulo_description")).setText("");
    }
    ((EditText) findField("ultimaLectura")).setText(maquina.getUltimaLectura().toString());
  }

  /**
   * Row maps use the keys rowid and col_1 to col_3, bound in order to grid_item1 to grid_item4;
   * rowid carries the client code, the same text loadValues writes into the field.
   */
  protected SimpleAdapter getClientesAdapter() {
    if (clientesAdapter == null) {
      String[] dbColumns = {
          "rowid", "col_1", "col_2", "col_3"
      };
      int[] uiColumns = {
          R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4
      };
      List<Map<String, String>> data = new ArrayList<Map<String, String>>();
      for (Cliente cliente : (List<Cliente>) (List<?>) getClientes()) {
        Map<String,String> row = new HashMap<String,String>();
        row.put("rowid", cliente.getCodigo());
        row.put("col_1", cliente.getNombreComercial());
        row.put("col_2", cliente.getRazonSocial());
        row.put("col_3", cliente.getVia());
        data.add(row);
      }
      clientesAdapter = new SimpleAdapter(this, data, R.layout.picklist_cliente_row, dbColumns, uiColumns);
    }
    return clientesAdapter;
  }

  protected ArrayAdapter<CharSequence> getTipoMaquinasAdapter() {
    if (tipoMaquinaAdapter == null) {
      tipoMaquinaAdapter = new ArrayAdapter<CharSequence>(
          this,
          android.R.layout.simple_spinner_item,
          new ArrayList<CharSequence>());
      tipoMaquinaAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      // Descriptions are added in the order getTipoMaquinas returns them, which is what lets a
      // spinner position index back into that list.
      for (TipoMaquina tipoMaquina : (List<TipoMaquina>) (List<?>) getTipoMaquinas()) {
        tipoMaquinaAdapter.add(tipoMaquina.getDescripcion());
      }
    }
    return tipoMaquinaAdapter;
  }

  protected ArrayAdapter<CharSequence> getMarcasAdapter() {
    if (marcaAdapter == null) {
      marcaAdapter = new ArrayAdapter<CharSequence>(
          this,
          android.R.layout.simple_spinner_item,
          new ArrayList<CharSequence>());
      marcaAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      for (Marca marca : (List<Marca>) (List<?>) getMarcas()) {
        marcaAdapter.add(marca.getDescripcion());
      }
    }
    return marcaAdapter;
  }

  /**
   * Built the same way as the client list, with code, description, public description and price
   * text as the four columns.
   */
  protected SimpleAdapter getArticulosAdapter() {
    if (articulosAdapter == null) {
      String[] dbColumns = {
          "rowid", "col_1", "col_2", "col_3"
      };
      int[] uiColumns = {
          R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4
      };
      List<Map<String, String>> data = new ArrayList<Map<String, String>>();
      for (Articulo articulo : (List<Articulo>) (List<?>) getArticulos()) {
        Map<String,String> row = new HashMap<String,String>();
        row.put("rowid", articulo.getCodigo());
        row.put("col_1", articulo.getDescripcion());
        row.put("col_2", articulo.getDescripcionPublica());
        row.put("col_3", articulo.getPrecio().toString());
        data.add(row);
      }
      articulosAdapter = new SimpleAdapter(this, data, R.layout.picklist_articulo_row, dbColumns, uiColumns);
    }
    return articulosAdapter;
  }

  /**
   * Each of these getters runs a new workspace query on every call.
   */
  protected List<Entity> getArticulos() {
    return getWorkspace().getEntities("articulo", null, "codigo");
  }

  protected List<Entity> getClientes() {
    return getWorkspace().getEntities("cliente", null, "codigo");
  }

  protected List<Entity> getTipoMaquinas() {
    return getWorkspace().getEntities("tipomaquina", null, "descripcion");
  }

  /**
   * Ordered by descripcion, the same order the marca adapter was filled in, so saveEntity can
   * index this list by spinner position.
   */
  protected List<Entity> getMarcas() {
    return getWorkspace().getEntities("marca", null, "descripcion");
  }

  @Override
  protected EntityMapping getEntityMapping() {
    return getWorkspace().getMapping("maquina");
  }
}
