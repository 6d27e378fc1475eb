/*
 * Base for a ViewFlipper that pages by horizontal swipes. Every touch is passed to a
 * GestureDetector before normal dispatch. A fling whose horizontal travel exceeds the sensitivity
 * shows the next or previous child with slide animations. Subclasses supply the child views. The
 * sensitivity starts at 10 pixels and can be changed through setSensitivity.
 */
package com.alvira.framework;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import org.wellaren.tool.lazydial.R;

/**
 * 왼쪽 오른쪽 화면 넘기는 화면에 대해 구현한다.
 * */

public abstract class BasicViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {

	private GestureDetector detector;
	private Context context;
	private int sensitivity;

	public BasicViewFlipper(Context context) {
		super(context);
		setFlipInterval(0);// 자동슬라이딩이 몇초 간격으로 일어날 것인지 결정하는 것 같다.
		detector = new GestureDetector(context, this);
		this.context = context;
		setLongClickable(true);
		setSensitivity(10);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// onDown, onScroll and onSingleTapUp all return false, so the detector reports an event as
		// handled only when a fling ends. Children therefore still get down and move events, and
		// only the final up of a fling is kept from them.
		return detector != null && detector.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}

	/**
	 * 
	 * 플리핑을 처리한다.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Only the x distance counts; the velocities are ignored. Example: a fling from x=300 to
		// x=250 gives 50, which is above the default 10, so showNext runs. A fling from 300 to 295
		// gives 5 and nothing changes, yet true is still returned.
		if ((e1.getX() - e2.getX()) > getSensitivity()) { // 오른쪽에서 왼쪽으로
			setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.left_in));

			setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.left_out));
			showNext();

		} else if ((e1.getX() - e2.getX()) < -getSensitivity()) { // 왼쪽에서 오른쪽으로
			setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_in));
			setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_out));
			showPrevious();

		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * 한번에 넘어갈 수 있는 감지 픽셀 사이즈
	 */
	protected void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	private int getSensitivity() {
		return sensitivity;
	}

	private int getCurrentViewindex() {
		View v = getCurrentView();
		int count = getChildCount();
		int index = -1;
		for (int i = 0; i < count; ++i) {
			if (v == getChildAt(i)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 오른쪽으로 밀었을 때 다음 화면을 보여주어야 하는 view
	 * */
	protected abstract View createNextView();

	/**
	 * 왼쪽으로 밀었을 때 다음 화면을 보여주어야 하는 view
	 * */
	protected abstract View createPreviousView();

}
