/*
 * Turns each line of stubs/calls.txt into a call or a contact: the line is trimmed and split into
 * at most three whitespace fields, and the first word picks the kind. Lines with any other first
 * word, blank ones included, are skipped. A contact line gives the number and then a name, which
 * can hold spaces because the split stops at three fields. After launch the six slot labels are
 * paired with readable names, and the whole window is drawn into a bitmap the size of its decor
 * view.
 */
package org.wellaren.tool.lazydial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not part of the test run): fills the stand-in call log and contacts from
 * stubs/calls.txt, launches LazyDialActivity with its services, prints page 1's six labels and
 * writes a screenshot to target/lazydial-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LazyDialStart {

	@Test
	public void start() throws Exception {
		AppHost.registerPhoneProvider();
		for (String line : Files.readAllLines(new File("stubs/calls.txt").toPath())) {
			String[] f = line.trim().split("\\s+", 3);
			if (f[0].equals("call")) {
				// The prefix of the third field picks the type: out or missed, and anything else
				// is incoming. Its digits give the minutes, so a third field of out30 means an
				// outgoing call 30 minutes ago.
				int type = f[2].startsWith("out") ? CallLog.Calls.OUTGOING_TYPE
						: f[2].startsWith("missed") ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE;
				AppHost.addCall(f[1], type, Long.parseLong(f[2].replaceAll("\\D", "")));
			} else if (f[0].equals("contact")) {
				AppHost.addContact(f[2], f[1]);
			}
		}
		LazyDialActivity activity = AppHost.launch().get();
		String[] names = { "most dialled", "most incoming", "recent outgoing", "recent incoming",
				"favourite left", "favourite right" };
		String[] labels = AppHost.labels(activity);
		for (int i = 0; i < labels.length; i++) {
			System.out.println("page 1, " + names[i] + ": " + labels[i]);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/lazydial-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
