/*
 * Tabbed view of one obsequio with a lineas tab followed by the ObsequioPanel form. New entities
 * are prefilled the same way ObsequioPanel.newEntity does it: a cliente from a "cliente|id" master
 * extra, the default vendedor's serie and numbering, and the first open liquidacion. Detail
 * intents carry the current title as a subtitle. store refreshes the title and, when adding, saves
 * the vendedor with the used number before the base store.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityTabbedPanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.List;

public class ObsequioTabbedPanel extends EntityTabbedPanel {

	protected CharSequence[] items = {"Cliente", "Vendedor"};
	
	protected boolean[] selected = { true, true };

	@Override
	protected void configureTabs(TabHost tabHost) {
		addTab(tabHost, "lineaobsequio", createDetailIntent(LineaObsequioTablePanel.class));
		addTab(tabHost, "obsequio", createIntent(ObsequioPanel.class));
	}

	@Override
	protected String getTabbedTitle() {
		Obsequio obsequio = (Obsequio) this.getSelectedEntity();
		// The second line shows the cliente codigo and razon social, or is empty when no cliente
		// is set.
		return "Obsequio : " + obsequio.getSerie() + "/" + obsequio.getNumero() + " Fecha : " + StringFormater.format(obsequio.getFecha(), "dd/MM/yy")
				+ "\n" + (obsequio.getCliente() != null ? 
						obsequio.getCliente().getCodigo() + " " + obsequio.getCliente().getRazonSocial() : "");
	} 
	
	@Override
	protected Entity newEntity() {
		Obsequio obsequio = (Obsequio) super.newEntity();

		Bundle bundle = getIntent().getExtras();

		// The id is parsed from after the last '|', so "cliente|7" gives 7. The default vendedor
		// supplies numero and serie only when that cliente exists.
		if (bundle != null && bundle.getString("master") != null) {
			String master = bundle.getString("master");

			if (master.startsWith("cliente")) {
				Integer clienteId = Integer.valueOf(master.substring(master
						.lastIndexOf('|') + 1));
				Cliente cliente = (Cliente) getWorkspace().getEntity("cliente",
						clienteId);

				if (cliente != null) {
					Vendedor vendedor = getDefaultVendedor();
					obsequio.setCliente(cliente);
					obsequio.setVendedor(vendedor);
					obsequio.setNumero(vendedor.getProximoNumeroObsequio());
					obsequio.setSerie(vendedor.getSerie());
				}
			}
		}

		// Links the first liquidacion with cerrada=0; the link is left unset if there is none.
		List<Entity> entities = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if (!entities.isEmpty()) {
			obsequio.setLiquidacion((Liquidacion) entities.get(0));
		}

		return obsequio;
	}

	@Override
	public void store() throws PersistenceException {
		Obsequio obsequio = (Obsequio) this.getSelectedEntity();

		// Logs the first empresa row, which getEmpresa requires to exist.
		Log.i("ObsequioTabbedPanel", "Empresa " + getEmpresa() + " obsequio " + obsequio);
		
		if (this.isAdd()) {
			// actualizar vendedor con último numero de obsequio
			Vendedor vendedor = obsequio.getVendedor();
			vendedor.setNumeroObsequio(obsequio.getNumero());
			this.getWorkspace().store("vendedor", vendedor);
		}

		((TextView)this.findViewById(R.id.tabbedTitle)).setText(this.getTabbedTitle());
		
		// By this point the title view has been rebuilt from the entity and, on add, the vendedor
		// has been saved.
		super.store();
	}

	@Override
	protected Intent createDetailIntent(Class<?> clazz, String filter) {
		Intent intent = super.createDetailIntent(clazz, filter);
		// Each detail tab receives the title as it is at the moment its intent is built.
		intent.putExtra("subtitle", this.getTabbedTitle());
		return intent;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("obsequio");
	}

	protected Vendedor getDefaultVendedor() {
		return (Vendedor) getWorkspace().findEntity("vendedor",
				null);
	}
	
	
    private Empresa getEmpresa()
    {
    	// Takes the first row of an unfiltered empresa query; an empty result makes get(0) throw.
    	return (Empresa)getWorkspace().getEntities("empresa", null, null).get(0);
    }

}
