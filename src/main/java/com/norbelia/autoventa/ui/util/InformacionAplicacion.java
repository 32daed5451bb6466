package com.norbelia.autoventa.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InformacionAplicacion {
	
	public static final String URL_SOURCE = "http://updates.example/";
	public static final String VERSION_FILE = "version_autoventa.txt";
	public static final String APK_NAME = "autoventa.android_3_0.apk";
	public static final String PACKAGE_NAME = "package:com.norbelia.autoventa";
	public static final String APP_NAME = "AutoVenta";
	
	
	class PInfo {
		private String appname = "";
		private String pname = "";
		private String versionName = "";
		private int versionCode = 0;
	}

	private Context context;
	
	public InformacionAplicacion(Context context){
		this.context = context;
	}
		
	public String getAndroidVersion(){
		 return android.os.Build.VERSION.RELEASE;
	} 
	/**
	 * getDeviceId needs the READ_PHONE_STATE permission.
	 */
	public String getImei(){
		TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	/**
	 * Obtiene el versionCode, versionName de un paquete por el nombre de la aplicacion
	 * 
	 * @param appName Nombre de la aplicación
	 * @return Array formado por VersionCode(0), VersionName(1)
	 */
	public String[] getInstallPackageVersionInfo(String appName) {
		// Matches by visible label rather than package name, and the first match wins. If nothing
		// matches, both entries are empty strings.
		ArrayList<PInfo> 	apps 			= getInstalledApps(false); 
		String 				versionName 	= "";
		String 				versionCode 	= "";
		String 				return_val[] 	= new String[2];

		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).appname.toString().equals(appName.toString())){
				versionCode = String.valueOf(apps.get(i).versionCode);
				versionName = apps.get(i).versionName.toString();
				break;
			}
		}
		return_val[0] = versionCode;
		return_val[1] = versionName;
		return return_val;
	}
	
	/**
	 * Obtiene la cadena de version de un fichero de texto de un servidor
	 * 
	 * @param urlSource URL de donde obtener el fichero
	 * @return String[]
	 */
	public String[] getVersionFromServer(String urlSource) {
		// Returns null after a URL or I/O error.
		String return_val[] = null;
		URL url;
		String valores = "";
		try {
				url = new URL(urlSource.toString());

				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(true);
				c.connect();

				InputStream in = c.getInputStream();

				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int     cont = 0;
				while ((cont = in.read(buffer)) != -1) {
					bo.write(buffer, 0, cont);
				}

				int     valInicio       = 0;
				int     valFin          = 0;
				String  return_value    = bo.toString();
				// One pass per "=" in what is left to read: each pass cuts the string at its value's
				// end.
				for (int i = return_value.indexOf("="); i != -1; i = return_value.indexOf("=")) {
					valInicio = i;
					valInicio++;
					// The value starts after "=" and any spaces, and only digits and dots are
					// kept. The text must not end right after an "=" or its spaces: charAt would
					// then throw StringIndexOutOfBoundsException, which is not caught here.
					while (return_value.charAt(valInicio) == ' ') {
						valInicio++;
					}
					valFin = valInicio;
					while ((!(return_value.charAt(valFin) == ';') && (((return_value.charAt(valFin) >= '0') && (return_value.charAt(valFin) <= '9')) || (return_value.charAt(valFin) == '.')))) {
						valores = valores.concat(Character.toString(return_value.charAt(valFin)));
						valFin++;
					}
					return_value = return_value.substring(valFin);
					valores += " ";
				}

				// Each value ends with a space, so "a = 3.0; b=12;" splits into ["3.0", "12"].
				return_val = valores.split(" ");
				bo.close();
				in.close();
		} catch (MalformedURLException e) {
			Log.e("Updater", "MalformedURLException", e); 
		} catch (IOException e) {
			Log.e("Updater", "IOExceptionException", e); 
		}
		return return_val;
	}

	/**
	 * Desinstala una aplicación dado el nombre del paquete
	 * @param packageName Nombre del paquete
	 * @return Intent con la acción de desinstalación
	 */
	public Intent unInstallApplication(String packageName){
		// packageName must be a "package:" URI, as in PACKAGE_NAME.
		Intent 	i 			= null;
		Uri 	packageURI 	= Uri.parse(packageName);;

		i = new Intent(Intent.ACTION_DELETE, packageURI);	
		return i;
	}
	/**
	 * Instala una aplicacion
	 * @param packageName Nombre del paquete
	 * @param filePath Path al fichero .apk
	 * @param app Nombre del fichero de la aplicación
	 * @return Intent con la acción de instalación
	 */
	public Intent installApplication(String packageName, String filePath,String app){
		Intent 			intent 		= null;
		Uri				appUri 		=  Uri.parse(packageName);;
		
		intent		= new Intent(Intent.ACTION_VIEW, appUri);
		// filePath and app are joined with no separator, so filePath must end in "/".
		// setDataAndType replaces the package URI passed to the constructor.
		intent.setDataAndType(Uri.fromFile(new File(filePath+app)), "application/vnd.android.package-archive");
	return intent;
	}

	/**
	 * Obtiene  las aplicaciones instaladas
	 * @param getSysPackages Si es true incluye también los paquetes sin versionName
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> 		res 		= new ArrayList<PInfo>();        
		List<PackageInfo> 		packs 		= context.getPackageManager().getInstalledPackages(0);
		
		for(int i=0;i<packs.size();i++) {
			PackageInfo p = packs.get(i);
			if ((!getSysPackages) && (p.versionName == null)) {
				continue ;
			}
			PInfo newInfo = new PInfo();
			newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			res.add(newInfo);
		}
		return res; 
	}
}
