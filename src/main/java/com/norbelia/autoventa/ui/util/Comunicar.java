/*
 * Screen with three buttons, each of which shows a progress dialog and starts a background task.
 * The shared dialog field pd is dismissed by the task's onPostExecute. Every request goes through
 * conectar, which builds <ruta>/<entidad>.xml from the server chosen in the spinner and adds Basic
 * credentials taken from the single aplicacion row. Task messages are appended to edtTexto through
 * publishProgress. The version task may start UpdateApp, which reports its progress back through
 * setMaxProgressDialog and setAmountProgressDialog.
 */
package com.norbelia.autoventa.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.norbelia.autoventa.AutoventaApplication;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.xml.EntityXmlReader;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Comunicaciones con el servidor de la oficina. Cargar trae cada tabla al terminal, Descargar envía
 * el trabajo de la liquidación abierta y Actualizar programa instala la versión nueva. Las tablas
 * viajan en el XML de los ficheros iniciales, una por fichero: <ruta>/<entidad>.xml.
 */
public class Comunicar extends Activity implements OnClickListener {

	/**
	 * The position in this array decides the server in getRuta: index 0 picks rutaServidor and any
	 * other index picks rutaServidorLocal.
	 */
	private static final String[] SERVIDORES = { "Internet", "Oficina" };

	private Spinner spnSeleccionServidor;
	private EditText edtTexto;
	/**
	 * Shared by all tasks. It is replaced on each click and again when VersionTask starts the
	 * download, so it always points at the dialog currently on screen.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comunicar);
		ArrayAdapter<String> servidores = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SERVIDORES);
		servidores.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spnSeleccionServidor = (Spinner) findViewById(R.id.spnSeleccionServidor);
		spnSeleccionServidor.setAdapter(servidores);
		edtTexto = (EditText) findViewById(R.id.edtTexto);
		findViewById(R.id.btnCargar).setOnClickListener(this);
		findViewById(R.id.btnDescargar).setOnClickListener(this);
		findViewById(R.id.btnActualizarPrograma).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clears the previous operation's messages before a new one writes its own.
		edtTexto.setText("");
		switch (v.getId()) {
		case R.id.btnCargar:
			pd = ProgressDialog.show(this, "AutoVenta", "Cargando...", true, false);
			// Runs on the thread pool executor, so the network work happens off the UI thread.
			new CargarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.btnDescargar:
			pd = ProgressDialog.show(this, "AutoVenta", "Descargando...", true, false);
			new DescargarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.btnActualizarPrograma:
			pd = ProgressDialog.show(this, "AutoVenta", "Comprobando la versión...", true, false);
			new VersionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	public void dismissProgressDialog() {
		// pd is null until the first button is pressed.
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * UpdateApp calls this from its background thread.
	 */
	public void setMaxProgressDialog(final int max) {
		// The dialog may only be touched on the UI thread, hence runOnUiThread. pd must already
		// hold the horizontal dialog that VersionTask creates before UpdateApp starts.
		runOnUiThread(new Runnable() {
			public void run() {
				pd.setMax(max);
			}
		});
	}

	public void setAmountProgressDialog(final int amount) {
		runOnUiThread(new Runnable() {
			public void run() {
				pd.setProgress(amount);
			}
		});
	}

	protected Workspace getWorkspace() {
		return AutoventaApplication.getWorkspace();
	}

	/**
	 * "Internet" is rutaServidor and "Oficina" rutaServidorLocal.
	 */
	protected String getRuta() {
		// The aplicacion row is looked up with a null key, that is, as the single configuration
		// row.
		Aplicacion aplicacion = (Aplicacion) getWorkspace().findEntity("aplicacion", null);
		return spnSeleccionServidor.getSelectedItemPosition() == 0 ? aplicacion.getRutaServidor()
				: aplicacion.getRutaServidorLocal();
	}

	/**
	 * Opens <ruta>/<entidad>.xml with the server's user and password as HTTP Basic authentication.
	 */
	protected HttpURLConnection conectar(String ruta, String entityName) throws IOException {
		Aplicacion aplicacion = (Aplicacion) getWorkspace().findEntity("aplicacion", null);
		// With ruta R and table cliente, the address is R/cliente.xml. The connection is only
		// opened later, by getResponseCode or getOutputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(ruta + "/" + entityName + ".xml").openConnection();
		String usuario = aplicacion.getUsuarioServidor() + ":" + aplicacion.getPasswordServidor();
		// The user and password are joined by a colon and encoded in UTF-8. NO_WRAP keeps the
		// Base64 text on one line, since a line break would split the header value.
		c.setRequestProperty("Authorization",
				"Basic " + Base64.encodeToString(usuario.getBytes("UTF-8"), Base64.NO_WRAP));
		return c;
	}

	private abstract class ComunicarTask extends AsyncTask<Object, String, Object> {
		@Override
		protected void onProgressUpdate(String... lineas) {
			// Runs on the UI thread; each published message becomes one line of the log.
			edtTexto.append(lineas[0] + "\n");
		}

