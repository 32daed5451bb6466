package com.norbelia.autoventa.ui;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbelia.autoventa.AutoventaApplication;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * El propósito de esta pestanya es agrupar varias otras, con el fin de:
 * - No crear múltiples formularios demasiado grandes para ser editados sobre la pantalla del teléfono
 * - Almacenar todas las entidades de golpe en una transacción
 * - Sincronizar el comportamiento de los paneles anidados cuando se presiona el botón "atrás"
 *
 */
public abstract class EntityTabbedPanel extends ActivityGroup implements OnClickListener{

	private TabHost tabs;	
	private Entity selectedEntity;
	private int status;
	private int idEntity;
	private boolean readOnly;
	private List<String> entityPanels = null;
	private boolean rootTransaction = false;
	
	protected static final int STATUS_VIEW = 0;
	protected static final int STATUS_ADD = 1;
	protected static final int STATUS_UPDATE = 2;
	
	/**
	 * configura el TabHost derivando en clases hijas
	 */
	protected abstract void configureTabs(TabHost tabHost);
	/**
	 * devuelve el mapper relativo a esta entidad para el Workspace
	 */
	protected abstract EntityMapping getEntityMapping();
	/**
	 * devuelve el título que irá situado en la cabecera
	 */
	protected abstract String getTabbedTitle();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        if (getIntent() != null && getIntent().getExtras() != null){
        	idEntity = getIntent().getExtras().getInt("entity");
        	readOnly = getIntent().getExtras().getBoolean("readOnly");
        } else {
        	Log.e("EntityTabbedPanel", "Intent "+(getIntent() == null ? "nulo" : getIntent().getExtras() == null ? " extras ko" : getIntent().getExtras().toString()));
        	idEntity = -1;  
        	readOnly = false;
        }
        // Read-only always wins over the id, so a read-only intent with id -1 still opens in view
        // mode; otherwise -1 means a new entity and any other id an update.
        status = readOnly ? STATUS_VIEW : idEntity == -1 ? STATUS_ADD : STATUS_UPDATE;
        setStatus(status);
        // Only the panel that finds no transaction open owns it; a nested panel joins the outer
        // transaction so everything is committed once, and view mode never opens one. It is open
        // before newEntity(), which may store rows that a rollback must undo.
        rootTransaction = !getWorkspace().isTransactionActive() && !isView();
        if (rootTransaction){
        	getWorkspace().beginTransaction();
        } 
        // Status must be set first because newEntity() replaces idEntity with the new entity's id,
        // which later createIntent() passes to child tabs as "entity".
        setSelectedEntity(idEntity == -1 ? newEntity() : getSelectedEntity(idEntity));
        
        
        // Reservar recursos
        setContentView(R.layout.tabbedpanel);
        tabs = (TabHost)findViewById(R.id.my_tabhost);
        tabs.setup(this.getLocalActivityManager());
        configureTabs(tabs);
        for(int j=0;j<tabs.getTabWidget().getTabCount();j++) {
            tabs.getTabWidget().getChildAt(j).setPadding(0,2,0,0);
            TextView tv = (TextView) tabs.getTabWidget().getChildAt(j).findViewById(android.R.id.title);
            if (highResolution())
            	tv.setTextSize(24);
        }
		Button buttonEnviar = (Button)findViewById(R.id.buttonEnviar);
		if (readOnly){
			buttonEnviar.setVisibility(View.INVISIBLE);
		} else {
			buttonEnviar.setOnClickListener(this);
	    }
		if (isAdd())
        	((ImageView)findViewById(R.id.iconEntityPanel)).setImageResource(R.drawable.edit_add1);
        else if (isUpdate())
        	((ImageView)findViewById(R.id.iconEntityPanel)).setImageResource(R.drawable.edit);
        else if (isView())
        	((ImageView)findViewById(R.id.iconEntityPanel)).setImageResource(R.drawable.viewmag);
		if (highResolution()){
			((TextView)findViewById(R.id.tabbedTitle)).setTextSize(24);
		}
    }
	
	@Override
	public void onStart() {
		super.onStart();
		TextView tabbedTitle = (TextView)findViewById(R.id.tabbedTitle);
        tabbedTitle.setText(getTabbedTitle());
        if (highResolution())
        	tabbedTitle.setTextSize(24);
        else {
	        if (getTabbedTitle().indexOf("\n") != -1)
	        	tabbedTitle.setTextSize(14);
        }
	}
	
	@Override
	public void onClick(View view) {
		// Child panels are stored first and the parent entity last, all inside the same
		// transaction; a PersistenceException skips the commit and postStore(), leaving the panel
		// open with the message shown.
		if (view.getId() == R.id.buttonEnviar){
			try {
				store();	
				// A nested panel never commits: the outer panel that owns the transaction commits
				// its stores together with its own.
				if (rootTransaction)
					getWorkspace().commit();
				
				postStore();
			} catch (PersistenceException pe){
				mostrarMensaje(pe.getMessage());
			}	
		}		
	}	

	@Override 
	public void onBackPressed(){
		// Rollback runs before leaving so unsaved edits from this panel and its tabs are
		// discarded; it does nothing unless this panel owns the active transaction.
		rollback();
		if (isView())
			preBackPressed();
		else
			super.onBackPressed();
	}
	
	/**
	 * Hook for view mode so subclasses can change what back does; by default it leaves like any
	 * other mode.
	 */
	protected void preBackPressed(){
		super.onBackPressed();		
	}

	@Override
	public void onDestroy(){
		// Repeats the rollback in case the activity is destroyed without back or a commit; after a
		// commit no transaction is active, so nothing is undone.
		rollback();
		super.onDestroy();
	}

	protected boolean preStore(){
		return true;		
	}
	
	protected void postStore(){
		finish();
	}
	
	/**
	 * Añade una nueva pestanya utilizando para su título en nombre de la entidad 
	 * indicada por el nombre como función de diccionario "mapper"
	 * El caso es que mostrará el nombre corto plural del mapper salvo que se
	 * relacione de abajo a arriba, en cuyo caso mostrará 
	 * el nombre corto singular de dicha entidad
	 */
	protected void addTab(TabHost tabs, String entityName, Intent intent){
		EntityMapping entityMapping = getWorkspace().getMapping(entityName);		
		TabHost.TabSpec tabSpec = tabs.newTabSpec(entityMapping.getEntityName());
		// Tabs opened with a "master" extra show the short plural name; the rest show the entity
		// name.
		tabSpec.setIndicator(intent.getStringExtra("master") == null ?  entityMapping.getName() :entityMapping.getShortPlural()).setContent(intent);      
        // Only tabs built with "save" set, as createIntent() does, are collected for storing; the
        // list stays null until the first one.
        if (intent.getExtras().getBoolean("save")){
        	if (entityPanels == null)
        		entityPanels = new ArrayList<String>();
    		entityPanels.add(entityMapping.getEntityName());
        }
        tabs.addTab(tabSpec);
	}
	
	protected Intent createDetailIntent(Class<?> cls){
		return createDetailIntent(cls,  getDefaultSelection());		
	}
	
	protected Intent createDetailIntent(Class<?> cls, String filter){
		Intent intent = new Intent(this, cls);
		intent.putExtra("ocultarCabecera", true);
		if (filter != null){
			intent.putExtra("filter", filter);
			// "master" carries "entityName|id", e.g. "cliente|12", so the child tab knows its
			// parent record.
			intent.putExtra("master", getEntityMapping().getEntityName()+"|"+getSelectedEntity().getId());
		}		 
		intent.putExtra("readOnly", readOnly);
		return intent;
	}
	
	protected String getDefaultSelection(){
		// With entity name "cliente" and id 12 the filter is "id_cliente=12".
		return "id_"+getEntityMapping().getEntityName()+"="+getSelectedEntity().getId();
	}
	
	protected Intent createIntent(Class<?> cls){
		Intent intent = new Intent(this, cls);
		intent.putExtra("ocultarCabecera", true);
		intent.putExtra("entity", idEntity);
		intent.putExtra("readOnly", readOnly);
		intent.putExtra("save", Boolean.TRUE);
		return intent;
	}
	
	protected void setSelectedEntity(Entity entity){
		this.selectedEntity = entity;
	}
	
	protected Entity getSelectedEntity() {
		return selectedEntity;
	}
	
	protected void store() throws PersistenceException {
		// With no saving tabs nothing is written, not even the selected entity.
		if (entityPanels != null){
			for (String entityName: entityPanels){
				// Tabs are looked up by their tag, which addTab() sets to the entity name; a tab
				// never opened has no activity and is skipped.
				EntityPanel panel = (EntityPanel)getLocalActivityManager().getActivity(entityName);
				if (panel != null){
					panel.saveEntity();
					panel.store();
				}
			}
			getWorkspace().store(getEntityMapping(), getSelectedEntity());
		}
	}
	
	protected void rollback(){
		if (rootTransaction && getWorkspace().isTransactionActive())
			getWorkspace().rollback();
	}
	
	private Entity getSelectedEntity(int idEntity){
		Entity myEntity = null;
		// Id 0 means take the first entity of this type; it fails if there is none.
		if (idEntity == 0){			
			myEntity = getWorkspace().getEntities(getEntityMapping().getEntityName(), null,null).get(0);
		} else if (idEntity != -1){
			myEntity = getWorkspace().getEntity(getEntityMapping().getEntityName(), idEntity);
		} 
		return myEntity;
		
	}

	protected Entity newEntity() {
		// The new entity is registered in the workspace right away so child tabs opened with its
		// id can find it.
		Entity entity = getWorkspace().newEntity(getEntityMapping().getEntityName());
		idEntity = entity.getId();
		getWorkspace().setEntity(getEntityMapping().getEntityName(),entity);
		return entity;
	}
	
	protected void setStatus(int status) {
		this.status = status;
	}

	protected boolean isView() {
		return status == STATUS_VIEW;
	}

	protected boolean isUpdate() {
		return status == STATUS_UPDATE;
	}

	protected boolean isAdd() {
		return status == STATUS_ADD;
	}
	
	protected Workspace getWorkspace(){
		return Main.getWorkspace();
	}
	
	protected void mostrarMensaje(String mensaje){
		Main.mostrarMensaje(this, mensaje);
	}
	
	protected boolean highResolution(){
		return ((AutoventaApplication)getApplicationContext()).highResolution();
	}
	

	private class TabView extends TextView {
		public TabView(Context c, String title) {
			super(c);
			setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			setText(title);
			setGravity(Gravity.CENTER);
			if (highResolution())
				setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			else
				setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
	}
}
