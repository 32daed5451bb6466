/*
 * Builds a portrait form Activity that edits one entity from the shared workspace as a column of
 * labelled fields, leaving field creation, loading and saving to subclasses. onCreate picks a
 * view, add or update status from the intent extras, creates or looks up the entity, calls
 * configureFields, loadValues and setupComponents in that order, then opens a workspace
 * transaction. The transaction belongs to this panel only when none was active and the panel is
 * not read-only. Field views live in one insertion-ordered map keyed by lowercase id, which drives
 * state saving, enabling and initial focus. The send button commits and the back key rolls back.
 */
package com.norbelia.autoventa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.norbelia.autoventa.AutoventaApplication;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.Workspace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pantalla sencilla para la entidad que básicamente contiene una serie de campos en columna.
 */
public abstract class EntityPanel extends Activity implements OnClickListener {

	/**
	 * Panel modes: view is read-only, add edits a new entity, update edits an existing one.
	 */
	protected final static int STATUS_VIEW = 0;
	protected final static int STATUS_ADD = 1;
	protected final static int STATUS_UPDATE = 2;
	
	/**
	 * Suffix appended to a pick-list field id to register its description label as a separate
	 * field.
	 */
	protected static final String ID_PLUS_DESCRIPTION = "_description";
	
	/**
	 * Pixels per character of a property's size when sizing inputs, and the base spacer height.
	 * The high value applies on high-resolution screens.
	 */
	protected static final int UNITS_FIELD = 10;
	protected static final int UNITS_FIELD_HIGH = 15;
	
	/**
	 * Formats shared by the parse and format helpers below; the date-only pattern is exactly 10
	 * characters long.
	 */
	protected static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("dd/MM/yyyy");
	protected static final SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
	/**
	 * True only when this panel started the workspace transaction, so only this panel commits or
	 * rolls it back; nested panels join the outer transaction.
	 */
	private boolean rootTransaction = false;
	
	/** 
	 * Entidad utilizada para editar los datos
	 */
	private Entity selectedEntity;
			
	/**
	 * Starts as the "entity" extra (-1 for a new entity, 0 for the first stored one) and is then
	 * replaced by the real id of the selected entity.
	 */
	private int idEntity;
	
	/** estado en el que se encuentra la entidad */
	private int status;
	
	/** indica si es solo lectura */
	private boolean readOnly;
	
	/** indica si se oculta la cabecera */
	private boolean ocultarCabecera;
	
	/** campos que se pueden editar */
	private Map<String,View> fields;
	