		@Override
		protected void onPostExecute(Object result) {
			// Closes the dialog when any task ends; VersionTask overrides this to go on to the
			// download.
			dismissProgressDialog();
		}
	}

	/**
	 * Each table that the server has is loaded in one transaction by the first start's rule
	 * (Workspace.cargarEntidad), in the Workspace's order, so references resolve against the
	 * tables already loaded. A table keyed by its own id, whose rows nothing links to, is
	 * replaced whole by the server's rows.
	 */
	private class CargarTask extends ComunicarTask {
		@Override
		protected Object doInBackground(Object... params) {
			String ruta = getRuta();
			Workspace ws = getWorkspace();
			// The mappings are processed in the Workspace's order, one request per table.
			for (EntityMapping mapping : ws.getMappings()) {
				String tabla = mapping.getEntityName();
				try {
					HttpURLConnection c = conectar(ruta, tabla);
					int respuesta = c.getResponseCode();
					// A 401 ends the whole load, because every later request would send the same
					// credentials.
					if (respuesta == HttpURLConnection.HTTP_UNAUTHORIZED) {
						publishProgress("El servidor no acepta el usuario o la contraseña");
						break;
					}
					// Any other status skips only this table and keeps its current rows on the
					// device.
					if (respuesta != HttpURLConnection.HTTP_OK) {
						publishProgress(tabla + ": no está en el servidor, se deja como está");
						continue;
					}
					EntityXmlReader reader = mapping.getXmlReader();
					reader.setWorkspace(ws);
					reader.setInputStream(c.getInputStream());
					// The rows are parsed before the transaction opens, so a read error leaves the
					// table as it was and is reported by the outer handler.
					List<Entity> entities = reader.parse();
					ws.beginTransaction();
					try {
						if (mapping.getProperty("id").isPublicKey()) {
							// The delete happens inside the transaction, so a rollback brings the
							// old rows back if any row fails to load.
							ws.deleteTable(tabla);
						}
						for (Entity entity : entities) {
							ws.cargarEntidad(mapping, entity);
						}
						ws.commit();
						publishProgress(tabla + ": " + entities.size() + " cargados");
					} catch (PersistenceException e) {
						// Undoes both the delete and the rows already loaded for this table; the
						// loop then goes on to the next table.
						ws.rollback();
						publishProgress(tabla + ": error, se deja como está. " + e.getMessage());
					}
				} catch (IOException e) {
					publishProgress(tabla + ": error de comunicación. " + e.getMessage());
					// A communication error stops the remaining tables as well.
					break;
				} catch (PersistenceException e) {
					// A read error affects only this table; the loop continues.
					publishProgress(tabla + ": error al leer. " + e.getMessage());
				}
			}
			return null;
		}
	}

	/**
	 * Sends the open liquidación and what hangs from it, one table per request.
	 */
	private class DescargarTask extends ComunicarTask {
		@Override
		protected Object doInBackground(Object... params) {
			Workspace ws = getWorkspace();
			// No order is given, so when more than one liquidación has cerrada=0, the first row
			// returned is the one sent.
			List<Entity> liquidaciones = ws.getEntities("liquidacion", "cerrada=0", null);
			if (liquidaciones.isEmpty()) {
				publishProgress("No hay liquidación abierta");
				return null;
			}
			Liquidacion liquidacion = (Liquidacion) liquidaciones.get(0);
			// The LinkedHashMap keeps the order of insertion, so tables are sent as listed: the
			// liquidación, then clients and machines, then each header table followed by its
			// lines.
			Map<String, List<Entity>> tablas = new LinkedHashMap<String, List<Entity>>();
			// Only that first liquidación is sent, even if the query returned more than one.
			tablas.put("liquidacion", liquidaciones.subList(0, 1));
			tablas.put("cliente", liquidacion.getClientes());
			tablas.put("maquina", liquidacion.getMaquinas());
			tablas.put("factura", liquidacion.getFacturas());
			// The line lists are built by collecting the lines of every header already placed in
			// the map.
			tablas.put("lineafactura", new ArrayList<Entity>());
			for (Factura factura : (List<Factura>) (List) tablas.get("factura")) {
				tablas.get("lineafactura").addAll(factura.getLineaFacturas());
			}
			tablas.put("cobro", liquidacion.getCobros());
			tablas.put("pedido", liquidacion.getPedidos());
			tablas.put("lineapedido", new ArrayList<Entity>());
			for (Pedido pedido : (List<Pedido>) (List) tablas.get("pedido")) {
				tablas.get("lineapedido").addAll(pedido.getLineaPedidos());
			}
			tablas.put("obsequio", liquidacion.getObsequios());
			tablas.put("lineaobsequio", new ArrayList<Entity>());
			for (Obsequio obsequio : (List<Obsequio>) (List) tablas.get("obsequio")) {
				tablas.get("lineaobsequio").addAll(obsequio.getLineaObsequios());
			}
			tablas.put("reparacion", liquidacion.getReparaciones());
			tablas.put("lineareparacion", new ArrayList<Entity>());
			for (Reparacion reparacion : (List<Reparacion>) (List) tablas.get("reparacion")) {
				tablas.get("lineareparacion").addAll(reparacion.getLineaReparaciones());
			}
			String ruta = getRuta();
			for (Map.Entry<String, List<Entity>> tabla : tablas.entrySet()) {
				try {
					// The map keys must match the mappings' entity names, because each one also
					// names the file on the server.
					int respuesta = enviar(ruta, ws.getMapping(tabla.getKey()), tabla.getValue());
					if (respuesta == HttpURLConnection.HTTP_UNAUTHORIZED) {
						publishProgress("El servidor no acepta el usuario o la contraseña");
						break;
					}
					// A status other than 200 or 401 is logged as "no enviados" with its code, and
					// the loop goes on to the next table.
					publishProgress(tabla.getKey() + ": " + tabla.getValue().size()
							+ (respuesta == HttpURLConnection.HTTP_OK ? " enviados" : " no enviados (" + respuesta + ")"));
				} catch (IOException e) {
					publishProgress(tabla.getKey() + ": error de comunicación. " + e.getMessage());
					break;
				}
			}
			return null;
		}

