package com.norbelia.autoventa.util;

import android.content.Context;

import com.norbelia.autoventa.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Plain-file storage in the app's private files directory, currently used for the error log.
 */
public class Preferencias {
	
	private Context context;
	
	private final static String FILE_NAME_ERRORES = "errores.txt";
	
	public Preferencias(Context context) {
		this.context = context;
	}
	
	/**
	 * Guarda una linea en el fichero de errores
	 * @param mensaje  Mensaje a escribir
	 * @return ID. del mensaje de error en caso de error<br/>0 si ok
	 */
	public int guardarError(String mensaje) {
		return write(FILE_NAME_ERRORES, mensaje);
	}

	/**
	 * Obtiene el contenido del fichero de errores
	 * @return String con el contenido del fichero de errores
	 */
	public String leerErrores() {
		return read(FILE_NAME_ERRORES);
	}

	/**
	 * Borra el fichero de errores
	 */
    public void borrarErrores() {
        context.deleteFile(FILE_NAME_ERRORES);
    }

	
	/**
	 * Guarda el mensaje en un fichero, a continuación del contenido actual
	 * @param FILE_NAME Nombre del fichero
	 * @param mensaje Mensaje a guardar
	 * @return ID. del mensaje de error en caso de error, 0 si ok
	 */
	private int write (String FILE_NAME, String mensaje) {
    	// openFileOutput with MODE_PRIVATE overwrites, so appending is done by reading the whole
    	// file and rewriting it with the new message at the end.
    	String actual = read(FILE_NAME);
    	// A file that is there but can't be read is kept as it is, and the message is not saved.
    	if (actual == null && context.getFileStreamPath(FILE_NAME).exists()) return R.string.txt_error_gravar;
    	int result = 0;
		// Escribir en el fichero de errores
		try (OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
			// A missing file gives null, which is treated as empty; each message is
			// preceded by a dashed separator line.
			String msgError = (actual != null ? actual : "") + "--------------------------------\n" + mensaje;
			out.write(msgError, 0, msgError.length());
		}
		catch (Exception e) {
            // The error result is a string resource id, so any nonzero value means failure.
            result = R.string.txt_error_gravar;
		}
		return result;
	}

	/**
	 * Lee el contenido del fichero
	 * @param FILE_NAME Nombre del fichero 
	 * @return Contenido o NULL en caso de error
	 */
	private String read(String FILE_NAME) {
		// Stays null when the file does not exist or any read error occurs.
		String result = null;
		StringBuffer datalog = new StringBuffer();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_NAME)))) {
	        String line;
	        while ((line = reader.readLine()) != null) {
		        // Every line, including the last, ends with "\n" in the result, whatever line
		        // endings the file had.
		        datalog.append(line + "\n");	        	
	        }
	        result = datalog.toString();
	    }
		catch (Exception e) {
	    }
	    return result;
	}

}
