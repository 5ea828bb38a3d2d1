/*
 * EditText that draws its hint itself under the typed text, so the hint stays visible while
 * typing: the part the user has typed is taken from the text and the rest comes from the original
 * hint. initPaint hides the built-in hint by making it transparent and copies its color into a
 * separate paint that onDraw uses. An optional MaskedWatcher reformats input through
 * MaskedFormatter and then rebuilds the drawn hint.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.ParseException;

import ru.pririnor.cobra.ui.utils.MaskedFormatter;

public class FloatingHintTypefaceEditText extends AppCompatEditText {

	private String hint;
	private final Paint mFloatingHintPaint = new Paint();
	private String originalHint;

	public FloatingHintTypefaceEditText(Context context, AttributeSet attrs) {

		super(context, attrs);
		initPaint();
	}

	public FloatingHintTypefaceEditText(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {

		// Requires the view to have a hint set, since toString on a null hint throws.
		originalHint = getHint().toString();
		hint = originalHint;
		int hintColor = getHintTextColors().getColorForState(new int[]{android.R.attr.stateNotNeeded}, 0);
		setHintTextColor(Color.TRANSPARENT);

		mFloatingHintPaint.set(getPaint());
		mFloatingHintPaint.setColor(hintColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Starts where the text starts and follows the horizontal scroll, so the hint moves along
		// with the text.
		final float x = getCompoundPaddingLeft() + getScrollX();
		final float y = getBaseline();
		final float s = getTextSize();
		mFloatingHintPaint.setTextSize(s);
		canvas.drawText(hint, x, y, mFloatingHintPaint);

		// Drawn after the hint so the typed text covers the hint's matching prefix.
		super.onDraw(canvas);
	}

	public void addMaskedWatcher(String mask) {

		addTextChangedListener(new MaskedWatcher(mask));
	}

	public class MaskedWatcher implements TextWatcher {

		String mResult = "";

		private String mMask;

		public MaskedWatcher(String mask) {

			mMask = mask;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {

			String mask = mMask;
			String string = s.toString();

			// Replacing the text below fires this callback again; matching the last result stops
			// that repeat.
			if(string.equals(mResult)) {
				return;
			}

			String result;
			try {
				MaskedFormatter formatter = new MaskedFormatter(mask);
				formatter.setValueContainsLiteralCharacters(false);
				// Character 1 marks unfilled mask positions, which the next block cuts off.
				formatter.setPlaceholderCharacter((char)1);
				result = formatter.valueToString(string);

				try {
					result = result.substring(0, result.indexOf(1));
					// Strips trailing mask literals: with mask "##-##" and result "12-", the '-'
					// matches the mask's '-' at index 2 and is removed, then '2' against '#' stops
					// the loop.
					while(result.charAt(result.length() - 1) == mask.charAt(result.length() - 1)) {
						result = result.substring(0, result.length() - 1);
					}
				} catch(Exception e) {}

				mResult = result;
				s.replace(0, s.length(), result);
			} catch(ParseException e) {
				// On a parse error the character at the reported offset is dropped; mResult is not
				// updated, so the next pass formats again.
				result = removeCharAt(string, e.getErrorOffset());
				s.replace(0, s.length(), result);
			}

			String text = s.toString();
			// Relies on the text being no longer than the original hint, or substring throws.
			hint = text + originalHint.substring(text.length());
			invalidate();
			getParent().requestLayout();
		}
	}

	/**
	 * Returns s without the character at pos; pos must lie inside s.
	 */
	static String removeCharAt(String s, int pos) {

		StringBuffer buf = new StringBuffer(s.length() - 1);
		buf.append(s.substring(0, pos)).append(s.substring(pos + 1));
		return buf.toString();
	}
}
