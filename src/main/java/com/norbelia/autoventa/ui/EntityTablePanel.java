/*
 * Lists the entities of one mapping from the workspace in a ListView, with a selection checkbox on
 * each row, a search that becomes a where-style filter, and buttons to create, delete and open
 * entities. onCreate reads the intent extras that pick the layout, the base filter and read-only
 * mode, and onStart wires the header and the item click listeners. onResume builds the subclass
 * adapter, whose count, items and rows each call getEntities, so every call queries the workspace
 * with the combined filter and order. The selected entity ids live in entitiesSelected, which rows
 * fill and the delete dialog consumes inside a transaction.
 */
package com.norbelia.autoventa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.autoventa.AutoventaApplication;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the adapter, the entity mapping and the activity classes used to view and edit
 * one entity; the other hooks have defaults.
 */
public abstract class EntityTablePanel extends Activity implements View.OnClickListener {
	/**
	 * Row and checkbox sizes in pixels: 160 when highResolution() is true, otherwise 110.
	 */
	protected static final int FIELD_HEIGHT=110;
	protected static final int FIELD_HEIGHT_HIGHT=160;
	/**
	 * Multiplied by a property's size to get a column's minimum width, e.g. size 12 gives 96
	 * pixels.
	 */
	protected static final int UNITS_FIELD=8;
	
	private static final String LIST_STATE="listState";
	/**
	 * Holds the list's scroll state from onRestoreInstanceState until onResume applies it to the
	 * new adapter.
	 */
	private Parcelable listState=null;

	/**
	 * baseFilter comes from the "filter" intent extra and is kept for the activity's life; filter
	 * comes from searches and replaces the previous one.
	 */
	private String baseFilter=null;
	private String filter=null;
	private String order=null;

	private boolean readOnly=false;
	
	private BaseAdapter adapter;
	
