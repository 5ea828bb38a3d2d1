/*
 * An ImageView that paints an optional label centred over its image. The label's size, colour and
 * bold condensed typeface come from app resources. onSizeChanged keeps an inset rectangle whose
 * centre places the text, and draw paints the image first and the label on top.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.utils.TypefaceManager;

public class ProgressImageView extends ImageView {
	private final TextPaint textPaint = new TextPaint();
	private RectF viewRect = new RectF();
	private CharSequence drawText;

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(App.instance.getResources().getDimensionPixelSize(R.dimen.engine_start_stop_text_size));
		textPaint.setColor(App.instance.getResources().getColor(R.color.progress_indicator_stroke_color));
		textPaint.setTypeface(TypefaceManager.getRobotoCondencedBold());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Inset by 2 px per side; a 100x60 view gives (2,2,98,58), centred at (50,30).
		viewRect.set(2, 2, w - 2, h - 2);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (!TextUtils.isEmpty(drawText)) {
			float xPos = viewRect.centerX();
			// Centres the glyph box on centerY: with ascent -30 and descent 10, the baseline is
			// centerY + 20 - 10 = centerY + 10.
			float yPos = (viewRect.centerY() + ((textPaint.descent() - textPaint.ascent()) / 2) - textPaint.descent());
			canvas.drawText(drawText.toString(), xPos, yPos, textPaint);
		}
	}

	public void setDrawText(CharSequence drawText) {
		// Stores the text only; it appears on the next draw.
		this.drawText = drawText;
	}

}
