/*
 * Sets up crash reporting when the process starts and holds the Workspace that the whole app
 * shares through a static field. An ErrorSender built from the application context and its
 * preferences is registered with the ACRA error reporter around ACRA.init. Other code reaches the
 * workspace through getWorkspace, and highResolution reads a flag from its "aplicacion" entity.
 */
package com.norbelia.autoventa;

import android.app.Application;

import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.util.ErrorSender;
import com.norbelia.autoventa.util.Preferencias;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_toast_text)
public class AutoventaApplication extends Application {
	/**
	 * Created when the class loads, so it lives as long as the process; Main compares against it
	 * to tell that the process was restarted.
	 */
	private static Workspace ws = new Workspace();
	
	@Override
	public void onCreate() {
		ErrorSender sender = new ErrorSender(
				this.getApplicationContext(), 
				new Preferencias(this.getApplicationContext()));
		ErrorReporter.getInstance().setReportSender(sender);
		ACRA.init(this);
		// ACRA.init adds a sender for the placeholder form key; setting ours again keeps the
		// reports on the device.
		ErrorReporter.getInstance().setReportSender(sender);
		super.onCreate();
	}

	public static Workspace getWorkspace(){
		return ws;
	}
	protected Aplicacion getAplicacion(){
		return (Aplicacion)AutoventaApplication.getWorkspace().findEntity("aplicacion", null);
	}
	public boolean highResolution(){
		return this.getAplicacion().getHighResolution();
	}

}
