/*
 * Lists the lines of one obsequio as rows showing the articulo code and description, with the
 * formatted cantidad below, and opens LineaObsequioPanel to view or edit a line. onCreate reads
 * the owning obsequio from the "master" extra and keeps it in a field. Adding, editing and
 * deleting are allowed only while the obsequio, or the line's own obsequio, has a liquidacion;
 * otherwise the new and delete buttons are hidden.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.LineaObsequio;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

public class LineaObsequioTablePanel extends EntityTablePanel {
	private Obsequio obsequio = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getIntent().getExtras();

		if (data != null) {
			if (data.getString("master")!=null) {
				String entitySpec = data.getString("master");
				if (entitySpec.startsWith("obsequio")) {
					// The row id is the text after the last '|': "obsequio|42" gives 42.
					Integer rowId = Integer.valueOf(entitySpec.substring(entitySpec.lastIndexOf('|')+1));
					this.obsequio = (Obsequio)getWorkspace().getEntity("obsequio", rowId);
					if (this.obsequio == null)
						mostrarMensaje("No encuentro la entidad "+data.getString("master"));
				}
			}
		}
		// This is also true when no master was given or it was not found, so a list with no known
		// obsequio offers no new or delete button.
		if (obsequio==null || obsequio.getLiquidacion()==null) {
			ImageButton add = (ImageButton)findViewById(R.id.btnNew);
			ImageButton remove = (ImageButton)findViewById(R.id.btnDelete);
			add.setVisibility(View.INVISIBLE);
			remove.setVisibility(View.INVISIBLE);
		}
	}
	
	protected View createHeader() {
		return null;
	}

	protected BaseAdapter configureAdapter() {
		return new LineaObsequioAdapter(this);
	}
	
	protected class LineaObsequioAdapter extends EntitiesAdapter {
		public LineaObsequioAdapter(Context context) {
			super(context);
		}

		protected EntityRow createEntityRow(Context context, Entity entity,
				int position) {
			return new LineaObsequioRow(context, entity, position);
		}
	}
	
	protected class LineaObsequioRow extends EntityRow {
		private TextView txtArticulo;
		private TextView txtCantidad;
		
		public LineaObsequioRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}
		
		protected void initialize(Entity entity, int position) {
			// newLine puts cantidad on a second line under the articulo text.
			this.txtArticulo = createTextView("articulo");
			newLine();
			this.txtCantidad = createTextView("cantidad");
		}
		
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			
			LineaObsequio linea = (LineaObsequio)entity;
			Articulo articulo = linea.getArticulo();
			
			// A line with no articulo shows an empty text.
			this.txtArticulo.setText(articulo!=null?articulo.getCodigo()+" "+articulo.getDescripcion():"");
			// Cantidad is formatted with grouping and up to two decimals, using the same pattern
			// as the pedido lines.
			this.txtCantidad.setText(StringFormater.format(linea.getCantidad(), "##,###.##"));
		}
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return LineaObsequioPanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return LineaObsequioPanel.class;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("lineaobsequio");
	} 
	
	/**
	 * This mirrors the check in onCreate: having no obsequio, or one without a liquidacion, blocks
	 * adding.
	 */
	protected boolean addEntity() {
		return this.obsequio!=null && this.obsequio.getLiquidacion()!=null;
	}	

	/**
	 * The rule is judged from the line's own obsequio, not from the one read in onCreate.
	 */
	protected boolean updateEntity(Entity entity) {
		LineaObsequio linea = (LineaObsequio)entity;
		return linea.getObsequio().getLiquidacion()!=null;
	}	
	
	protected boolean removeEntity(Entity entity) {
		LineaObsequio linea = (LineaObsequio)entity;
		return linea.getObsequio().getLiquidacion()!=null;
	}
}
