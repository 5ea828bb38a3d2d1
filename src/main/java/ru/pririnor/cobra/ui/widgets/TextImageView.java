/*
 * An ImageView cell that draws its text centred in place of the image whenever the text is
 * non-empty. With null or empty text it falls back to normal image drawing. The text colour is
 * picked at draw time, blue when focused and black otherwise, with size and typeface taken from
 * resources.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.utils.TypefaceManager;

public class TextImageView extends ImageView {
	private String text;
	private TextPaint paint;
	private final int COLOR_DEFAULT = Color.BLACK;
	private final int COLOR_FOCUSED = Color.BLUE;
	private boolean focused = false;

	public TextImageView(Context context) {
		super(context);
		init();
	}

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Makes sure onDraw is called so the text can be painted.
		setWillNotDraw(false);
		paint = new TextPaint();
		paint.setColor(COLOR_DEFAULT);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.short_password_text_size));
		paint.setTypeface(TypefaceManager.getRobotoCondencedRegular());
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (TextUtils.isEmpty(text))
			super.onDraw(canvas);
		else {
			final int textXPos = getWidth() / 2;
			// Centres vertically: with height 60, ascent -30 and descent 10, the result is 30 -
			// (-20)/2 = 40.
			final int textYPos = (int) (getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);

			paint.setColor(focused ? COLOR_FOCUSED : COLOR_DEFAULT);
			canvas.drawText(text, textXPos, textYPos, paint);
		}
	}

	public void setFocused(boolean isFocused) {
		// Only stores the flag; the colour changes at the next draw.
		this.focused = isFocused;
	}
}
