/*
 * Lists Obsequio records in a table screen built on EntityTablePanel, with the delete button
 * hidden and both viewing and editing routed to ObsequioTabbedPanel. ObsequioAdapter creates one
 * ObsequioRow per entity, and each row first builds its text views in initialize and then fills
 * them in setEntity. Whether a row shows a client line depends on two things: the entity must have
 * a client, and isClienteDetail must be false. isClienteDetail reads the "master" extra of the
 * launching intent, so a list opened from a client leaves out the repeated client name.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Map;

public class ObsequioTablePanel extends EntityTablePanel {

	public static final String NO_LOTE = "-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden right after the base setup, so this screen offers no delete action.
        ocultarBoton((ImageButton) findViewById(R.id.btnDelete));
    }

	@Override
	protected BaseAdapter configureAdapter() {
		return new ObsequioAdapter(this);
	}

	@Override
	protected boolean updateEntity(Entity entity) {
		// Editing is allowed only as far as the record itself reports through isUpdatable.
		return ((Obsequio) entity).isUpdatable();
	}

	@Override
	protected boolean removeEntity(Entity entity) {
		Obsequio obsequio = (Obsequio) entity;
		// A record counts as removable only when it is attached to a Liquidacion; otherwise false
		// is returned and nothing is touched.
		boolean removed = obsequio.getLiquidacion() != null;
		if (removed) {
			// Empties the record's own line list by removing its whole contents, then reports
			// success by checking that the list really ended up empty.
			obsequio.getLineaObsequios().removeAll(obsequio.getLineaObsequios());
			removed = obsequio.getLineaObsequios().isEmpty();
		}
		return removed;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("obsequio");
	}

	@Override
	protected Map<String, ?> getExtras() {
		return null;
	}

	@Override
	protected String getDefaultOrder() {
		// Newest records first.
		return "fecha desc";
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return ObsequioTabbedPanel.class;
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return ObsequioTabbedPanel.class;
	}

	protected boolean isClienteDetail() {
		// True only when the screen was launched with a "master" extra that begins with "cliente";
		// a missing bundle or a missing extra gives false.
		Bundle bundle = getIntent().getExtras();
		return ((bundle != null) && (bundle.getString("master") != null)
				&& bundle.getString("master").startsWith("cliente"));
	}

	protected class ObsequioAdapter extends EntitiesAdapter {

		public ObsequioAdapter(Context context) {
			super(context);
		}

		@Override
		protected EntityRow createEntityRow(Context context, Entity entity,
				int position) {
			return new ObsequioRow(context, entity, position);
		}
	}

	protected class ObsequioRow extends EntityRow {

        private TextView txtNumero;

        private TextView txtCliente;

        private TextView txtFecha;

        public ObsequioRow(Context context, Entity entity, int position) {
            super(context, entity, position);
        }

        protected void initialize(Entity entity, int position) {

            Cliente cliente = ((Obsequio)entity).getCliente();

            txtNumero = createTextView("numero");
            // The number is the bold leading field of each row.
            txtNumero.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            txtFecha = createTextView("fecha");

            // The client goes on its own line, and is left out when the record has no client or
            // the list already belongs to one client.
            if (cliente != null && !isClienteDetail()) {
                newLine();
                txtCliente = createTextView("cliente");
            }

        }

        public void setEntity(Entity entity) {

            super.setEntity(entity);
            Obsequio obsequio = (Obsequio)entity;

            Cliente cliente = obsequio.getCliente();

            // Shown as serie/numero, so serie A with number 15 gives "A/15".
            txtNumero.setText(obsequio.getSerie() + "/" + obsequio.getNumero());
            txtFecha.setText(StringFormater.format(obsequio.getFecha(), "dd-MM-yy"));

            // Uses the same test as initialize, since txtCliente exists only when that test held
            // there.
            if (cliente != null && !isClienteDetail()) {
                txtCliente.setText(cliente.getCodigo() + " " + cliente.getRazonSocial());
            }
        }

	}
}
