/*
 * Has no assertions and fails only if the login activity can't be built, drawn or saved. NATIVE
 * graphics mode makes drawing the decor view put real pixels into the bitmap.
 */
package com.valmero.iofdelivery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.BindException;

import stub.DeliveryServer;

/**
 * The app's start on this machine: opens the launcher activity in Robolectric, beside the server
 * stand-in (started here unless one already runs), and saves the screen to target/screen.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		DeliveryServer server = null;
		try {
			server = DeliveryServer.start("stubs/server/data.json");
		} catch (BindException alreadyRunning) {
		}
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + activity.getLocalClassName() + " saved to target/screen.png");
		if (server != null) {
			server.stop();
		}
	}
}
