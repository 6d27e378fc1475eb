/*
 * Base for views that draw on their own thread. Surface creation starts a loop that locks the
 * holder's canvas, calls onDraw (which forwards to the subclass's canvasDrawing) and posts the
 * frame. Surface destruction clears the active flag and joins the thread. Touches reach the
 * subclass's userTouching under the same lock as drawing, so a touch is never handled in the
 * middle of a frame.
 */
package com.alvira.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 독자적으로 그려야 하는 영역의 부모 클래스이다.
 * */
public abstract class BasicDrawPanel extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Static, so every panel shares this lock, and drawing in one panel also holds off touches in
	 * another.
	 */
	private static final Object lock = new Object();
	private volatile boolean isActive;
	private Thread thread;
	private SurfaceHolder holder = getHolder();

	public BasicDrawPanel(Context context) {
		super(context);
		holder.addCallback(this);
	}

	private void start() {
		if (!isActive()) {
			this.setActive(true);
			thread = new Thread(this);
			thread.start();
		}
	}

	private void stop() {
		this.setActive(false);
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (this.isActive()) {
			Canvas c = this.holder.lockCanvas();
			// lockCanvas gives null while the surface cannot be drawn on; yielding lets the loop
			// retry without drawing.
			if (c == null) {
				Thread.yield();
			} else {
				synchronized (lock) {
					try {
						onDraw(c);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posting in finally keeps the canvas from staying locked when
						// canvasDrawing throws.
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

	private boolean isActive() {
		return isActive;
	}

	private void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	/**
	 * 해당 스크린에서 보여주어야 하는 화면을 그려준다.
	 * */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvasDrawing(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (lock) {
			return userTouching(event);
		}
	}

	protected abstract boolean userTouching(MotionEvent event);

	protected abstract void canvasDrawing(Canvas c);
	
	protected void setTransparentBackground(){
		setZOrderOnTop(true); 
		holder.setFormat(PixelFormat.TRANSPARENT);  
	}
	
}
