package com.norbelia.autoventa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, AutoventaApplication and then Main, waits for the first-start
 * load, prints the main screen and writes it to target/main.png. README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Builds Main and lets its InitializeTask finish. */
	public static Main startMain() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// setup() alone returns before the first-start load ends; the wait lasts until
		// txtInformacion can be found.
		Datos.esperar(() -> main.findViewById(R.id.txtInformacion) != null);
		return main;
	}

	@Test
	public void run() throws Exception {
		Main main = startMain();
		System.out.println(((TextView) main.findViewById(R.id.txtNombreEmpresa)).getText());
		System.out.println(((TextView) main.findViewById(R.id.txtInformacion)).getText());
		View screen = main.getWindow().getDecorView();
		// The decor view has its laid-out size only after setup(), so the bitmap takes the
		// screen's real width and height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Main holds the workspace statically, so it is closed here the way the other tests close
		// theirs in @After.
		Main.getWorkspace().close();
	}
}
