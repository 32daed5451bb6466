/*
 * Start screen of the app: on first creation it binds the shared workspace to the activity on a
 * background task behind a progress dialog, then lays out the menu buttons and fills an
 * information panel with counts and seller data read from the workspace. Each button opens another
 * screen, and configuration asks for a password first. Static fields coordinate startup across
 * recreations, so the task's result lands on whichever Main is on screen when it ends. Leaving
 * with back commits any open workspace transaction.
 */
package com.norbelia.autoventa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.ui.agenda.LiquidacionTabbedPanel;
import com.norbelia.autoventa.ui.agenda.PedidoTablePanel;
import com.norbelia.autoventa.ui.guia.ClienteTablePanel;
import com.norbelia.autoventa.ui.stock.ArticuloTablePanel;
import com.norbelia.autoventa.ui.util.Comunicar;
import com.norbelia.autoventa.ui.util.Configuracion;
import com.norbelia.autoventa.ui.util.map.AutoventaMapView;
import com.norbelia.autoventa.util.Preferencias;
import com.norbelia.autoventa.util.text.StringFormater;

public class Main extends AppCompatActivity implements View.OnClickListener{

	/**
	 * True once this activity, or the one it was restored from, started or joined the startup; it
	 * is saved in the instance state so a rotation does not run the startup twice.
	 */
	private boolean iniciado;
	/**
	 * Flipped by tapping the information text; when true the panel also shows the total debt and
	 * the errors stored in preferences.
	 */
	private boolean mostrarDeuda;
	/**
	 * Startup progress dialog; onStart checks it so the fields are not read before
	 * configureDisplay has set the layout.
	 */
	private ProgressDialog pd;
	// The workspace that the startup task was run on, and the Main that the running task fills in
	// when it ends (null once it has ended). A new process has a new workspace.
	private static Workspace iniciadoEn;
	private static Main enEspera;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.restoreValues(savedInstanceState);
		// Initialization runs once per task and process. A Main created while it runs, such as
		// after a rotation, waits for it; a later recreation rebuilds the layout directly because
		// the workspace has its context.
		if (enEspera != null){
			this.iniciado = true;
			enEspera = this;
			pd = ProgressDialog.show(this, "AutoVenta",	"Iniciando...", true, false);
		}else if (!this.iniciado || iniciadoEn != getWorkspace()){
			this.iniciado = true;
			iniciadoEn = getWorkspace();
			enEspera = this;
			pd = ProgressDialog.show(this, "AutoVenta",	"Iniciando...", true, false);
			// The thread-pool executor lets the task run alongside other AsyncTasks instead of
			// queuing on the default serial executor.
			new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			// Startup already done in this process, so the layout is built at once and onStart
			// fills the fields.
			this.configureDisplay();
		}
	}
	@Override
	public void onStart(){
		super.onStart();
		// While the startup dialog shows, no layout is set yet, so onPostExecute fills the fields
		// instead.
		if (pd == null || !pd.isShowing()){
			this.updateFields();
		}
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Commit, roll back if that fails, and close the workspace in both cases, so no open
		// transaction is left behind on exit.
		if (getWorkspace().isTransactionActive()){
			try{
				getWorkspace().commit();
			}catch (PersistenceException pe){
				getWorkspace().rollback();
				Log.e("OnBackPressed", "Error al grabar", pe);
			}
			getWorkspace().close();
		}
		try{
			this.finish();
		}catch (Throwable th){
			Log.e("OnBackPressed", "Error al finalizar", th);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		int viewId = v.getId();
		switch (viewId){
			case R.id.btnClientes:
				intent = new Intent();
				intent.setClass(Main.this, ClienteTablePanel.class);
				this.startActivity(intent);
				break;
			case R.id.btnArticulos:
				intent = new Intent();
				intent.setClass(Main.this, ArticuloTablePanel.class);
				if (this.getAplicacion().getModificarArticulos().equals(Boolean.TRUE)){
					intent.putExtra("readOnly", true);
				}
				this.startActivity(intent);
				break;	
			case R.id.btnLiquidacion:
				intent = new Intent();
				intent.setClass(Main.this, LiquidacionTabbedPanel.class);
				intent.putExtra("entity", 0);
				this.startActivity(intent);
				break;
			case R.id.btnComunicaciones:
				intent = new Intent();
				intent.setClass(Main.this, Comunicar.class);
				this.startActivity(intent);
				break;
			case R.id.btnPedidos:
				intent = new Intent();
				intent.setClass(Main.this, PedidoTablePanel.class);
				this.startActivity(intent);
				break;
			case R.id.btnConfiguracion:
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
				builder.setTitle("Configuración");
				builder.setMessage("Contraseña :");
				// Password field; its text is read only when Aceptar is pressed.
				final EditText input = new EditText(Main.this);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				builder.setView(input);
				builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {
			           String value = input.getText().toString();
			           // A matching administrator password opens configuration with limited false,
			           // an empty entry opens it with limited true, and any other text closes the
			           // dialog without opening anything.
			           if (validarPassword(value)){
			        	   Intent intent = new Intent();
			        	   intent.setClass(getApplicationContext(), Configuracion.class);
			        	   intent.putExtra("entity", 0);
			        	   intent.putExtra("limited", false);
			        	   Main.this.startActivity(intent);
			           }else if (value.length()==0){
			        	   Intent intent = new Intent();
			        	   intent.setClass(getApplicationContext(), Configuracion.class);
			        	   intent.putExtra("entity", 0);
			        	   intent.putExtra("limited", true);
			        	   Main.this.startActivity(intent);
			           }
			         }
			    });
				builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				    	// Canceled.
				    }
				});
				builder.show();
				break;
			case R.id.txtInformacion:
				this.mostrarDeuda = !this.mostrarDeuda;
				this.updateFields();
				break;
		}//end switch
	}//end onClick
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is what onOptionsItemSelected matches to open the map.
		menu.add(0, 1, 1, "Mapa");

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:	
				this.startActivity(new Intent(this,AutoventaMapView.class));
				break;
		}
		// Returns true for every item, including ids not handled here.
		return true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("iniciado", this.iniciado);
		outState.putBoolean("mostrarDeuda", this.mostrarDeuda);
	}

	private void restoreValues(Bundle savedInstanceState){
		// Both default to false with no saved state, as on a first launch, which makes onCreate
		// run the startup.
		this.iniciado = false;
		this.mostrarDeuda = false;
		if (savedInstanceState != null){
			this.iniciado = savedInstanceState.getBoolean("iniciado");
			this.mostrarDeuda = savedInstanceState.getBoolean("mostrarDeuda");
		}
	}
	public static Workspace getWorkspace(){
		return AutoventaApplication.getWorkspace();
	}
	public static void mostrarMensaje(Context context, String mensaje){
		Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
		toast.show();
	}
	/**
	 * False when the aplicacion entity is absent; otherwise an exact, case-sensitive comparison
	 * with the stored administrator password.
	 */
	private boolean validarPassword(String password) {
		boolean result = false;
		Aplicacion app = (Aplicacion)Main.getWorkspace().findEntity("aplicacion", null);
		if (app != null){
			if (app.getPasswordAdministrador().equals(password)){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Binds the workspace to an activity off the main thread; all UI work happens in onPostExecute
	 * on the main thread.
	 */
	private class InitializeTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... arg0) {
			// Uses the Main that started the task, even if a rotation has since replaced it.
			Main.getWorkspace().setContext(Main.this);
			return null;
		}
		@Override
		protected void onPostExecute(Object result){
			// The Main on screen now, which a recreation during the startup may have replaced.
			Main main = enEspera;
			enEspera = null;
			// A Main recreated mid-startup shows its own dialog, so it is the current one's dialog
			// that is dismissed here.
			if (main.pd != null){
				main.pd.dismiss();
			}
			main.configureDisplay();
			main.updateFields();
		}
	}
	/**
	 * Must run before updateFields, which looks up text views in this layout.
	 */
	private void configureDisplay(){
		setContentView(R.layout.main);
		this.findViewById(R.id.btnClientes).setOnClickListener(this);
		this.findViewById(R.id.btnLiquidacion).setOnClickListener(this);
		this.findViewById(R.id.btnComunicaciones).setOnClickListener(this);
		this.findViewById(R.id.btnConfiguracion).setOnClickListener(this);
		this.findViewById(R.id.btnArticulos).setOnClickListener(this);
		// Some layouts have no orders button, hence the null check; when present it is hidden if
		// getNumeroPedido is -1 or lower.
		if (this.findViewById(R.id.btnPedidos) != null) {
			if (this.getVendedor().getNumeroPedido() > -1){
				this.findViewById(R.id.btnPedidos).setOnClickListener(this);
			}else{
				this.findViewById(R.id.btnPedidos).setVisibility(View.GONE);
			}
		}

		this.findViewById(R.id.txtInformacion).setOnClickListener(this);
	}
	protected Vendedor getVendedor(){
		return (Vendedor)Main.getWorkspace().findEntity("vendedor", null);
	}
	/**
	 * Builds the panel text line by line; a failure inside the seller block ends that block but
	 * keeps the lines already appended, and the version line is still attempted.
	 */
	private void updateFields() {
		Vendedor vendedor = this.getVendedor();
		StringBuffer buffer = new StringBuffer();
		try{
			buffer.append("Vendedor       : " + vendedor.getNombre() + "\n");
			buffer.append("Clientes       : " + getWorkspace().getEntities("cliente",null,null).size()	+ "\n");
			buffer.append("Artículos      : " + getWorkspace().getEntities("articulo",null,null).size()	+ "\n");
			buffer.append("Facturas       : " + getWorkspace().getEntities("factura",null,null).size() + "\n");
			buffer.append("Saldo Monedas  : "	+ StringFormater.format(vendedor.getSaldoCaja(), "##,###,###.##")	+ "\n");
			if (this.mostrarDeuda){
				buffer.append("Total Deuda    : "	+ StringFormater.format(vendedor.getTotalPendiente(), "##,###,###.##")	+ "\n");
			}
			buffer.append("Últ.Fact.Trans.: " + vendedor.getUltimaFacturaTraspasada() + "\n");
			// The next invoice line appears only when getNumeroFactura is 0 or more; the order
			// line below follows the same rule.
			if (vendedor.getNumeroFactura() > -1){
				buffer.append("Próxima Factura: " + vendedor.getProximoNumeroFactura() + "\n");
			}
			if (vendedor.getNumeroPedido() > -1){
				buffer.append("Próximo Pedido : " + vendedor.getProximoNumeroPedido() + "\n");
			}
			buffer.append("Próximo Cliente: " + vendedor.getUltimoCliente()	+ "\n");
		} catch (Exception e) {
		}
		try {
			// Keeps only the leading major.minor part of the OS release so it parses as a double,
			// e.g. "8.1.0" becomes 8.1; a release with no dot, such as "11", has no match, stays
			// unchanged and parses as 11.
			double ver = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));
			buffer.append("Versión        : "	+ this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName	+ " / " + StringFormater.format(ver,"###.##")+" ("+this.getAplicacion().getFactorBluetooth()+")\n");
		} catch (PackageManager.NameNotFoundException nnf2) {
		}
		if (this.mostrarDeuda){
			// Shown only in debt mode, together with the total debt line.
			buffer.append("Error       : "	+ new Preferencias(getApplicationContext()).leerErrores());
		}
		((TextView) this.findViewById(R.id.txtNombreEmpresa)).setText(this.getEmpresa().getRazonSocial() + " - "	+ this.getEmpresa().getNombreComercial());
		((TextView) this.findViewById(R.id.txtInformacion)).setText(buffer.toString());
		((TextView) this.findViewById(R.id.txtInformacion)).setMovementMethod(new ScrollingMovementMethod());
	}
	protected Empresa getEmpresa(){
		return (Empresa)Main.getWorkspace().findEntity("empresa", null);
	}
	protected Aplicacion getAplicacion(){
		return (Aplicacion)Main.getWorkspace().findEntity("aplicacion", null);
	}
	/**
	 * Builds a one-line screen description: density and densityDpi, the size class, x and y dpi,
	 * then pixel width and height, e.g. "2.0 320 (normal: 320.0,320.0) (1080,1920)".
	 */
	protected String monitorInformation(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		StringBuffer result = new StringBuffer(metrics.density+" "+metrics.densityDpi);
		result.append(" (");
		// The low 4 bits of screenLayout are the size class: 0 undefined, 1 small, 2 normal, 3
		// large, 4 xlarge.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			result.append("xLarge");
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
			result.append("large");
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			result.append("normal");
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
			result.append("small");
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED){
			result.append("N/D");
		}
		result.append(": "+metrics.xdpi+","+metrics.ydpi+") ");
		result.append("("+getResources().getDisplayMetrics().widthPixels+","+getResources().getDisplayMetrics().heightPixels+")");
		return result.toString();
	}
}