		/**
		 * Writes the entities as the XML that EntityXmlReader reads, from EntityMapping.toMap.
		 */
		private int enviar(String ruta, EntityMapping mapping, List<Entity> entities) throws IOException {
			// The reader is used here only for its collection and entity tag names, so the sent
			// XML has the same shape the load reads.
			EntityXmlReader reader = mapping.getXmlReader();
			HttpURLConnection c = conectar(ruta, mapping.getEntityName());
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			XmlSerializer xml = Xml.newSerializer();
			// Opening the output stream connects using POST; the body is streamed while the
			// entities are written.
			xml.setOutput(c.getOutputStream(), "UTF-8");
			xml.startDocument("UTF-8", null);
			xml.startTag(null, reader.getCollectionTag());
			for (Entity entity : entities) {
				xml.startTag(null, reader.getEntityTag());
				for (Map.Entry<String, Object> valor : mapping.toMap(entity).entrySet()) {
					// A null value writes no element at all, so that field is missing from the
					// entity in the XML.
					if (valor.getValue() != null) {
						// Each value is written as text through toString, with the map key as the
						// element name.
						xml.startTag(null, valor.getKey()).text(valor.getValue().toString()).endTag(null, valor.getKey());
					}
				}
				xml.endTag(null, reader.getEntityTag());
			}
			xml.endTag(null, reader.getCollectionTag());
			xml.endDocument();
			// Reading the status code completes the request and waits for the server's answer.
			return c.getResponseCode();
		}
	}

	/**
	 * Compares the server's version with the installed one and, when the server's is newer, lets
	 * UpdateApp download and install it.
	 */
	private class VersionTask extends ComunicarTask {
		@Override
		protected Object doInBackground(Object... params) {
			InformacionAplicacion informacion = new InformacionAplicacion(Comunicar.this);
			String[] servidor = informacion.getVersionFromServer(
					InformacionAplicacion.URL_SOURCE + InformacionAplicacion.VERSION_FILE);
			String[] instalada = informacion.getInstallPackageVersionInfo(InformacionAplicacion.APP_NAME);
			// Without a readable server version the task returns null, so onPostExecute only
			// closes the dialog.
			if (servidor == null || servidor[0].length() == 0) {
				publishProgress("No se puede leer la versión del servidor");
				return null;
			}
			publishProgress("Versión del servidor: " + servidor[0] + ", instalada: " + instalada[0]);
			// The versions are compared as numbers: server "12" beats installed "9", which a text
			// comparison would not. An empty installed version counts as older.
			return instalada[0].length() == 0 || Integer.parseInt(servidor[0]) > Integer.parseInt(instalada[0]);
		}

		@Override
		protected void onPostExecute(Object nueva) {
			dismissProgressDialog();
			// Boolean.TRUE.equals also covers the null result returned when the version could not
			// be read.
			if (Boolean.TRUE.equals(nueva)) {
				// The new horizontal dialog replaces pd, so UpdateApp's progress calls update it.
				pd = new ProgressDialog(Comunicar.this);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage("Descargando el programa...");
				pd.setCancelable(false);
				pd.show();
				UpdateApp update = new UpdateApp();
				update.setActivity(Comunicar.this);
				// Passes the package address and the file name under which UpdateApp handles it.
				update.execute(InformacionAplicacion.URL_SOURCE + InformacionAplicacion.APK_NAME,
						InformacionAplicacion.APK_NAME);
			} else if (Boolean.FALSE.equals(nueva)) {
				edtTexto.append("El programa está actualizado\n");
			}
		}
	}
}