	/**
	 * The steps run in a fixed order: the layout must exist before title and field lookups, the
	 * entity before configureFields, and the fields before loadValues and restoreValues.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The extras bundle is read here without a null check, so callers must always pass it.
		this.idEntity = getIntent().getExtras().getInt("entity");
		
		fields = new LinkedHashMap<String,View>();
		
		this.readOnly = getIntent().getExtras().getBoolean("readOnly");
	
		// Embedded panels, flagged by "ocultarCabecera", use the layout without header and send
		// button; the assignment also keeps the flag for setupComponents.
		if (this.ocultarCabecera = getIntent().getExtras().getBoolean("ocultarCabecera")) {
			this.setContentView(R.layout.simpleentitypanel);
		} else {
			this.setContentView(R.layout.entitypanel);
			((TextView)findViewById(R.id.txtEntityPanelTitle)).setText(getEntityMapping().getName());
			((Button)findViewById(R.id.buttonEnviar)).setOnClickListener(this);
		}
		
		// Both layouts must contain this subtitle view; with no "subtitle" extra it stays
		// invisible but still takes its space.
		TextView titleSimpleEntityPanel = (TextView)findViewById(R.id.titleSimpleEntityPanel);
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("subtitle") != null) {
			titleSimpleEntityPanel.setText(getIntent().getExtras().getString("subtitle"));
			titleSimpleEntityPanel.setTextSize(14);
			if (highResolution()) 
				titleSimpleEntityPanel.setTextSize(22);
		} else {
			titleSimpleEntityPanel.setVisibility(View.INVISIBLE);
		}
		
		// Example: readOnly false and entity -1 gives STATUS_ADD; readOnly false and entity 42
		// gives STATUS_UPDATE; readOnly true always gives STATUS_VIEW.
		this.status = this.readOnly ? STATUS_VIEW : 
			(this.idEntity == -1 ? STATUS_ADD : STATUS_UPDATE);
		
		setStatus(this.status);
			
		// crea la entidad o la busca en el workspace
		this.setSelectedEntity(this.idEntity == -1 ? newEntity() : getSelectedEntity(this.idEntity));
		
		// After a new entity is created, idEntity holds the id the workspace assigned instead of
		// -1.
		this.idEntity = getSelectedEntity().getId();
		
		this.configureFields();
		
		this.loadValues();
		// Runs after loadValues so values saved before a rotation overwrite the freshly loaded
		// entity values.
		this.restoreValues(savedInstanceState);
		
		this.setupComponents();
				
		// inicia la transacción
		this.rootTransaction = !getWorkspace().isTransactionActive() && !isView();
		// A read-only panel never opens a transaction, and a panel opened while one is active
		// works inside it.
		if (rootTransaction) {
			getWorkspace().beginTransaction();
		}
	}
	
	/**
	 * Guarda los datos cuando se rota la pantalla
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("estado_modelo", this.status);
		// Keys are lowercase because addField lowercases them, and each value goes under "field_"
		// plus the key. Pick-list inputs, being AutoCompleteTextView and so EditText, are stored
		// as text by the first branch. Plain TextView entries such as pick-list descriptions match
		// no branch and are not saved.
		for (String idField : fields.keySet()) {
			View field = this.findField(idField);
			if (EditText.class.isAssignableFrom(field.getClass())) {
				outState.putString("field_"+idField, ((EditText)field).getText().toString());
			} else if (CheckBox.class.isAssignableFrom(field.getClass())) {
				outState.putBoolean("field_"+idField, ((CheckBox)field).isChecked());
			} else if (Spinner.class.isAssignableFrom(field.getClass())) {
				outState.putInt("field_"+idField, ((Spinner)field).getSelectedItemPosition());
			} else if (AutoCompleteTextView.class.isAssignableFrom(field.getClass())) {
				outState.putString("field_"+idField, ((AutoCompleteTextView)field).getText().toString());
			} 
		}
	}
	
	/**
	 * Cuando se rota la pantalla se recuperan los datos de los campos
	 */
	private void restoreValues(Bundle savedInstanceState) {
		// On first creation the bundle is null and nothing happens; otherwise the restored widget
		// values are pushed into the entity and the form is reloaded from it.
		if (savedInstanceState != null) {
			for (String fname : savedInstanceState.keySet()) {
				if (fname.equals("estado_modelo")) {
					this.status = savedInstanceState.getInt("estado_modelo");
				} else if (fname.startsWith("field_")) {
					// Keys with no matching field are skipped, for example when a subclass builds
					// a different set of fields.
					View field = this.findField(fname.substring("field_".length()));
					if (field == null)
						continue;
					Log.i("rv", "Id "+fname);
					if (EditText.class.isAssignableFrom(field.getClass())) {
						((EditText)field).setText(savedInstanceState.get(fname).toString());
					} else if (CheckBox.class.isAssignableFrom(field.getClass())) {
						((CheckBox)field).setChecked((Boolean)savedInstanceState.get(fname));
					} else if (Spinner.class.isAssignableFrom(field.getClass())) {
						((Spinner)field).setSelection(Integer.valueOf(savedInstanceState.get(fname).toString()));
					} else if (AutoCompleteTextView.class.isAssignableFrom(field.getClass())) {
						((AutoCompleteTextView)field).setText(savedInstanceState.get(fname).toString());
					}
				}
			}
			// Rotation keeps the edits: values go widget to entity through saveEntity, then back
			// through loadValues, and setupComponents reapplies enabling for the restored status.
			this.saveEntity();
			this.loadValues();
			this.setupComponents();
		}
	}
			
	/**
	 * Guarda la información del formulario en la entidad
	 */
	public abstract void saveEntity();

	/**
	 * Llena los valores de la entidad en los componentes 
	 */
	protected abstract void loadValues();
	
	protected abstract EntityMapping getEntityMapping();
	
	/**
	 * Crea y configura los campos de la entidad.
	 */
	protected abstract void configureFields();

