package com.weldania.fi.custom;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text fits the view, but not below a minimum size.
 * Text that still does not fit at the minimum is left to the view's own ellipsize setting.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * The smallest size, in scaled pixels.
	 */
	private static final float MIN_TEXT_SIZE_SP = 10;

	/**
	 * The size given in the layout, in pixels.
	 */
	private float originalTextSize;
	private float minTextSize;
	/**
	 * Not initialized here: the TextView constructor may already set it through onTextChanged.
	 */
	private boolean needsResize;

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		originalTextSize = getTextSize();
		minTextSize = Math.min(originalTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
	}

	/**
	 * A size set from code becomes the size that resetTextSize goes back to.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		init();
		needsResize = true;
	}

	/**
	 * Goes back to the layout's size, so a shrink for an earlier text does not carry over to the
	 * next one.
	 */
	public void resetTextSize() {
		if (originalTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		}
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		needsResize = true;
		// A TextView of fixed size may only redraw for a new text, so ask for the layout that
		// fits it.
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (needsResize) {
			needsResize = false;
			resizeText();
		}
	}

	private void resizeText() {
		CharSequence text = getText();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Before the first layout there is nothing to fit.
		if (text == null || text.length() == 0 || width <= 0 || originalTextSize <= 0) {
			return;
		}

		// A height that follows the text gives no limit.
		int height = -1;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null || params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		}
		int maxLines = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getMaxLines() : -1;

		float size = originalTextSize;
		while (size > minTextSize && !fits(text, size, width, height, maxLines)) {
			size = Math.max(size - 1, minTextSize);
		}

		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private boolean fits(CharSequence text, float size, int width, int height, int maxLines) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, true);

		if (maxLines > 0 && layout.getLineCount() > maxLines) {
			return false;
		}
		if (height > 0 && layout.getHeight() > height) {
			return false;
		}
		return true;
	}
}
