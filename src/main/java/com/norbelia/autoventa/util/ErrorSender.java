package com.norbelia.autoventa.util;

import android.content.Context;
import android.util.Log;

import com.norbelia.autoventa.R;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Guarda los informes de error en el fichero de errores
 */
public class ErrorSender implements ReportSender {

	private Context context;
	private Preferencias preferencias;

	public ErrorSender(Context context, Preferencias preferencias) {
		this.context = context;
		this.preferencias = preferencias;
	}

	/**
	 * Reports are never sent off the device: each one is appended to the error file and also
	 * written to the log.
	 */
	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		
		// no enviamos a ningún lado, dejamos el mensaje en el fichero de errores y en el log
		preferencias.guardarError(this.cuerpoMensaje(report));
		Log.e("Error", cuerpoMensaje(report));
	}
	
	/**
	 * Rellena el cuerpo del mensaje de error con los datos necesarios.
	 * @param report Datos del error
	 * @return Cadena con el mensaje
	 */
	private String cuerpoMensaje(CrashReportData report) {
		// One labelled line per field, in a fixed order: app name, version code, Android version,
		// model, custom data, stack trace and logcat.
		return new StringBuffer().append("Aplicación : "+context.getString(R.string.app_name)+"\n")
		.append("Versión    : "+report.get(ReportField.APP_VERSION_CODE)+"\n")
		.append("Android    : "+report.get(ReportField.ANDROID_VERSION)+"\n")
		.append("Modelo     : "+report.get(ReportField.PHONE_MODEL)+"\n")
		.append("Información: "+report.get(ReportField.CUSTOM_DATA)+"\n")
		.append("Stack      : "+report.get(ReportField.STACK_TRACE)+"\n")
		.append("Log        : "+report.get(ReportField.LOGCAT)+"\n").toString();
	}

}