	/**
	 * In view mode the send button only closes the panel. Otherwise the form is copied into the
	 * entity and stored, and the transaction is committed only when this panel owns it.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonEnviar) {
			if (!this.isView())
				try {
					this.saveEntity();
					this.store();
					if (rootTransaction) {
						getWorkspace().commit();
					}
					// Embedded panels stay open after a successful save, because their host
					// Activity owns the screen.
					if (!getIntent().getExtras().getBoolean("ocultarCabecera")) {
						this.finish();
					}
				} catch (PersistenceException e) {
					// On a persistence error the message is shown and the panel stays open with
					// the transaction still active, so the user can correct and resend.
					mostrarMensaje(e.getMessage());
				}
			else
				this.finish();
		}
	}
	
	public void store() throws PersistenceException {
		getWorkspace().store(this.getEntityMapping(), this.getSelectedEntity());
	}
	
	/**
	 * Does nothing when this panel did not start the transaction or when it has already ended,
	 * which makes repeated calls harmless.
	 */
	protected void rollback() {
		if (rootTransaction && getWorkspace().isTransactionActive()) {
			getWorkspace().rollback();
		}
	}
	
	/**
	 * Back first closes the overlay div if shown; an embedded panel passes Back to its parent.
	 * Only a top-level panel rolls back and closes.
	 */
	@Override
	public void onBackPressed() {
		if (isDivVisible())
			setDivVisible(false);
		else if (getParent()!=null && getIntent().getExtras()!=null && 
				getIntent().getExtras().getBoolean("ocultarCabecera")) {
			getParent().onBackPressed();
		} else {
			rollback();
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is handled both here and in onBackPressed, which rolls back only where Back closes
	    // this panel: not while the overlay div shows nor in an embedded panel. rollback checks
	    // isTransactionActive, so running it twice does nothing the second time.
	    if (keyCode == KeyEvent.KEYCODE_BACK && !isDivVisible() && getParent() == null) { 
	    	rollback();
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected Entity getSelectedEntity() {
		return selectedEntity;
	}

	protected void setSelectedEntity(Entity selectedEntity) {
		this.selectedEntity = selectedEntity;
	}
	
	protected void setStatus(int status) {
		this.status = status; 
	}
	
	protected boolean isView() {
		return this.status == STATUS_VIEW;
	}
	
	protected boolean isUpdate() {
		return this.status == STATUS_UPDATE;
	}
	
	protected boolean isAdd() {
		return this.status == STATUS_ADD;
	}
	
	/**
	 * Crea una entidad en el workspace y realiza el binding del panel con
	 * la nueva entidad.
	 * 
	 * @return La entidad creada en el workspace.
	 */
	protected Entity newEntity() {
		// The new entity is registered in the workspace under the mapping's entity name before the
		// panel binds to it.
		Entity newEntity = getWorkspace().newEntity(getEntityMapping().getEntityName());
		this.idEntity = newEntity.getId();
		getWorkspace().setEntity(this.getEntityMapping().getEntityName(), newEntity);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			extras.getString("master");
		}
		
		return newEntity;
	}
	
	/**
	 * Busca una entidad en el workspace.
	 * @param idEntity id de la entidad; 0 toma la primera, -1 ninguna
	 */
	private Entity getSelectedEntity(int idEntity) {
		Entity entity = null;
		// With 0 the first entity returned by an unfiltered query is used; with -1 the result is
		// null; any other value is a lookup by id.
		if (idEntity == 0) {
			entity = this.getWorkspace().getEntities(getEntityMapping().getEntityName(), null, null).get(0);
		} else {
			if (idEntity != -1) {
				entity = getWorkspace().getEntity(this.getEntityMapping().getEntityName(), idEntity);
			}
		}
		return entity;
	}
	
	/**
	 * Retorna una referencia al workspace en donde se encuentran todos los datos.
	 * 
	 * @return Workspace.
	 */
	protected Workspace getWorkspace() {
		return Main.getWorkspace();
	}
	
	protected LinearLayout createBasicField(String fieldName) {
		return createBasicField(fieldName, LinearLayout.VERTICAL);
	}
	
	/**
	 * Vertical fields stack a 10 px spacer, the label and a 5 px spacer (UNITS_FIELD/2).
	 * Horizontal fields put the label beside the input, each with weight 25 and width 0, so they
	 * split the row equally.
	 */
	protected LinearLayout createBasicField(String fieldName, int orientation) {
		LinearLayout layoutField = new LinearLayout(this);
		layoutField.setOrientation(orientation);
		if (orientation == LinearLayout.VERTICAL) {
			View aux = new View(this);
			aux.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UNITS_FIELD));
			layoutField.addView(aux);
		}
		TextView fieldLabel = new TextView(this);
		fieldLabel.setText(fieldName);
		fieldLabel.setBackgroundColor(Color.BLACK);
		fieldLabel.setTextColor(Color.WHITE);
		if (highResolution())
			fieldLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		if (orientation == LinearLayout.VERTICAL) {
			layoutField.addView(fieldLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			layoutField.addView(fieldLabel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 25));
		}
		if (orientation == LinearLayout.VERTICAL) {
			View aux = new View(this);
			aux.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UNITS_FIELD/2));
			layoutField.addView(aux);
		}
		return layoutField;
	}
	
	/**
	 * A 5 px high gray bar that fills the parent's width.
	 */
	protected View createSeparator() {
		View aux = new View(this);
		aux.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UNITS_FIELD/2));
		aux.setBackgroundColor(Color.parseColor("#B3B3B3"));
		return aux;
	}
		
	protected LinearLayout createField(String fieldName) {
		return createField(fieldName, LinearLayout.VERTICAL);
	}
	
	protected LinearLayout createField(String fieldName, int orientation) {
		return createField(fieldName, orientation, false);
	}
	
	/**
	 * The tag keeps fieldName as given, and setupComponents uses it to look up the property.
	 * Example: size 8 gives a minimum width of 80 px, or 120 px on high-resolution screens.
	 */
	protected LinearLayout createField(final String fieldName, int orientation, boolean onBlurUpdate) {
		Property p = getEntityMapping().getProperty(fieldName);
		LinearLayout layoutField = createBasicField(p.getFieldName(), orientation);
		
		EditText editField = new EditText(this);
		editField.setMinWidth(p.getSize()*UNITS_FIELD);
		if (highResolution()) {
			editField.setHeight(40);
			editField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			editField.setMinWidth(p.getSize()*UNITS_FIELD_HIGH);
		}
		editField.setSelectAllOnFocus(true);
		if (p.getDataType().equals(String.class)) {
			editField.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (p.getDataType().equals(StringBuffer.class)) {
			editField.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (p.getDataType().equals(Integer.class)) {
			editField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			editField.setGravity(Gravity.RIGHT);
		} else if (p.getDataType().equals(Double.class)) {
			editField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			editField.setGravity(Gravity.RIGHT);
		} else if (p.getDataType().equals(Date.class)) {
			// A date longer than 10 characters, such as a date with time, gets TYPE_NULL so no
			// keyboard opens; a plain date gets the date keyboard.
			if (p.getSize() > 10) {
				editField.setInputType(InputType.TYPE_NULL);				
			} else {
				editField.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
			}
		}
		// With onBlurUpdate the entity is updated on every focus change, gaining as well as
		// losing.
		if (onBlurUpdate)
			editField.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					saveEntity();
				}
			});
		// The property size also caps the number of characters that can be typed.
		editField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(p.getSize())});
		editField.setTag(fieldName);
		if (orientation == LinearLayout.VERTICAL) {
			layoutField.addView(editField, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			layoutField.addView(editField, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 25));
		}
		// White marks an editable field: persistent, and not the key while updating. Others are
		// light gray, matching what setupComponents disables.
		if (p.isPersistent() && (!p.isPublicKey() || !this.isUpdate())) {
			editField.setBackgroundColor(Color.WHITE);
		} else {
			editField.setBackgroundColor(Color.LTGRAY);
		}
		editField.setPadding(5, 5, 5, 5);
		editField.setTextColor(Color.BLACK);
		this.addField(fieldName, editField);
		return layoutField;
	}
	
	protected LinearLayout createBooleanField(String fieldName) {
		Property p = getEntityMapping().getProperty(fieldName);
		LinearLayout layoutField = createBasicField(p.getFieldName());
		CheckBox checkField = new CheckBox(this);
		if (highResolution()) {
			checkField.setHeight(40);
		} else {
			checkField.setMaxHeight(30);
		}
		// The checkbox is drawn at twice its size with a white tint, since the labels use a black
		// background.
		checkField.setScaleX(2f);
		checkField.setScaleY(2f);
		ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"));
		checkField.setButtonTintList(colorStateList);
		layoutField.addView(checkField, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		checkField.setTag(fieldName);
		this.addField(fieldName, checkField);
		return layoutField;
	}
	
	protected LinearLayout createSpinnerField(String fieldName, ArrayAdapter<?> items) {
		Property p = getEntityMapping().getProperty(fieldName);
		LinearLayout layoutField = createBasicField(p.getFieldName());
		Spinner listField = new Spinner(this);
		listField.setAdapter(items);
		layoutField.addView(listField, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		listField.setTag(fieldName);
		listField.setMinimumHeight(30);
		this.addField(fieldName, listField);
		return layoutField;
	}
	
	protected LinearLayout createPickListField(String fieldName, SimpleAdapter values) {
		return this.createPickListField(fieldName, values, 5);
	}
	
	protected LinearLayout createPickListField(String fieldName,
			SimpleAdapter values, int threshold) {
		// Suggestions appear once the typed text reaches threshold characters (5 by default). The
		// adapter rows must be string maps holding the code under "rowid" and the description
		// under "col_1".
		Property p = getEntityMapping().getProperty(fieldName);
		LinearLayout layout = createBasicField(p.getFieldName());
		// fila horizontal con el código y su descripción
		LinearLayout layoutField = new LinearLayout(this);
		layoutField.setOrientation(LinearLayout.HORIZONTAL); 
		
		final TextView txtDescripcion = new TextView(this);
		txtDescripcion.setPadding(5, 0, 0, 0);
		
		final AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(this);
		autoCompleteTextView.setMaxLines(1);
		autoCompleteTextView.setSingleLine();		
		autoCompleteTextView.setThreshold(threshold);
		autoCompleteTextView.setAdapter(values);
		autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// The drop-down spans the screen width less 10 px, so long descriptions remain readable.
		autoCompleteTextView.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth()-10);
		autoCompleteTextView.setMinWidth(p.getSize()*UNITS_FIELD);
		autoCompleteTextView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> rowSel = (HashMap<String, String>)parent.getItemAtPosition(position);
				autoCompleteTextView.setText(rowSel.get("rowid"));
				txtDescripcion.setText(rowSel.get("col_1"));
			}
		});
		// Leaving the field saves, reloads and reapplies setupComponents, so a chosen code updates
		// the dependent values. Gaining it does nothing, as setupComponents would move focus back
		// to the first enabled field.
		autoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					saveEntity();
					loadValues();
					setupComponents();
				}
			}
		});
		// The tag is lowercased here, unlike createField; getProperty then receives the lowercase
		// name in setupComponents.
		autoCompleteTextView.setTag(fieldName.toLowerCase());
		layoutField.addView(autoCompleteTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutField.addView(txtDescripcion, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		layout.addView(layoutField, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
		addField(fieldName, autoCompleteTextView);
		// The description label is registered without a tag, so setupComponents only disables it
		// in view mode and leaves it otherwise unchanged.
		addField(fieldName + ID_PLUS_DESCRIPTION, txtDescripcion);
		
		return layout;
	}
	
	/**
	 * Lookups ignore case, because addField stores every id in lowercase.
	 */
	protected View findField(String id) {
		return fields.get(id.toLowerCase());
	}
	
	protected void addField(String id, View field) {
		this.fields.put(id.toLowerCase(), field);
	}
	
	/**
	 * Hook for subclasses, run after the default enabling rules and before focus is assigned, so
	 * it can enable or disable extra fields.
	 */
	protected void setupFieldStatus() {
	}
	
	/**
	 * Applies the status to header, button and fields, and may run several times: from onCreate,
	 * after restoring and after leaving a pick-list.
	 */
	protected void setupComponents() {
		if (!this.ocultarCabecera) {
			if (this.isAdd()) {
				((ImageView)findViewById(R.id.iconEntityPanel)).setImageResource(R.drawable.edit_add1);
			} else if (this.isUpdate()) {
				((ImageView)findViewById(R.id.iconEntityPanel)).setImageResource(R.drawable.edit);
			} else if (this.isView()) {
				((ImageView)findViewById(R.id.iconEntityPanel)).setImageResource(R.drawable.viewmag);
			}
			
			if (this.isView())
				((Button)findViewById(R.id.buttonEnviar)).setVisibility(View.INVISIBLE);
		}
				
		// In add mode no field is re-enabled here; fields keep their current state unless their
		// property is not persistent.
		for (View field : fields.values()) {
			if (this.isView())
				field.setEnabled(false);
			else {
				// Views without a tag or with no matching property keep their current enabled
				// state.
				if (field.getTag() != null) {
					Property p = getEntityMapping().getProperty(field.getTag().toString());
					if (p != null) {
						if (!p.isPersistent()) {
							field.setEnabled(false);
						} else if (this.isUpdate()) {
							// In update mode the key property cannot be changed, while the other
							// persistent fields are enabled.
							field.setEnabled(!p.isPublicKey());
						}
					}
				}
			}
		}
		
		// Runs before the focus loop, so any field a subclass disables is also skipped for focus.
		this.setupFieldStatus();
		
		boolean fociseada = false;
		// Focusability follows enabled state. The first enabled field in insertion order takes
		// focus and the soft keyboard is shown for it.
		for (final View field : fields.values()) {
			field.setFocusable(field.isEnabled());
			field.setFocusableInTouchMode(field.isEnabled());
			if (!fociseada && field.isEnabled()) {
				// le da el foco al primer campo para que se muestre el teclado solo
				field.requestFocus();
				// muestra el teclado 
				WindowCompat
						.getInsetsController(this.getWindow(), field)
						.show(WindowInsetsCompat.Type.ime());
				fociseada = true;
			}
		}
	}
		
	protected void mostrarMensaje(String mensaje) {
		Main.mostrarMensaje(this, mensaje);
	}
	
	protected Date parseStringToDate(String fecha) {
		return parseStringToDate(fecha, FORMAT_DATE);
	}

	protected Date parseStringToDateTime(String fecha) {
		return parseStringToDate(fecha, FORMAT_DATE_TIME);
	}

	/**
	 * On failure the error is shown and null is returned, so callers must handle a null date.
	 */
	private Date parseStringToDate(String fecha, SimpleDateFormat format) {
		Date dateParsed = null;
		try {
			dateParsed = format.parse(fecha);
		} catch (ParseException e) {
			this.mostrarMensaje("Error al parsear la fecha "+e.getLocalizedMessage());
		}
		return dateParsed;
	}
	
	/**
	 * Any text that is not an integer, such as "" or "12a", yields 0 instead of an error.
	 */
	protected Integer parseStringToInteger(String value) {
		Integer v = 0;
		try {
			v = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			// no ingresó un número
		}
		return v;
	}
	
	
	/**
	 * Double.valueOf accepts a dot as the decimal separator, so "1.5" gives 1.5; text it rejects,
	 * such as "1,5", gives 0.
	 */
	protected Double parseStringToDouble(String value) {
		Double v = 0d;
		try {
			v = Double.valueOf(value);
		} catch (NumberFormatException e) {
			// no ingresó un número
		}
		return v;
	}
	
	protected String parseDateToString(Date fecha) {
		return FORMAT_DATE.format(fecha);
	}
	
	protected String parseDateTimeToString(Date fecha) {
		return FORMAT_DATE_TIME.format(fecha);
	}
		
	protected boolean highResolution() {
		return ((AutoventaApplication)getApplicationContext()).highResolution();
	}
	
	protected boolean isDivVisible() {
		return findViewById(R.id.layoutDiv).getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Swaps the form for the overlay div. The keyboard is hidden first, while a form field still
	 * holds focus.
	 */
	protected void setDivVisible(boolean visible) {
		if (visible) {
			this.hideKeyboard();
			findViewById(R.id.titleSimpleEntityPanel).setVisibility(View.GONE);
			findViewById(R.id.scroll).setVisibility(View.GONE);
			findViewById(R.id.layoutEntityFields).setVisibility(View.GONE);
			findViewById(R.id.layoutDiv).setVisibility(View.VISIBLE);
		} else {			
			findViewById(R.id.titleSimpleEntityPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.scroll).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutEntityFields).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutDiv).setVisibility(View.GONE);
		}
	}
	
	protected LinearLayout getLayoutDiv() {
		return (LinearLayout)findViewById(R.id.layoutDiv); 
	}
	
	/**
	 * Does nothing when no view has focus, since the window token comes from the focused view.
	 */
	protected void hideKeyboard() {
		if (this.getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) 
			getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
}