	/**
	 * Holds entity ids, not row positions; stays null until the first checkbox is ticked.
	 */
	private List<Integer> entitiesSelected=null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The "ocultarCabecera" extra selects the layout without the title, so the title view is
		// only looked up in the full layout.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("ocultarCabecera")) {
			setContentView(R.layout.simpleentitytablepanel);
		} else {		
			setContentView(R.layout.entitytablepanel);
			TextView title=(TextView) findViewById(R.id.txtEntityTablePanelTitle);
			title.setText(getEntityMapping().getPlural());
		}			
			
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().getString("filter")!=null)
				baseFilter=getIntent().getExtras().getString("filter");
			readOnly=getIntent().getExtras().getBoolean("readOnly");
		}
		
		ImageButton btnSearch=(ImageButton) findViewById(R.id.btnSearch);
		ImageButton btnNew=(ImageButton) findViewById(R.id.btnNew);
		ImageButton btnDelete=(ImageButton) findViewById(R.id.btnDelete);
		ImageButton btnAddMultpile=(ImageButton) findViewById(R.id.btnAddMultiple);
		ImageButton btnMenu=(ImageButton) findViewById(R.id.btnMenu);

		// Every button looked up above must exist in both layouts, because ocultarBoton
		// dereferences it and its layout params.
		if (readOnly) {
			ocultarBoton(btnNew);
			ocultarBoton(btnDelete);
			ocultarBoton(btnAddMultpile); 
			ocultarBoton(btnMenu);	    		
		} else {		
			btnNew.setOnClickListener(this);
			btnDelete.setOnClickListener(this);
			if (isAddMultiple()) 
		        btnAddMultpile.setOnClickListener(this);
		    else	
		    	ocultarBoton(btnAddMultpile); 
			if (isMenu())
			    btnMenu.setOnClickListener(this);
			else
			    ocultarBoton(btnMenu);	    		
		}

		// Search is offered only when the subclass names columns to query.
		if (getColumnsApplyQuery()!=null) 
			btnSearch.setOnClickListener(this);
		else
			ocultarBoton(btnSearch); 			
   	        
		getListView().setClickable(true);
		getListView().setFastScrollEnabled(true);
		// An activity started by a search intent gets its filter set here, before onResume creates
		// the first adapter.
		handleIntent(getIntent());
	}

	@Override
	public void onStart() {
		super.onStart();
        
		View header=createHeader();
		if (header!=null) {
			LinearLayout ll=(LinearLayout) findViewById(R.id.listViewTitle);
			// onStart runs again on the way back from a child activity: the new header replaces
			// the last one.
			ll.removeAllViews();
			ll.addView(header, 0);
		}

		//Evento para modificar
		if (!readOnly && getEditEntityActivityClass()!=null) {
			// Long-click editing is wired only when the panel is editable and an edit activity
			// exists; otherwise the new button is hidden too, since newEntityIntent opens that
			// same edit activity.
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter's item id is the row position (see getItemId), so the id indexes
					// the freshly queried entity list.
					Entity entity =getEntities().get(Long.valueOf(id).intValue());
					// updateEntity can refuse a single entity; the message is shown and the event
					// is still consumed.
					if (!updateEntity(entity)) {
						mostrarMensaje("No se puede modificar "+getEntityMapping().getName());
						return true;
					}
					
					Intent intent=new Intent();
					intent.setClass(EntityTablePanel.this, getEditEntityActivityClass());
					// The child receives the entity id, not the row position; request code 1 is
					// the only one onActivityResult handles.
					intent.putExtra("entity",entity.getId());
					configureIntent(intent);
					startActivityForResult(intent, 1);
					adapter.notifyDataSetChanged();	
					return true;
				}
			});
		} else {
			//Ocultando botón nuevo
			ImageButton btnNew=(ImageButton) findViewById(R.id.btnNew);
			ocultarBoton(btnNew);
		}

		//Evento para consultar
		if (getViewEntityActivityClass()!=null) {
			// A plain click opens the view activity with "readOnly" set, whatever this panel's own
			// mode is.
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(EntityTablePanel.this, getViewEntityActivityClass());
					intent.putExtra("entity", getEntities().get(Long.valueOf(id).intValue()).getId());
					intent.putExtra("readOnly", true);
					configureIntent(intent);

					startActivityForResult(intent, 1);
					adapter.notifyDataSetChanged();	
				}
			});
		}	        	            
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState=state.getParcelable(LIST_STATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// A new adapter on each resume makes the list re-query after returning from an edit or
		// view activity; the saved scroll state is applied once and then cleared so later resumes
		// do not reuse it.
		adapter=configureAdapter();
		getListView().setAdapter(adapter);
		if (listState!=null) {
			getListView().onRestoreInstanceState(listState);
		}
		listState=null;
	}
	
	@Override
	public void onBackPressed() {
		//Si ocultar cabecera
		if (getParent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("ocultarCabecera"))
			getParent().onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state is kept in the field as well as in the bundle.
		listState=getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
	}
	
	private ListView getListView() {
		return (ListView) findViewById(R.id.listview);
	}
	
	protected View createHeader() {
		return null;
	}
	
	/**
	 * Besides GONE, the size is set to zero; the cast requires the button to sit in a
	 * RelativeLayout, or it throws ClassCastException.
	 */
	protected void ocultarBoton(ImageButton btn) {
		btn.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)btn.getLayoutParams();
		lp.width=0;
		lp.height=0;
		btn.setLayoutParams(lp);
	}

	/**
	 * Reverses ocultarBoton for a Button, restoring wrap-content size.
	 */
	protected void visualizarBoton(Button btn) {
		btn.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)btn.getLayoutParams();
		lp.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
		btn.setLayoutParams(lp);
	}
	
	/**
	 * Column names used both to enable the search button and to build the search filter; null
	 * disables search.
	 */
	protected String[] getColumnsApplyQuery() {
		return null;
	}

	protected abstract BaseAdapter configureAdapter();
	
	protected abstract EntityMapping getEntityMapping();
	
	protected abstract Class<?> getViewEntityActivityClass();
	
	protected abstract Class<?> getEditEntityActivityClass();
	
	protected Map<String,?> getExtras() {
		return null;
	}
	
	protected boolean isAddMultiple() {
		return false;
	}
	
	protected boolean isMenu() {
		return false;
	}
	
    /**
     * Default hooks allow add, update and remove only when not read-only; subclasses can refuse
     * per entity.
     */
    protected boolean addEntity() {
    	return !readOnly;
    }
    
    protected boolean updateEntity(Entity entity) {
    	return !readOnly;
    }
    
    protected boolean removeEntity(Entity entity) {
    	return !readOnly;
    }

	/**
	 * Runs only when the delete dialog opens its own transaction, just before beginning it.
	 */
	protected  void preDelete() {	
	}

	/**
	 * Runs after each entity the delete dialog removes.
	 */
	protected  void postDelete() {	
	}

	/**
	 * Each count, item and row lookup runs a new workspace query through getEntities.
	 */
	public abstract class EntitiesAdapter extends BaseAdapter {
		private Context context;
		
		public EntitiesAdapter(Context context) {
			this.context=context;			
		}
		
		@Override
		public int getCount() {
			return getEntities().size();
		}

		@Override
		public Object getItem(int position) {
			return getEntities().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the row position, which the click listeners use to index
			// getEntities().
			return Long.valueOf(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is assumed to be an EntityRow made by createEntityRow; setEntity
			// rebinds its checkbox to the new entity.
			Entity entity =getEntities().get(position);
			EntityRow row=null;
			if (convertView==null)
				row=createEntityRow(context,entity,position);
			else {
				row=(EntityRow)convertView;
				row.setEntity(entity);
			}
			return row;
		}	
		
		protected abstract EntityRow createEntityRow(Context context,Entity entity,int position); 
	}	

	/**
	 * A checkbox on the left and a vertical column on the right; newLine starts a horizontal line
	 * in that column, and createTextView and createImageView append to the current line.
	 */
	public abstract  class EntityRow extends LinearLayout {
		private LinearLayout parent;
		private LinearLayout child;
		private CheckBox chkSelection;
		private Context context;
		
		public EntityRow(Context context,Entity entity,int position) {
			super(context);
			this.context=context;
			setOrientation(LinearLayout.HORIZONTAL);
			setClickable(false);
			setFocusable(false);
			setBackgroundColor(Color.BLACK);
			
	        //Parte izquierda
	        chkSelection=new CheckBox(getContext());
	        chkSelection.setFocusable(false);
	        // The checkbox id is the row position at creation; recycled rows keep their first
	        // position as id.
	        chkSelection.setId(position);
	        chkSelection.setMinWidth(highResolution()?FIELD_HEIGHT_HIGHT:FIELD_HEIGHT);
	        chkSelection.setMinHeight(highResolution()?FIELD_HEIGHT_HIGHT:FIELD_HEIGHT);
	        chkSelection.setHeight(highResolution()?FIELD_HEIGHT_HIGHT:FIELD_HEIGHT);
	        chkSelection.setTag(entity.getId());
	        chkSelection.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
	        chkSelection.setChecked(isSelectedEntity(entity.getId()));
	        addView(chkSelection,new LinearLayout.LayoutParams(highResolution()?FIELD_HEIGHT_HIGHT:FIELD_HEIGHT,highResolution()?FIELD_HEIGHT_HIGHT:FIELD_HEIGHT));
	        // The listener reads the tag at click time, so a recycled row updates the selection
	        // for the entity it now shows.
	        chkSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Integer entityId=(Integer)buttonView.getTag();
					if (isChecked)
						setSelectedEntity(entityId);
					else
						removeSelectedEntity(entityId);							
				}
			});

	        //Parte derecha
	        parent=new LinearLayout(context);
	        parent.setOrientation(LinearLayout.VERTICAL);
	        parent.setFocusable(false);
	        parent.setClickable(false);
	        
	        addView(parent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        // The first line is created before initialize so createTextView and createImageView
	        // already have a line to add to.
	        newLine();
	        
	        initialize(entity,position);
	        setEntity(entity);
		}
		
		protected abstract void initialize(Entity entity,int position);
		
		/**
		 * getProperty must return a property for the name, or p.getSize() throws; Integer and
		 * Double fields are right-aligned, everything else left.
		 */
		protected TextView createTextView(String fieldProperty) {
			Property p=getEntityMapping().getProperty(fieldProperty);
			TextView view=new TextView(context);
			view.setClickable(false);
			view.setFocusable(false);
			view.setPadding(2, 0, 2, 0);
			view.setMinWidth(p.getSize()*UNITS_FIELD);
			view.setGravity(p.getDataType().equals(Integer.class) || p.getDataType().equals(Double.class)?Gravity.RIGHT:Gravity.LEFT);
			view.setTextColor(Color.WHITE);
			if (highResolution())
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			child.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return view;
		}
		
		protected ImageView createImageView(int drawable) {
			ImageView view=new ImageView(context);
			view.setClickable(false);
			view.setFocusable(false);
			view.setImageResource(drawable);
			view.setPadding(2, 0, 2, 0);
			child.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return view;
		}
		
		protected void newLine() {
			child=new LinearLayout(context);
			child.setOrientation(LinearLayout.HORIZONTAL);
			child.setFocusable(false);
			child.setClickable(false);
			parent.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		protected void setEntity(Entity entity) {
			// The tag carries the entity id the checkbox listener adds to or removes from the
			// selection, so it must be updated when a row is recycled, and so must the checked
			// state.
			chkSelection.setTag(entity.getId());
			chkSelection.setChecked(isSelectedEntity(entity.getId()));
		}
	}
	
	/**
	 * Starts with a blank column of minimum width 30, then subclasses add titled columns.
	 */
	public class EntityHeader extends LinearLayout {
		public EntityHeader(Context context) {
			super(context);
			setOrientation(HORIZONTAL);			
			
			addColumn("", 30,Gravity.LEFT);
		}
		
		protected View addColumn(String fieldProperty) {
			Property p=getEntityMapping().getProperty(fieldProperty);
			// Uses the same width and alignment rules as createTextView, so a header column and a
			// row field of one property get the same minimum width.
			return addColumn(p.getFieldName(), p.getSize()*UNITS_FIELD,p.getDataType().equals(Integer.class) || p.getDataType().equals(Double.class)?Gravity.RIGHT:Gravity.LEFT);
		}
		
		protected View addColumn(String title, int minWidth, int gravity) {
			TextView txt=new TextView(getContext());
			txt.setPadding(1, 0, 1, 0);
			txt.setText(title);
			txt.setTextColor(Color.BLACK);
			txt.setBackgroundColor(Color.WHITE);
			txt.setMinWidth(minWidth);
			txt.setGravity(gravity);
			if (highResolution())
				txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			addView(txt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return txt;			
		}
	}
    
    @Override
	public void onClick(View v) {	
		// Only search, delete and new are handled here; other ids fall through with no action
		// unless a subclass overrides onClick.
		switch(v.getId()) {
			case R.id.btnSearch:
				onSearchRequested();
				break;
			case R.id.btnDelete:
		        // A new dialog is built on each click, so it reads the selection as it stands when
		        // Si is pressed.
		        deleteRows().create().show();
		        break;
			case R.id.btnNew:
				newEntityIntent();
				break;
		}
	}
    
    /** 
     * Called when new intent is delivered.
     */
    @Override
    protected void onNewIntent(Intent intent) {
       // setIntent makes later getIntent calls see the search intent; onResume follows and its new
       // adapter picks up the filter.
       setIntent(intent);
       handleIntent(intent);
    }
    
    /**
     * Passes the "master" and "subtitle" extras on to child activities, when present.
     */
    protected void configureIntent(Intent intent) {
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().getString("master")!=null)
				intent.putExtra("master", getIntent().getExtras().getString("master"));
			if (getIntent().getExtras().getString("subtitle")!=null)
				intent.putExtra("subtitle", getIntent().getExtras().getString("subtitle"));
		}
    }
    
    @Override
	public boolean onSearchRequested() {
		if (getColumnsApplyQuery()!=null) {
			StringBuffer columnas=new StringBuffer();
			String[] columnsApplyQuery=getColumnsApplyQuery();
			// Joins the columns as "a, b y c" for columns {a, b, c}: "a", then ", b" because b is
			// not last, then " y c".
			for (int i=0;i<getColumnsApplyQuery().length;i++) {
				if (columnas.length()>0)
					columnas.append(i==columnsApplyQuery.length-1?" y ":", ");
				columnas.append(columnsApplyQuery[i]);
			}
		} else {
			mostrarMensaje("No está habilitada la búsqueda");
		}		
		// Starts the system search only when columns are configured; otherwise reports false.
		return getColumnsApplyQuery()!=null?super.onSearchRequested():false;   
	 }

	/**
	 * Only ACTION_SEARCH intents change the filter; other intents are ignored.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	      String query = intent.getStringExtra(SearchManager.QUERY);
	      applyQuery(query);     
		} 
	}

	/**
	 * Needs a non-null query and non-null search columns; an empty query clears the search filter.
	 * For columns {nombre, codigo} and O'Neil the filter becomes "nombre like '%O''Neil%' or
	 * codigo like '%O''Neil%'". The adapter is not notified here.
	 */
	protected void applyQuery(String query) {
	  if (query.length()==0)
		  filter=null;
	  else {
		  //Se escapan las comillas simples para no romper la consulta
		  String escaped=query.replace("'", "''");
	  	  StringBuffer buffer=new StringBuffer();
	      String[] queryColumns=getColumnsApplyQuery();
		  for (int i=0;i<queryColumns.length;i++) {
			  if (buffer.length()>0)
				  buffer.append(" or ");
			  buffer.append(queryColumns[i]+" like '%"+escaped+"%'");
		  }
		  filter=buffer.toString();
	  }	 
	}

	/**
	 * Notifies the adapter, so it must be called after onResume has created one.
	 */
	protected void setFilter(String filter) {
		this.filter=filter;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Edit and view both use request code 1; a RESULT_OK is only logged, and the refresh comes
	    // from onResume.
	    switch(requestCode) {
	    	case 1:
	    		if (resultCode == RESULT_OK) {
	    			//Aqui se indica que se debe hacer cada vez que se vuelve del panel de entidades
	    			Log.i("Vuelta", Integer.toString(resultCode));
	    		}
	    		break;
	    }
	}
	
	/**
	 * Wraps each part in parentheses and joins them with and: base "activo=1" plus filter "x like
	 * '%a%'" gives "(activo=1) and (x like '%a%')"; null when neither is set.
	 */
	protected String getFilter() {
		StringBuffer buffer=new StringBuffer();
		if (baseFilter!=null)
			buffer.append("("+baseFilter+")");
		if (filter!=null) {
			if (buffer.length()>0)
				buffer.append(" and ");				
			buffer.append("("+filter+")");
		}
		return buffer.length()>0?buffer.toString():null;
	}
	
	private String getOrder() {
		// order is never assigned in this class and is private, so the default order is always
		// used.
		return order==null?getDefaultOrder():order;
	}
	
	protected String getDefaultOrder() {
		return getEntityMapping().getDefaultOrder();
	}

	/**
	 * Each call runs a new query; positions stay valid only while the data and filter are
	 * unchanged between calls.
	 */
	protected List<Entity> getEntities() {
		return getWorkspace().getEntities(getEntityMapping().getEntityName(), getFilter(), getOrder());
	}
	
	protected void setSelectedEntity(Integer entityId) {
		if (entitiesSelected==null)
			entitiesSelected=new ArrayList<>();
		// The list acts as a set: an id already present is not added again.
		if (entitiesSelected.indexOf(entityId)==-1)
			entitiesSelected.add(entityId);
	}
	
	protected void removeSelectedEntity(Integer entityId) {
		if (entitiesSelected!=null && entitiesSelected.indexOf(entityId)!=-1)
			entitiesSelected.remove(entityId);
	}
	
	protected boolean isSelectedEntity(Integer entityId) {
		return entitiesSelected!=null && entitiesSelected.indexOf(entityId)!=-1;
	}
	
	protected List<Integer>getSelectedEntities() {
		// Returns the live list, or null when nothing has been selected yet.
		return entitiesSelected;
	}
	
	protected void mostrarMensaje(String mensaje) {
		Main.mostrarMensaje(this, mensaje);
	}
	
	protected void newEntityIntent() {
		if (addEntity()) {
			Intent intent=new Intent();
			intent.setClass(this, getEditEntityActivityClass());
			// An entity id of -1 tells the edit activity to create a new entity; nothing opens
			// when addEntity refuses.
			intent.putExtra("entity",-1);
			configureIntent(intent);
			startActivityForResult(intent, 1);
		}
	}

    
	/**
	 * No does nothing. Si opens a transaction only when none is active, deletes each selected id
	 * that removeEntity allows, and commits only its own transaction, leaving an outer one to its
	 * owner.
	 */
	private AlertDialog.Builder deleteRows() {
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
		alert_confirm.create();
       	alert_confirm.setCancelable(false);
       	alert_confirm.setTitle("Atención");
       	alert_confirm.setMessage("Borrar "+getEntityMapping().getPlural());
		alert_confirm.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			 	  return;
			}
		});
		alert_confirm.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			 	try {
					boolean isTransaction=getWorkspace().isTransactionActive();
					//Si no hay transaccion se crea una
					if (!isTransaction) {
						preDelete();
						getWorkspace().beginTransaction();
					}

					//Borrando los registros
					if (entitiesSelected!=null) {
						for (Integer entityId:entitiesSelected) {
							// Each entity is fetched again by id, since the selection holds ids
							// only.
							Entity entity=getWorkspace().getEntity(getEntityMapping().getEntityName(), entityId);
							if (removeEntity(entity)) {
								getWorkspace().delete(getEntityMapping(), entity);
								postDelete();
							}
						}
					}

					if (!isTransaction)
						getWorkspace().commit();					
					// The selection is used up, so a later delete starts with no rows.
					entitiesSelected=null;
			 	} catch (PersistenceException e) {
					// On a PersistenceException the active transaction is rolled back, whoever
					// opened it, and the selection is kept; the list is refreshed in both cases.
					getWorkspace().rollback();
			 		mostrarMensaje("Error al borrar : "+e.getMessage());
			 	}
				adapter.notifyDataSetChanged();				 	
			}
		});
		
		return alert_confirm;
  	}    

	
	protected Workspace getWorkspace() {
		return Main.getWorkspace();
	}
	
	protected boolean highResolution() {				
		// The application context must be an AutoventaApplication for this cast.
		return ((AutoventaApplication)getApplicationContext()).highResolution();
	}
}
