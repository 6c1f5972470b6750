/*
 * Draws one of three viewfinder bitmaps centred on the canvas, chosen by a state number set from
 * outside. Nothing is drawn while the camera manager has no framing rectangle; the rectangle only
 * gates drawing, and its position is not used.
 */
package it.renvimex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public final class ViewfinderView extends View {
	private Bitmap off, on, ok;
	private int draw_state;
	private Paint paint;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		draw_state = 0;
		paint = new Paint();

		// Each cast assumes the drawable is a bitmap; any other resource type throws
		// ClassCastException.
		Drawable draw = getResources().getDrawable(R.drawable.mirino_off);
		off = ((BitmapDrawable) draw).getBitmap();
		
		draw = getResources().getDrawable(R.drawable.mirino_on);
		on = ((BitmapDrawable) draw).getBitmap();
		
		draw = getResources().getDrawable(R.drawable.mirino_ok);
		ok = ((BitmapDrawable) draw).getBitmap();
	}

	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}

		ok = null;
		off = null;
		on = null;
		paint = null;
		
		System.gc();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}

		// Any state other than 0 or 1, such as 2 or -1, selects ok.
		Bitmap what = off;
		if(draw_state == 0)
			what = off;
		else if(draw_state == 1)
			what = on;
		else
			what = ok;
		
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int ww = what.getWidth();
		int wh = what.getHeight();
		
		// For example, a canvas 480 wide and a bitmap 300 wide give a left edge of 90; a bitmap
		// wider than the canvas gives a negative offset and is clipped on both sides.
		w = (w - ww) / 2;
		h = (h - wh) / 2;
		
		canvas.drawBitmap(what, w,h,paint);
	}

	/**
	 * invalidate must be called on the UI thread; changeState uses postInvalidate, so it can be
	 * called from any thread.
	 */
	public void drawViewfinder() {
		invalidate();
	}
	
	public void changeState(int state) {
		// 0 = mirino_off, 1 = mirino_on, altro = mirino_ok
		draw_state = state;
		postInvalidate();
	}
}
