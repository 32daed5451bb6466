/*
 * Tabbed settings screen. The application tab always appears and receives the "limited" flag,
 * while the company and seller tabs are added only when "limited" is false. The launching intent
 * must carry extras, since getExtras is read without a check. A missing "limited" key reads as
 * false and shows all three tabs.
 */
package com.norbelia.autoventa.ui.util;

import android.content.Intent;
import android.widget.TabHost;

import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.ui.EntityTabbedPanel;
import com.norbelia.autoventa.ui.aplicacion.AplicacionPanel;
import com.norbelia.autoventa.ui.aplicacion.EmpresaPanel;
import com.norbelia.autoventa.ui.guia.VendedorPanel;

public class Configuracion extends EntityTabbedPanel {

	@Override
	protected void configureTabs(TabHost tabHost) {
		Intent intentAplicacion;
		
		//Configuración de aplicación
		intentAplicacion = createIntent(AplicacionPanel.class);
		intentAplicacion.putExtra("limited", getIntent().getExtras().getBoolean("limited"));
		addTab(tabHost, "aplicacion", intentAplicacion);
		
		//Datos empresa
		if(!getIntent().getExtras().getBoolean("limited"))
			addTab(tabHost, "empresa", createIntent(EmpresaPanel.class));

		//Datos vendedor
		if(!getIntent().getExtras().getBoolean("limited"))
			addTab(tabHost, "vendedor", createIntent(VendedorPanel.class));
	}

	@Override
	protected String getTabbedTitle() {
		return "Configuración";
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("aplicacion");
	}	
}
