package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import ru.autoconnex.app.R;

/**
 * A ProgressBar with a text view centered in the bar.
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private int textColor = Color.BLACK;
	private float textSize = 15;
	private final Paint textPaint = new Paint();
	private final Rect bounds = new Rect();

	/**
	 * Instantiates a new TextProgressBar.
	 *
	 * @param context the context
	 */
	public TextProgressBar(Context context) {
		super(context);
		init();
	}

	/**
	 * Instantiates a new TextProgressBar.
	 *
	 * @param context the context
	 * @param attrs   the an AttributeSet
	 */
	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init so the paint starts with their text, colour and size.
		setAttrs(attrs);
		init();
	}

	/**
	 * Instantiates a new TextProgressBar.
	 *
	 * @param context  the context
	 * @param attrs    the an AttributeSet
	 * @param defStyle the style for the TextProgressBar
	 */
	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(attrs);
		init();
	}

	private void init() {
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		// Bounds are measured here and again on each text or size change, for width and centring.
		textPaint.getTextBounds(text, 0, text.length(), bounds);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The width is fitted to the text bounds
		int width = bounds.width();
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private void setAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextProgressBar, 0, 0);

			// A missing text attribute yields null, which setText turns into "".
			setText(a.getString(R.styleable.TextProgressBar_tpbText));
			setTextColor(a.getColor(R.styleable.TextProgressBar_tpbTextColor, Color.BLACK));
			setTextSize(a.getDimension(R.styleable.TextProgressBar_tpbTextSize, 15));

			a.recycle();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the text in the center of the progress bar
		int x = (getWidth() / 2) - bounds.centerX();
		int y = (getHeight() / 2) - bounds.centerY();
		canvas.drawText(text, x, y, textPaint);
	}

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text.
	 *
	 * @param text the new text
	 */
	public synchronized void setText(String text) {
		// Null is stored as "" so drawing and measuring never receive null.
		if (text != null)
			this.text = text;
		else
			this.text = "";

		textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
		requestLayout();
		postInvalidate();
	}

	/**
	 * Gets the text color.
	 *
	 * @return the text color
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * Sets the text color.
	 *
	 * @param textColor the new text color
	 */
	public synchronized void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);

		postInvalidate();
	}

	/**
	 * Gets the size of the text.
	 *
	 * @return the text size
	 */
	public float getTextSize() {
		return textSize;
	}

	/**
	 * Sets the text size.
	 *
	 * @param textSize the new text size
	 */
	public synchronized void setTextSize(float textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(textSize);

		textPaint.getTextBounds(text, 0, text.length(), bounds);
		requestLayout();
		postInvalidate();
	}
}
