/*
 * Drives the font settings dialog opened by the config button: two seek bars set the contact and
 * function label sizes and radio buttons pick a font. The neutral button applies and stores the
 * choice and closes the dialog, the positive one resets the controls to defaults and keeps it
 * open, and the negative one closes it with no change.
 */
package org.wellaren.tool.lazydial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * Kept so that the test can destroy this activity and then open a new one with the same setup.
	 */
	private ActivityController<LazyDialActivity> controller;

	private AlertDialog dialog;

	@Before
	public void openConfig() {
		AppHost.registerPhoneProvider();
		controller = AppHost.launch();
		AppHost.click(controller.get(), R.id.config, false);
		// The config click leaves the settings dialog as the latest AlertDialog, which every
		// helper below works on.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	private float size(int id) {
		return ((TextView) controller.get().findViewById(id)).getTextSize();
	}

	/**
	 * Choosing BRUSHSCI along with the sizes makes each confirm after this call change the font
	 * too.
	 */
	private void setBars(int contact, int function) {
		((SeekBar) dialog.findViewById(R.id.contact_font_bar)).setProgress(contact);
		((SeekBar) dialog.findViewById(R.id.function_font_bar)).setProgress(function);
		((RadioButton) dialog.findViewById(R.id.brushsci)).performClick();
	}

	private void press(int button) {
		dialog.getButton(button).performClick();
		AppHost.settle();
	}

	@Test
	public void confirmAppliesAndStoresSizesRaisingSmallOnesToTen() throws Exception {
		// Function size 4 is below the minimum, so confirming shows 10 on the function labels,
		// while the contact labels take the full 30.
		setBars(30, 4);
		assertEquals("30", ((TextView) dialog.findViewById(R.id.contact_font_size)).getText().toString());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertEquals(30f, size(R.id.mostouttext), 0);
		assertEquals(10f, size(R.id.configtext), 0);
		assertEquals("fonts/BRUSHSCI.TTF", controller.get().getSharedPreferences("Preference", 0)
				.getString("favFont", ""));
		controller.pause().stop().destroy();
		// A new process starts the static at its initial value.
		java.lang.reflect.Field font = LazyDialActivity.class.getDeclaredField("_currentFont");
		font.setAccessible(true);
		font.set(null, "fonts/times.ttf");
		// The new activity must read the sizes and font back from storage, since the static no
		// longer carries them.
		openConfig();
		assertEquals(30f, size(R.id.favrighttext), 0);
		assertEquals(10f, size(R.id.promotetext), 0);
		assertTrue(((RadioButton) dialog.findViewById(R.id.brushsci)).isChecked());
		((RadioButton) dialog.findViewById(R.id.times)).performClick();
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("fonts/times.ttf", controller.get().getSharedPreferences("Preference", 0)
				.getString("favFont", ""));
	}

	@Test
	public void defaultValuesKeepTheDialogOpenAndCancelClosesIt() {
		float contact = size(R.id.favrighttext);
		setBars(50, 60);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		assertEquals((int) contact, ((SeekBar) dialog.findViewById(R.id.contact_font_bar)).getProgress());
		assertTrue(((RadioButton) dialog.findViewById(R.id.times)).isChecked());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(contact, size(R.id.favrighttext), 0);
	}
}
