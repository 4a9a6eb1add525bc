/*
 * Drives the image matrix from touch events: one pointer moves the image, and two pointers scale
 * it about the view's centre by the ratio of the finger spacing. setCutHieght fits the image once.
 * It reads the screen sizes and the current drawable, so it must come after setScreen_W,
 * setScreen_H and the image being set.
 */
package com.lorrera.jianzhi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image that the user moves with one finger and zooms with two, for cropping. Once the screen
 * size and cut height are set, the image is scaled to cover the width and the cut height and is
 * centred on the screen.
 */
public class DragImageView extends ImageView {

	private Activity mActivity;
	private int screen_W, screen_H, cutHeight;
	/**
	 * This single matrix accumulates every pan and zoom, and each change is applied with
	 * setImageMatrix.
	 */
	private Matrix matrix = new Matrix();
	private float lastX, lastY, lastDist;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setCutHieght(int cutHeight) {
		this.cutHeight = cutHeight;
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Takes the larger of the two ratios so that both the width and the cut height are
			// covered. Example: width 1080, cut 600, image 540x540 gives max(2, 1.11) = 2, so the
			// image becomes 1080x1080.
			float scale = Math.max((float) screen_W / d.getIntrinsicWidth(), (float) cutHeight / d.getIntrinsicHeight());
			matrix.setScale(scale, scale);
			// Centres on screen_H, not cutHeight. In the example with screen_H 1920, the offsets
			// are (1080-1080)/2 = 0 and (1920-1080)/2 = 420.
			matrix.postTranslate((screen_W - d.getIntrinsicWidth() * scale) / 2,
					(screen_H - d.getIntrinsicHeight() * scale) / 2);
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The spacing when the second finger lands is the base for the first scale step.
			lastDist = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continue dragging with the finger that stays down.
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = distance(event);
				// Spacings of 10 pixels or less are skipped so a near-zero base cannot give a huge
				// ratio. lastDist is still updated.
				if (lastDist > 10 && dist > 10) {
					// The ratio is applied to the current scale. Going from 200 to 220 pixels
					// multiplies it by 1.1.
					matrix.postScale(dist / lastDist, dist / lastDist, getWidth() / 2f, getHeight() / 2f);
				}
				lastDist = dist;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		}
		// Consumes every event so that the rest of the gesture keeps arriving.
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
