/*
 * Runs the com.alvira.framework helpers under Robolectric with native graphics, so bitmaps are
 * really decoded and drawn and their pixels can be read back. Each test gets its own Activity and
 * its own files in fresh temporary directories, drives the helpers through their public calls, and
 * checks the results through Robolectric shadows. The areas covered are handler queueing, bitmap
 * caching and PNG files, file encryption, the dialog wrappers, a flipper, a pager, a
 * surface-drawing panel and a bordered layout. HandlerManager is a shared singleton, so the
 * handler test unregisters the ids it used.
 */
package com.alvira.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.wellaren.tool.lazydial.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a freshly set-up
	 * Activity to use as its Context.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Each call makes a new temporary directory, so names never clash between calls, and a name
	 * that is never written, such as missing.png, points at a file that does not exist.
	 */
	private File file(String name) throws Exception {
		return new File(Files.createTempDirectory("fw").toFile(), name);
	}

	/**
	 * Messages written for an id with no handler are held and reach the handler once one is
	 * registered for that id, while unregistering the id first throws its held messages away.
	 */
	@Test
	public void queuedMessagesReachALaterHandlerAndUnregisteringDropsThem() {
		final List<Integer> got = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		HandlerManager hm = HandlerManager.getInstance();
		hm.writeMessageToHandler((byte) 21, Message.obtain(null, 1));
		hm.writeMessageToHandler((byte) 21, Message.obtain(null, 2));
		hm.writeMessageToHandler((byte) 22, Message.obtain(null, 3));
		// Dropping id 22 before any handler exists discards message 3, so the handler registered
		// for 22 afterwards gets nothing.
		hm.unregistHandler((byte) 22);
		hm.registHandler((byte) 21, handler);
		hm.registHandler((byte) 22, handler);
		hm.writeMessageToHandler((byte) 21, Message.obtain(null, 4));
		// The handler runs on the main looper, which Robolectric only runs when told to; idling it
		// delivers everything sent so far.
		shadowOf(Looper.getMainLooper()).idle();
		// Traced: 1 and 2 were held for id 21 and arrive in order once it is registered, then 4
		// follows; 3 was dropped with id 22.
		assertEquals(List.of(1, 2, 4), got);
		hm.unregistHandler((byte) 21);
		hm.unregistHandler((byte) 22);
	}

	@Test
	public void bitmapsAreCachedSavedLoadedEncryptedAndRecycled() throws Exception {
		BitMapManager bm = BitMapManager.getInstance();
		Bitmap icon = bm.getBitmap(activity.getResources(), R.drawable.ic_launcher512);
		// getBitmap caches by resource id, so the second call returns the very same object.
		assertSame(icon, bm.getBitmap(activity.getResources(), R.drawable.ic_launcher512));
		File plain = file("plain.png");
		File secret = file("secret.png");
		BitMapManager.saveBitmapToPng(icon, plain);
		BitMapManager.saveBitmapToPng(icon, secret, true);
		assertEquals(icon.getPixel(3, 3), bm.createBitmap(plain).getPixel(3, 3));
		assertEquals(48, BitMapManager.loadBitmap(plain).getWidth());
		// Without the decrypt flag the encrypted bytes do not decode as an image, and loadBitmap
		// returns null.
		assertNull(BitMapManager.loadBitmap(secret));
		assertEquals(icon.getPixel(3, 3), BitMapManager.loadBitmap(secret, true).getPixel(3, 3));
		assertNull(bm.createBitmap(file("missing.png")));
		// plain is a regular file, so no file can be created below it and the save reports an
		// IOException.
		assertThrows(IOException.class, () -> BitMapManager.saveBitmapToPng(icon, new File(plain, "no.png")));
		Bitmap loose = BitMapManager.loadBitmap(plain);
		bm.recycleBitmap(loose);
		// Recycling a cached bitmap also takes it out of the cache, which is why the next
		// getBitmap returns a fresh bitmap that is not recycled.
		bm.recycleBitmap(icon);
		Bitmap again = bm.getBitmap(activity.getResources(), R.drawable.ic_launcher512);
		assertFalse(again.isRecycled());
		bm.recycleAllBitmaps();
		assertTrue(loose.isRecycled() && again.isRecycled());
		// After recycleAllBitmaps the cache is empty, so the lookup decodes a new instance.
		assertFalse(again == bm.getBitmap(activity.getResources(), R.drawable.ic_launcher512));
	}

	@Test
	public void filesAndTextRoundTripThroughEncryption() throws Exception {
		File plain = file("a.txt");
		File enc = file("a.enc");
		File back = file("a.out");
		// Thirty characters repeated five times give 150 bytes of plaintext.
		byte[] data = "LazyDial keeps what it counts.".repeat(5).getBytes();
		Files.write(plain.toPath(), data);
		FileEncrypter.encrypt(plain, enc);
		// ISO-8859-1 maps every byte to exactly one character, so any ciphertext becomes a string,
		// and the plaintext word must not appear in it.
		assertFalse(new String(Files.readAllBytes(enc.toPath()), "ISO-8859-1").contains("LazyDial"));
		FileEncrypter.decrypt(enc, back);
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		// getWriter encrypts what is written into enc; closing it flushes the buffered text to the
		// file before getReader reads it back decrypted.
		BufferedWriter writer = FileEncrypter.getWriter(enc);
		writer.write("first line\nsecond line\n");
		writer.close();
		// Index 1 is the second line, so line breaks survive the encrypted round trip.
		assertEquals("second line", FileEncrypter.getReader(enc).lines().toArray()[1]);
	}

	@Test
	public void dialogsShowTheirTextAndCallTheirListeners() {
		final List<Integer> clicks = new ArrayList<Integer>();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicks.add(which);
			}
		};
		Alert alert = new Alert();
		alert.setOnClickListener(listener);
		alert.show(activity, "Title", "Body");
		// Robolectric records the latest AlertDialog, which is how the test reaches the dialog
		// that Alert built.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Body", shadowOf(shown).getMessage());
		assertEquals("Close", shown.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// AlertDialog hands a button click to its listener through a message on the main looper,
		// so this click and the one below are only delivered by the later idle, in click order.
		shown.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ConfirmAlert confirm = new ConfirmAlert(activity, "Yes", "No", null);
		confirm.setOkListener(listener);
		confirm.show("Sure?", "Really");
		shown = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button exists but is hidden, since its visibility can be read as GONE.
		assertEquals(View.GONE, shown.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE), clicks);
		Progress progress = new Progress();
		progress.show(activity, "", "Wait");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		progress.close();
		assertFalse(wait.isShowing());
	}

	/**
	 * Fixes the flipper at three TextView children, indexes 0 to 2; the view factories return
	 * null, so the test only tracks which existing child is shown.
	 */
	static class Flipper extends BasicViewFlipper {
		Flipper(Context context) {
			super(context);
			for (int i = 0; i < 3; i++) {
				addView(new TextView(context));
			}
		}

		@Override
		protected View createNextView() {
			return null;
		}

		@Override
		protected View createPreviousView() {
			return null;
		}

		/**
		 * Replays a horizontal drag of dx pixels at height 100 lasting 20 ms: a down, a move
		 * halfway, then an up.
		 */
		void fling(float dx) {
			dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
			dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
			dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
		}
	}

	@Test
	public void flingingFlipsToTheNextOrPreviousChild() {
		Flipper flipper = new Flipper(activity);
		flipper.fling(-100);
		assertEquals(1, flipper.getDisplayedChild());
		assertNotNull(flipper.getInAnimation());
		// Two rightward flings trace 1 to 0, then wrap from 0 to the last child, 2.
		flipper.fling(100);
		flipper.fling(100);
		assertEquals(2, flipper.getDisplayedChild());
		// A 5-pixel drag is too short to count, so the shown child stays 2.
		flipper.fling(5);
		assertEquals(2, flipper.getDisplayedChild());
	}

	/**
	 * Reports three pages and records every index it is asked to build, so the test can see that
	 * no page is built twice.
	 */
	static class Pages extends BasicViewPager {
		final List<Integer> made = new ArrayList<Integer>();

		Pages(Context context) {
			super(context);
		}

		@Override
		protected int getPageCount() {
			return 3;
		}

		@Override
		protected View instantPageView(Context context, int selected) {
			made.add(selected);
			return new TextView(context);
		}

		@Override
		protected void finishUpdate(View parent) {
		}
	}

	@Test
	public void pagesAreMadeOnceCachedAndShown() {
		Pages pages = new Pages(activity);
		activity.setContentView(pages);
		// Idling runs the pending layout work, so page 0 exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View first = pages.getCacheView(0);
		assertSame(first, pages.getChildAt(pages.getChildCount() - 1));
		pages.setCurrentItem(2, false);
		pages.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Jumping to 2 and back builds 1 and 2 once each, in index order, and page 0 comes from
		// the cache instead of being rebuilt.
		assertEquals(List.of(0, 1, 2), pages.made);
		assertSame(first, pages.getCacheView(0));
		assertEquals(first.getParent(), pages);
	}

	/**
	 * Draws onto a fixed 20 by 20 bitmap through a fake holder, records the last touch, and counts
	 * the latch down once per drawn frame, so three frames release the waiting test.
	 */
	static class Panel extends BasicDrawPanel {
		static final Bitmap SURFACE = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		/**
		 * lockCanvas always hands out a canvas over SURFACE, so whatever the panel's drawing
		 * thread paints can be read back as pixels.
		 */
		static final ShadowSurfaceView.FakeSurfaceHolder HOLDER = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(SURFACE);
			}
		};
		final CountDownLatch drawn = new CountDownLatch(3);
		MotionEvent touched;

		Panel(Context context) {
			super(context);
		}

		/**
		 * The panel registers its SurfaceHolder callbacks on this holder, which lets the test fire
		 * them by hand.
		 */
		@Override
		public SurfaceHolder getHolder() {
			return HOLDER;
		}

		@Override
		protected boolean userTouching(MotionEvent event) {
			touched = event;
			// The test expects this true to come back out of dispatchTouchEvent.
			return true;
		}

		@Override
		protected void canvasDrawing(Canvas c) {
			c.drawColor(0xff00ff00);
			drawn.countDown();
		}
	}

	@Test
	public void aThreadDrawsWhileTheSurfaceExistsAndTouchesReachThePanel() throws Exception {
		Panel panel = new Panel(activity);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		assertTrue(panel.dispatchTouchEvent(down));
		assertSame(down, panel.touched);
		// Calling surfaceCreated on each registered callback starts the drawing, as a real surface
		// would.
		for (SurfaceHolder.Callback callback : Panel.HOLDER.getCallbacks()) {
			callback.surfaceCreated(Panel.HOLDER);
		}
		// Waits up to five seconds for three canvasDrawing calls.
		assertTrue(panel.drawn.await(5, TimeUnit.SECONDS));
		panel.surfaceDestroyed(Panel.HOLDER);
		// The centre pixel holds the opaque green that canvasDrawing fills in.
		assertEquals(0xff00ff00, Panel.SURFACE.getPixel(10, 10));
	}

	@Test
	public void theBorderIsOneLineOfItsWidth() {
		AttributeSet vertical = Robolectric.buildAttributeSet().addAttribute(android.R.attr.orientation, "vertical").build();
		assertEquals(LinearLayout.VERTICAL, new BorderLayout(activity, vertical).getOrientation());
		BorderLayout layout = new BorderLayout(activity);
		layout.layout(0, 0, 30, 20);
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));
		int[] alphas = new int[30];
		for (int x = 0; x < 30; x++) {
			// The top byte of each ARGB pixel along row 10 is its alpha, so zero means nothing was
			// drawn there.
			alphas[x] = bitmap.getPixel(x, 10) >>> 24;
		}
		// The left edge is painted at column 0 and the right edge in column 28 or 29, allowing for
		// where a line at the right edge lands.
		assertTrue(alphas[0] > 0 && alphas[28] + alphas[29] > 0);
		// The sampled interior columns stay fully transparent, so only the border is painted.
		assertEquals(0, alphas[1] + alphas[15] + alphas[27]);
		// Shifting right by 8 and masking keeps the green byte of the top-edge pixel, which must
		// be within 8 of 0xcc.
		assertEquals(0xcc, bitmap.getPixel(15, 0) >> 8 & 0xff, 8);
	}
}
