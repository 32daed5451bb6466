/*
 * A tabbed detail view of a Cliente. The title shows the client's code and names, and the tabs
 * open related lists plus the client editor. Whether the factura, pedido, obsequio and reparacion
 * tabs appear depends on the vendedor's numbering fields. Detail intents built here drop the
 * readOnly extra.
 */
package com.norbelia.autoventa.ui.guia;

import android.content.Intent;
import android.widget.TabHost;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.EntityTabbedPanel;
import com.norbelia.autoventa.ui.agenda.FacturaTablePanel;
import com.norbelia.autoventa.ui.agenda.ObsequioTablePanel;
import com.norbelia.autoventa.ui.agenda.PedidoTablePanel;
import com.norbelia.autoventa.ui.agenda.ReparacionTablePanel;

/**
 * Vista de detalles de un {@link Cliente}
 */
public class ClienteTabbedPanel extends EntityTabbedPanel {

	@Override
	protected void configureTabs(TabHost tabHost) {
		
		// A numero field of -1 hides its tab; any value of 0 or more shows it. For example,
		// numeroPedido = -1 removes the pedido tab. getVendedor re-queries the workspace on each
		// of these calls.
		if(getVendedor().getNumeroFactura() > -1)
			addTab(tabHost, "factura", createDetailIntent(FacturaTablePanel.class));
		if(getVendedor().getNumeroPedido() > -1)
			addTab(tabHost, "pedido", createDetailIntent(PedidoTablePanel.class));
		if(getVendedor().getNumeroObsequio() > -1)
			addTab(tabHost, "obsequio", createDetailIntent(ObsequioTablePanel.class));
		if(getVendedor().getNumeroReparacion() > -1)
			addTab(tabHost, "reparacion", createDetailIntent(ReparacionTablePanel.class));

		// These three tabs are always present. The cliente tab uses createIntent rather than a
		// detail list intent.
		addTab(tabHost, "ultimaventa", createDetailIntent(UltimaVentaTablePanel.class));
		addTab(tabHost, "maquina", createDetailIntent(MaquinaTablePanel.class));
		addTab(tabHost, "cliente", createIntent(ClientePanel.class));
	}
	
	/**
	 * Obtiene el título de la cabecera
	 * 
	 * @return título de la cabecera: código, razón social y nombre comercial del cliente
	 */
	@Override
	protected String getTabbedTitle() {
		Cliente cliente;
		
		cliente = (Cliente)getSelectedEntity();
		
		// The title has two lines: the codigo and razon social, then the nombre comercial.
		return cliente.getCodigo() + " "  + cliente.getRazonSocial() + "\n" + cliente.getNombreComercial();
	}
	
	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("cliente");
	}
	
	@Override
	protected Intent createDetailIntent(Class<?> detailClass, String filter) {
		Intent intent;
		
		intent = super.createDetailIntent(detailClass, filter);
		// Whatever readOnly extra the base intent carried is removed before the tab's activity
		// receives it.
		intent.removeExtra("readOnly");
		return intent;
	}

	protected boolean updateEntity(Entity selectedEntity) {
		return true;
	}
	
	
	protected Vendedor getVendedor() {
		// A null filter returns the first vendedor found. The result is not cached.
		return (Vendedor)getWorkspace().findEntity("vendedor", null);
	}

}
