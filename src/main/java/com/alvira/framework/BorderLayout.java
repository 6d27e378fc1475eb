package com.alvira.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BorderLayout extends LinearLayout {
	private int width = 1;// 디폴트 1픽셀로 두자.

	public BorderLayout(Context context) {
		super(context);
		setLineWidth(width);
		setWillNotDraw(false);// 기본적으로는 그려지지 않으므로 그려지도록 하기 위해서는 false로 지정해야
								// onDraw가 호출됨.반드시 해줘야 함.
	}

	public BorderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLineWidth(width);
		setWillNotDraw(false);// 기본적으로는 그려지지 않으므로 그려지도록 하기 위해서는 false로 지정해야
								// onDraw가 호출됨.반드시 해줘야 함.
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint strokePaint = new Paint();
		strokePaint.setColor(0xffcccccc);//기본 컬러를 채택
		strokePaint.setStyle(Paint.Style.STROKE); // 선으로 채워주기로 스타일을
													// 지정해야 boundary가 생김.
		strokePaint.setStrokeWidth(getLineWidth());
		Rect r = canvas.getClipBounds();
		Rect outline = new Rect(0, 0, r.right - getLineWidth(), r.bottom - getLineWidth());// 오른쪽과
																							// 밑에 픽셀선이
																							// 추가되도록
																							// 라인
																							// 선사이즈를
																							// 뺌.
		canvas.drawRect(outline, strokePaint);
	}

	public int getLineWidth() {
		return width;
	}

	public void setLineWidth(int width) {
		this.width = width;
	}

}
