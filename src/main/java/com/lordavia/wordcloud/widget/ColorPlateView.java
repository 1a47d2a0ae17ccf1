/*
 * Paints a horizontal strip of equal-width filled bands, one per color passed to setColors, each
 * the full measured height; nothing is drawn while the list is null or empty, and setColors keeps
 * the list reference and schedules a redraw.
 */
package com.lordavia.wordcloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ColorPlateView extends View {

	private List<Integer> colors;
	private Paint paint;

	public ColorPlateView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (colors == null || colors.size() == 0) return;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Float band width, e.g. 300 px and 4 colors give 75 px bands starting at 0, 75, 150 and
		// 225.
		float itemWidth = (float)width / colors.size();
		for (int i = 0; i < colors.size(); i++) {
			float left = itemWidth * i;
			paint.setColor(colors.get(i));
			canvas.drawRect(left, 0, left + itemWidth, height, paint);
		}

	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
		postInvalidate();
	}
}
