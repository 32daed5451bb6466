/*
 * Lists the lines of one pedido, each row showing the articulo code and description above
 * cantidad, precio, descuento and line total, colored by line type. It opens LineaPedidoPanel to
 * view or edit a line. onCreate reads the owning pedido from the "master" extra and hides the new
 * and delete buttons unless that pedido has a liquidacion. addEntity, updateEntity and
 * removeEntity apply the same liquidacion rule, and postDelete recalculates the pedido kept from
 * onCreate.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.LineaPedido;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

public class LineaPedidoTablePanel extends EntityTablePanel {
	/**
	 * Set only in onCreate; addEntity and postDelete read it.
	 */
	private Pedido pedido = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getIntent().getExtras();

		if (data != null) {
			if (data.getString("master")!=null) {
				String entitySpec = data.getString("master");
				if (entitySpec.startsWith("pedido")) {
					// Example: "pedido|15" gives row id 15, the text after the last '|'.
					Integer rowId = Integer.valueOf(entitySpec.substring(entitySpec.lastIndexOf('|')+1));
					this.pedido = (Pedido)getWorkspace().getEntity("pedido", rowId);
					if (this.pedido == null)
						mostrarMensaje("No encuentro la entidad "+data.getString("master"));
				}
			}
		}
		// The buttons are also hidden when no pedido was found or no master was given.
		if (pedido==null || pedido.getLiquidacion()==null) {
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
		return new LineaPedidoAdapter(this);
	}
	
	protected class LineaPedidoAdapter extends EntitiesAdapter {
		public LineaPedidoAdapter(Context context) {
			super(context);
		}

		protected EntityRow createEntityRow(Context context, Entity entity,
				int position) {
			return new LineaPedidoRow(context, entity, position);
		}
	}
	
	protected class LineaPedidoRow extends EntityRow {
		private TextView txtArticulo;
		private TextView txtCantidad;
		private TextView txtPrecio;
		private TextView txtDescuento;
		private TextView txtTotal;
		
		public LineaPedidoRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}
		
		protected void initialize(Entity entity, int position) {
			this.txtArticulo = createTextView("articulo");
			// newLine puts the four number views on a second line under the articulo text.
			newLine();
			this.txtCantidad = createTextView("cantidad");
			this.txtPrecio = createTextView("precio");
			this.txtDescuento = createTextView("descuento");
			this.txtTotal = createTextView("total");
		}
		
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			
			LineaPedido linea = (LineaPedido)entity;
			Articulo articulo = linea.getArticulo();
			
			// abono is checked first, so a line that is both abono and regalo shows red; all other
			// lines stay white.
			int color = Color.WHITE;
			if (linea.isAbono()) {
				color = Color.RED;
			} else if (linea.isRegalo()) {
				color = Color.BLUE;
			}
			
			this.txtArticulo.setText(articulo!=null?articulo.getCodigo()+" "+articulo.getDescripcion():"");
			this.txtArticulo.setTextColor(color);
			
			this.txtCantidad.setText(StringFormater.format(linea.getCantidad(), "##,###.##"));
			this.txtCantidad.setTextColor(color);
			
			// The prefixes " x ", " - " with a trailing "%", and " = " make the row read as
			// cantidad x precio - descuento% = total.
			this.txtPrecio.setText(" x "+StringFormater.format(linea.getPrecio(), "##,###.##"));
			this.txtPrecio.setTextColor(color);
			
			// Descuento uses a pattern without grouping, unlike the other amounts.
			this.txtDescuento.setText(" - "+StringFormater.format(linea.getDescuento(), "##.##")+"%");
			this.txtDescuento.setTextColor(color);
			
			this.txtTotal.setText(" = "+StringFormater.format(linea.getTotalLinea(), "##,###.##"));
			this.txtTotal.setTextColor(color);
		}
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return LineaPedidoPanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return LineaPedidoPanel.class;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("lineapedido");
	} 
	
	/**
	 * Same rule as onCreate: no pedido, or one without a liquidacion, blocks adding.
	 */
	protected boolean addEntity() {
		return this.pedido!=null && this.pedido.getLiquidacion()!=null;
	}	

	/**
	 * The rule is judged from the line's own pedido rather than from the one read in onCreate.
	 */
	protected boolean updateEntity(Entity entity) {
		LineaPedido linea = (LineaPedido)entity;
		return linea.getPedido().getLiquidacion()!=null;
	}	
	
	protected boolean removeEntity(Entity entity) {
		LineaPedido linea = (LineaPedido)entity;
		return linea.getPedido().getLiquidacion()!=null;
	}
	
	/**
	 * Only the pedido read in onCreate is recalculated; when there is none, nothing is
	 * recalculated.
	 */
	protected void postDelete() {
		if (this.pedido!=null) {
			Log.i("LineaPedidoTable", "Recalculando pedido");
			this.pedido.recalculate();
		}
	}	
}
