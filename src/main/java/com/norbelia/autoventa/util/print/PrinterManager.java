/*
 * Sends a text document to one output chosen by the printer string: a Bluetooth printer over a raw
 * RFCOMM socket, an on-screen preview activity, a PDF shared through a chooser, or a plain-text
 * share to another app. The public imprimir method picks the route, and each route returns a
 * Spanish status message rather than throwing. The Bluetooth route needs configureBluetooth to run
 * first, because it sets the adapter and device fields that the socket writer reads. Progress and
 * errors from the socket writer are shown as toasts posted to the main thread.
 */
package com.norbelia.autoventa.util.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.ui.print.DocumentPreviewPanel;
import com.iPrint.btConnection;
import com.iPrint.iObject;
import com.iPrint.iPaperType;
import com.iPrint.iPrint;
import com.iPrint.iPrinters;
import com.iPrint.iSettings;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class PrinterManager {
	public static final String CONSOLE = "console";
	public static final String PRINTER_NO_CONTROLS = "N/C";
	public static final String PRINTER_EPSON = "EPSON";
	public static final String PRINTER_PCL = "PCL";
	public static final String PRINTER_PDF = "PDF";

	/**
	 * Set by configureBluetooth and read by the body-only imprimirBluetooth; the socket is kept in
	 * a field so the finally block can close it.
	 */
	private BluetoothAdapter adapter;
	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private Context context;
	private Aplicacion aplicacion;
	public PrinterManager(Context context, Aplicacion application) {
		this.context = context;
		this.aplicacion = application;
	}

	/**
	 * The printer must not be null. A colon means a Bluetooth MAC address, such as
	 * "00:11:22:33:44:55". Any string that matches no route returns the default "No hay impresora
	 * asignada".
	 */
	public String imprimir(final String body, String printer) {
		String result = "No hay impresora asignada";
		if (printer.indexOf(":") != -1) {
			result = imprimirBluetooth(body, printer);
		} else if (printer.equals(CONSOLE)) {
			result = imprimirConsole(body);
		} else if (printer.equals(PRINTER_PDF)) {
			result = imprimirPdf(body);
		} else if (printer.endsWith(".log")) {
			result = imprimirFile(body, printer);
		}
		return result;
	}

	protected String imprimirBluetooth(String body, String address) {
		String result = null;
		// A false result means the address failed the adapter's format check; the adapter and
		// device checks that follow apply only to a well-formed address.
		if (configureBluetooth(address)) {
			if (adapter == null)
				result = "No hay disponible bluetooth";
			else if (!adapter.isEnabled())
				result = "Bluetooth desactivado";
			else if (device == null)
				result = "No encuentro dispositivo";
			else {
				result = imprimirBluetooth(body);
			}
		} else
			result = "No está disponible el Bluetooth";
		return result;
	}

	/**
	 * Returns only whether the address string is valid; a missing adapter is reported later by the
	 * caller through the null adapter field.
	 */
	protected boolean configureBluetooth(String address) {
		boolean result = BluetoothAdapter.checkBluetoothAddress(address);
		if (result) {
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				device = adapter.getRemoteDevice(address);
			}
		}
		return result;
	}

	/**
	 * Leaves delivery to an external print service, started with the MAC and text as extras;
	 * success is reported as soon as the service is started.
	 */
	protected String imprimirBluetoothBluesLib(String address, String body) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra("MAC", address);
		intent.putExtra("DATA", body);
		ComponentName comp = new ComponentName("com.blueslib.android.app", "com.blueslib.android.app.PrintService");
		intent.setComponent(comp);
		context.startService(intent);
		return "Impresión correcta";
	}

	/**
	 * Returns "Impresión correcta" or the message of the first exception caught; a failure when
	 * closing the socket in finally replaces that result.
	 */
	protected String imprimirBluetooth(String body) {
		String result = null;
		try {

			// Keeps only the leading "digits.digits" of the release, so "4.4.2" becomes 4.4; a
			// release without a dot, such as "11", is parsed whole as 11.0. The value is only
			// logged.
			double sdkVersion = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));
			long factor = aplicacion.getFactorBluetooth().longValue();
    		Log.i("PM","" + Build.VERSION.RELEASE + " " + sdkVersion + " utilizando createRfcommSocket factor de espera " + factor);

    		// Opens RFCOMM channel 1 by reflection instead of a service-UUID lookup; reflection
    		// failures land in the dedicated catch blocks below.
    		Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
			mostrar("Tipo Socket createRfcommSocket");
			socket = (BluetoothSocket) m.invoke(device, 1);
			socket.connect();
			mostrar("Conectada");
			DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
			// Send character by character, pausing according to the configured wait factor
			for (int i = 0; i < body.length(); i++) {
				try {
					// With factor 2, each character waits 20 ms, each form feed adds 8000 ms, and
					// 2000 ms pass before the stream closes.
					Thread.sleep(10 * factor);
				} catch (InterruptedException e) {
				}
				// DataOutputStream.write(int) sends only the low 8 bits of each char.
				dataOutputStream.write(body.charAt(i));
				if (body.charAt(i) == '\f') {
					// A form feed at the very end is not flushed here because the final flush
					// after the loop covers it.
					if (i + 1 < body.length()) {
						dataOutputStream.flush();
					}
					try {
						Thread.sleep(4000 * factor);
					} catch (InterruptedException e) {
					}
				}
			}
			dataOutputStream.flush();
			try {
				Thread.sleep(1000 * factor);
			} catch (InterruptedException e) {
			}
			dataOutputStream.close();

			result = "Impresión correcta";
		} catch (IOException e) {
			Log.e("PM", "IO " + e.getMessage(), e);
			mostrar("Error IO " + e.getMessage());
			result = e.getMessage();
		} catch (SecurityException e) {
			Log.e("PM", "SC " + e.getMessage(), e);
			mostrar("Error SC " + e.getMessage());
			result = e.getMessage();
		} catch (final NoSuchMethodException e) {
				result = e.getMessage();
				mostrar("Error NS " + e.getMessage());
				Log.e("PM", "NS " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			result = e.getMessage();
			mostrar("Error Ill1 " + e.getMessage());
			Log.e("PM", "ILL1 " + e.getMessage(), e);
		} catch (IllegalAccessException e) {
			result = e.getMessage();
			mostrar("Error Ill2 " + e.getMessage());
			Log.e("PM", "ILL2 " + e.getMessage(), e);
		} catch (InvocationTargetException e) {
			result = e.getMessage();
			mostrar("Error IV " + e.getMessage());
			Log.e("PM", "IV " + e.getMessage(), e);
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				result = e.getMessage();
				mostrar("Error IOF " + e.getMessage());
				Log.e("PM", "IO " + e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * imprimirBluetooth also runs on the print tasks' background thread, where no Toast can be
	 * made, so the message is shown from the main thread.
	 */
	private void mostrar(final String mensaje) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the text in the preview activity instead of printing it.
	 */
	protected String imprimirConsole(String body) {
		Intent myIntent = new Intent();
		myIntent.setClass(context, DocumentPreviewPanel.class);
		myIntent.putExtra("text", body);
		context.startActivity(myIntent);
		return "Impresión correcta";
	}

	/**
	 * The printer name only selects this route; the body goes as plain text through a chooser
	 * limited to one target package.
	 */
	protected String imprimirFile(final String body, String printer) {
		Log.i("PM",body.toString());
        Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.setPackage("ru.a402d.rawbtprinter");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, body);
	    shareIntent.setType("text/plain");
	    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
	    return "Impresión correcta";
	}

	protected String imprimirPdf(final String body) {
		// Each call overwrites the same file in the public Downloads folder.
		File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "previsualizacion.pdf");
		Document document = new Document();
		try (FileOutputStream salida = new FileOutputStream(pdfFile)) {
			PdfWriter.getInstance(document, salida);
			document.open();
			Font font = new Font(Font.FontFamily.COURIER, 10, Font.NORMAL);
			// Lines are split on carriage returns; StringTokenizer skips empty tokens, so
			// consecutive "\r" add no blank lines.
			StringTokenizer lineas = new StringTokenizer(body, "\r");
			while (lineas.hasMoreElements()) {
				String linea = lineas.nextToken();
				if (linea.contains("< NEW PAGE >")) {
					Log.i("DocPre", "Nueva página");
					// A page-break marker as the last line adds no trailing empty page.
					if (lineas.hasMoreElements())
				    	document.newPage();
				} else {
					document.add(new Phrase(linea, font));
				}
			}
			document.setPageSize(PageSize.A5);
			document.close();
		} catch (Exception e) {
		    e.printStackTrace();
		    // On any failure nothing is shared and the error text is returned.
		    return "Error PDF " + e.getMessage();
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/pdf");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		// The file is exposed through a FileProvider content URI with authority package name plus
		// ".provider", and read permission is granted to the receiving app.
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile));
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The print tasks hand in the application context, which needs a new task to start one.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    return "Impresión correcta";
	}

	/**
	 * Builds the job in the order the library is driven here: connect, attach connection and
	 * settings, then Start, Add, End and Print. The context parameter shadows the field.
	 */
	protected String imprimirIPrint(String body, Context context) {
		iSettings settings = new iSettings();
    	settings.SetPaperType(iPaperType.LETTER);
    	settings.PrinterType(iPrinters.EPSON);

    	iPrint iprint = new iPrint(context);
        btConnection connection = new btConnection();
        connection.Address("00:02:72:B0:7A:7F");
        
    	String result = null;
        try {
        	connection.Connect();
        	iprint.Connection(connection);
        	iprint.Settings(settings);

        	// When the connection does not come up, its own error message becomes the result.
        	if(connection.isConnected()) {
	        	iprint.Start();
	        	iObject object = new iObject();
	        	object.Text(body);

	        	iprint.Add(object);
	        	iprint.End();
	        	iprint.Print();
	        	result = "Impresión correcta";
        	} else {
        		result = connection.ErrorMessage();
        	}
        } catch (IOException e) {
        	result = e.getMessage();
        }
        return result;
    }
}
