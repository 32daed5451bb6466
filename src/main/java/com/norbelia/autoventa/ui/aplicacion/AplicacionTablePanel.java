/*
 * Lists application records with a header and one "codigo" column, and opens AplicacionPanel for
 * both viewing and editing a record.
 */
package com.norbelia.autoventa.ui.aplicacion;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.ui.EntityTablePanel;

public class AplicacionTablePanel extends EntityTablePanel {

	@Override
	protected BaseAdapter configureAdapter() {
		return new AplicacionAdapter(this);
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return AplicacionPanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return AplicacionPanel.class;
	}

	@Override
	protected View createHeader() {
		return new AplicacionHeader(this);
	}

	protected class AplicacionHeader extends EntityHeader {
		public AplicacionHeader(Context context) {
			super(context);
			// The single header column matches the one text view each row creates.
			addColumn("codigo");
		}
	}

	protected class AplicacionAdapter extends EntitiesAdapter {

		public AplicacionAdapter(Context context) {
			super(context);
		}

		protected EntityRow createEntityRow(Context context, Entity entity, int position) {
			return new AplicacionRow(context, entity, position);
		}
	}

	protected class AplicacionRow extends EntityRow {

		private TextView txtCodigo;

		public AplicacionRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}

		@Override
		protected void initialize(Entity entity, int position) {
			// Each row holds only the code; setEntity fills it for the row's record.
			txtCodigo = createTextView("codigo");
		}

		@Override
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			Aplicacion aplicacion = (Aplicacion) entity;
			txtCodigo.setText(aplicacion.getCodigo());
		}
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("aplicacion");
	}
}
