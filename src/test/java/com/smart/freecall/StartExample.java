/*
 * Runs the app's start as a demonstration rather than a check. It launches through Host and builds
 * MainActivity from the intent the launcher screen started. It then prints the device facts, the
 * tab labels and the dial state, and draws the main window to target/main-screen.png. Native
 * graphics mode lets the draw produce real pixels in the bitmap.
 */
package com.smart.freecall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.smart.freecall.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the host's part, then the app from its launcher screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Host.setUp();
		System.out.println("stand-in server on 127.0.0.1:" + Host.server.port());
		Intent next = Host.launch(new Intent());
		System.out.println("device: imsi " + com.smart.freecall.util.RequestParm.imsi + ", connect type "
				+ com.smart.freecall.util.CommonUtil.getConnectType(org.robolectric.RuntimeEnvironment.getApplication()));
		System.out.println("WelcomeActivity opened " + next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.idleUntil(() -> true);
		StringBuilder tabs = new StringBuilder();
		for (int id : new int[] { R.id.text_tongxunlu, R.id.text_bohao, R.id.text_renwu, R.id.text_gengduo }) {
			tabs.append(((TextView) main.findViewById(id)).getText()).append(' ');
		}
		System.out.println("tabs: " + tabs.toString().trim());
		View keypad = main.findViewById(R.id.keyboard_panel);
		// The keypad may be missing from the layout, hence the null check before isShown.
		System.out.println("dial tab shown, keypad " + (keypad != null && keypad.isShown() ? "shown" : "hidden")
				+ ", number \"" + ((TextView) main.findViewById(R.id.bohao_telshow)).getText() + "\"");
		View root = main.getWindow().getDecorView();
		// EXACTLY specs force a size of 480 by 800 pixels. The window is measured and laid out by
		// hand before drawing so that its views have bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png.getPath());
	}
}
