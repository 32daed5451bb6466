/*
 * Downloads an APK in the background, then opens the system installer for it. setActivity must be
 * called before execute, because both the download and the result step use that activity for
 * progress, dialogs and starting the installer. doInBackground takes the URL as arg[0] and the
 * file name as arg[1], stores the file under download on external storage, and returns "OK" or
 * null. onPostExecute then either installs or shows an error toast.
 */
package com.norbelia.autoventa.ui.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga el apk del programa y lanza su instalación
 *
 */
public class UpdateApp extends AsyncTask<String,String,String> {

	 private static final int BUFFER = 1024;
	 private static final String PATH_DOWNLOAD = "/download/";
     private Comunicar activity;
     private File apkFile;
     public void setActivity(Comunicar _activity){        
    	this.activity = _activity;        
    } 
    
     @Override
    protected void onPostExecute(String result) {
    	activity.dismissProgressDialog();
    	if(result != null){
    	    	//Instalo el nuevo apk
    	    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	    	// The installer reads the apk through the app's FileProvider: a file:// URI is refused
    	    	intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apkFile),
    	    			"application/vnd.android.package-archive");
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); 
    	    	activity.startActivity(intent); 
    	    	activity.finish();
    	}else{
    		Toast.makeText(activity, "Error en la descarga del programa", Toast.LENGTH_LONG).show();
    	}
    	super.onPostExecute(result);
    }
 
   @Override
	protected String doInBackground(String... arg) {

		String result = null;
		int count = 1;
		try {
			URL url = new URL(arg[0]);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.connect();

			String PATH = Environment.getExternalStorageDirectory()+PATH_DOWNLOAD;
			File file = new File(PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			// apkFile is kept in a field because onPostExecute needs it to build the install URI.
			// Any old copy with the same name is deleted first.
			apkFile = new File(file, arg[1]);
			if (apkFile.exists()) {
				apkFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(apkFile);
			// getContentLength gives -1 when the server sends no length.
			activity.setMaxProgressDialog(c.getContentLength());
			InputStream is = c.getInputStream();

			byte[] buffer = new byte[BUFFER];
			int len1 = 0;
			while ((len1 = is.read(buffer)) != -1) {
				// Progress is the read count times BUFFER, not the bytes written: the third read
				// reports 3072 even if it returned fewer bytes.
				activity.setAmountProgressDialog(count*BUFFER);
				fos.write(buffer, 0, len1);
				count++;
			}
			fos.close();
			is.close();
			result = "OK";

		} catch (Exception e) {
			Log.e("UpdateAPP", "Update error! ", e);
		}
		return result;
	}
}
