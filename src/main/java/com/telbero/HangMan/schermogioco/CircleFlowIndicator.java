/*
 * Draws a row of outlined circles, one per page, with a filled circle that slides between them as
 * scrolling is reported. onScrolled stores the page index and fractional offset and asks for a
 * redraw, and onDraw places the filled circle at the matching point.
 */
package com.telbero.HangMan.schermogioco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View
{

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;
	private float radius = 5;
	private int mCount;
	private float currentScroll = 0;
	private int scrollPosition;
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG)
			, mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	
	public CircleFlowIndicator(Context context) {
		super(context);
		// Adding 0xFF000000 sets the fill color's alpha byte to fully opaque; the stroke color is
		// opaque black.
		initColors(0xFF000000 + 0x0000FF66, 0xFF000000, STYLE_FILL, STYLE_STROKE);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors(0xFF000000 + 0x0000FF66, 0xFF000000, STYLE_FILL, STYLE_STROKE);
	}

	/**
	 * Returns the index of the current page.
	 */
	public int getScrollPosition() {
		return scrollPosition;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = mCount;

		// Starts the row two radii per circle left of center. Example: width 100, radius 5 and
		// count 3 give posx 20 and centers at 25, 40 and 55.
		int posx = (getWidth() / 2) - (int) (count * (radius + radius));
		// The cast applies to height minus radius before the integer halving; circles are centered
		// at posy plus radius.
		int posy = (int) (getHeight() - radius) / 2;

		// These styles are set on every draw and override whatever initColors chose.
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintFill.setStyle(Paint.Style.FILL);

		// Draw stroked circles
		for (int iLoop = 0; iLoop < count; iLoop++) {
			float drawLong = posx + radius + (iLoop * ((radius + radius) + radius));
			canvas.drawCircle(drawLong, posy + (radius), radius, mPaintStroke);
		}

		// Draw the filled circle according to the current scroll
		float toDraw = (scrollPosition + currentScroll) * 3;
		float drawLong = posx + radius + (toDraw * radius);

		canvas.drawCircle(drawLong, posy + (radius), radius,	mPaintFill);
	}

	@SuppressWarnings("deprecation")
	private void initColors(int fillColor, int strokeColor, int fillStyle, int strokeStyle) {
		switch (strokeStyle) {
			case STYLE_FILL:
				mPaintStroke.setStyle(Paint.Style.FILL);
				break;

			default:
				// STYLE_STROKE
				mPaintStroke.setStyle(Paint.Style.STROKE);
				break;
		}
		mPaintStroke.setColor(strokeColor);

		switch (fillStyle) {
			case STYLE_STROKE:
				mPaintFill.setStyle(Paint.Style.STROKE);
				break;

			default:
				// STYLE_FILL
				mPaintFill.setStyle(Paint.Style.FILL);
				break;
		}
		mPaintFill.setColor(fillColor);
	}

	public void onScrolled(int position, float positionOffset) {
		scrollPosition = position;
		currentScroll = positionOffset;
		invalidate();
	}

	public int getmCount() {
		return mCount;
	}

	/**
	 * Does not invalidate, so the new count appears on the next draw.
	 */
	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

}
