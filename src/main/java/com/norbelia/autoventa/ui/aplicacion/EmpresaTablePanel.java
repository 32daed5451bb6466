package com.norbelia.autoventa.ui.aplicacion;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.ui.EntityTablePanel;

/**
 * Vista principal de {@link Empresa}
 */
public class EmpresaTablePanel extends EntityTablePanel {

	/**
	 * Configura el adaptador de las filas
	 * 
	 * @return adaptador de las filas
	 */
	@Override
	protected BaseAdapter configureAdapter() {
		// Rows are produced by EmpresasAdapter, which builds one EmpresaRow per empresa.
		return new EmpresasAdapter(this);
	}

	/**
	 * Obtiene el tipo de vista de la empresa
	 * 
	 * @return tipo de vista de la empresa
	 */
	@Override
	protected Class<?> getEditEntityActivityClass() {
		// Editing and viewing both open the same EmpresaPanel.
		return EmpresaPanel.class;
	}

	/**
	 * Obtiene el tipo de vista de la empresa
	 * 
	 * @return tipo de vista de la empresa
	 */
	@Override
	protected Class<?> getViewEntityActivityClass() {
		return EmpresaPanel.class;
	}
	
	@Override
	protected View createHeader() {
		// The header columns must match, in order, the text views each EmpresaRow creates.
		return new EmpresaHeader(this);
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("empresa");
	}

	/**
	 * Representa la cabecera de la tabla de empresas
	 */
	protected class EmpresaHeader extends EntityHeader {

		/**
		 * Inicializa la cabecera
		 * @param context contexto de la aplicación
		 */
		public EmpresaHeader(Context context) {
			super(context);
			// Same order as the text views created in EmpresaRow.initialize.
			addColumn("codigo");
			addColumn("razonsocial");
			addColumn("nombrecomercial");
		}
		
	}
	
	/** Adaptador de las empresas */
	protected class EmpresasAdapter extends EntitiesAdapter {

		/**
		 * Inicializa el adaptador
		 * 
		 * @param context
		 *            contexto activo
		 */
		public EmpresasAdapter(Context context) {
			super(context);
		}

		/**
		 * Crea la fila para una empresa
		 * 
		 * @param context
		 *            contexto activo
		 * @param entity
		 *            empresa
		 * @param index
		 *            posicion
		 * @return fila de la empresa
		 */
		@Override
		protected EntityRow createEntityRow(Context context, Entity entity,
				int index) {
			return new EmpresaRow(context, entity, index);
		}

	}

	/** Fila de una empresa */
	protected class EmpresaRow extends EntityRow {

		/** Campo con el codigo */
		private TextView txtCodigo;

		/** Campo con la razon social */
		private TextView txtRazonSocial;

		/** Campo con el nombre comercial */
		private TextView txtNombreComercial;

		/**
		 * Inicializa la fila
		 * 
		 * @param context
		 *            contexto activo
		 * @param entity
		 *            empresa
		 * @param index
		 *            posicion
		 */
		public EmpresaRow(Context context, Entity entity, int index) {
			super(context, entity, index);
		}

		/**
		 * inicializa la empresa
		 * 
		 * @param entity
		 *            empresa
		 * @param index
		 *            posicion
		 */
		@Override
		protected void initialize(Entity entity, int index) {
			// Created in initialize, before setEntity writes to them; setEntity would fail if
			// these were still null.
			txtCodigo = createTextView("codigo");
			txtRazonSocial = createTextView("razonsocial");
			txtNombreComercial = createTextView("nombrecomercial");
		}

		/**
		 * Asocia la empresa
		 * 
		 * @param entity
		 *            empresa
		 */
		@Override
		public void setEntity(Entity entity) {
			// Super first so the base row records the entity before the empresa fields are shown.
			super.setEntity(entity);
			
			Empresa empresa;
			
			empresa = (Empresa) entity;
			
			txtCodigo.setText(empresa.getCodigo());
			txtRazonSocial.setText(empresa.getRazonSocial());
			txtNombreComercial.setText(empresa.getNombreComercial());
		}
	}
}
