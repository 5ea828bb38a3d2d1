/*
 * A row of PIN-style cells that mirrors a hidden, fully transparent EditText, which is what
 * actually receives keyboard input. Tapping the row focuses that field and raises the soft
 * keyboard. Every text change and focus change redraws the cells through updateFields. When the
 * text reaches `length` characters, the registered OnCompleteListener fires. buildFields must run
 * before any text or focus callback, because those callbacks read both `fields` and
 * `anchorEditText`. Depending on the bullets attribute, each cell shows either its digit or a
 * filled background.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;

public class PasswordInputView extends LinearLayout implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	public interface OnCompleteListener {
		void onComplete();
	}

	/**
	 * Number of cells used when the pivLength attribute is absent.
	 */
	private static final int DEFALT_FIELD_LENGTH = 5;

	private int length = DEFALT_FIELD_LENGTH;
	private TextImageView[] fields;
	/**
	 * One params object is shared by every cell; width and height come from the cell attributes
	 * and default to WRAP_CONTENT.
	 */
	private final LinearLayout.LayoutParams itemLayoutParams;
	private EditText anchorEditText;
	private OnCompleteListener listener;
	/**
	 * When true, a filled cell shows a background only; when false, it shows the typed character
	 * over a transparent image.
	 */
	private boolean isBullets = true;

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		setOnClickListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordInputView, 0, 0);
		try {
			length = a.getInteger(R.styleable.PasswordInputView_pivLength, DEFALT_FIELD_LENGTH);
			int width = a.getDimensionPixelSize(R.styleable.PasswordInputView_pivCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			int height = a.getDimensionPixelSize(R.styleable.PasswordInputView_pivCellHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemLayoutParams = new LinearLayout.LayoutParams(width, height);
			isBullets = a.getBoolean(R.styleable.PasswordInputView_pivBullets, true);
		} finally {
			// Recycled in finally so the TypedArray is released even if reading an attribute
			// throws.
			a.recycle();
		}

		// Runs after the attributes are read, so `length` and the cell params are already final.
		buildFields();
	}

	private void buildFields() {
		removeAllViews();

		// Existing cells are reused. For example, shrinking from 6 to 4 keeps the first 4, and
		// growing from 4 to 6 keeps all 4 and creates 2 new ones.
		final TextImageView[] tempFields = new TextImageView[length];
		if (fields != null) {
			if (fields.length >= length) {
				System.arraycopy(fields, 0, tempFields, 0, length);
			} else {
				System.arraycopy(fields, 0, tempFields, 0, fields.length);

				for (int i = fields.length; i < length; i++)
					tempFields[i] = new TextImageView(getContext());
			}
		} else {
			for (int i = 0; i < length; i++)
				tempFields[i] = new TextImageView(getContext());
		}

		fields = tempFields;

		// Every cell starts with the empty background and is added in order, left to right.
		for (TextImageView textImageView : fields) {
			textImageView.setScaleType(ImageView.ScaleType.CENTER);
			textImageView.setImageResource(R.drawable.short_password_empty_field_bg);
			addView(textImageView, itemLayoutParams);
		}

		// The input field is created only once and added after the cells. Alpha 0 and a 1-pixel
		// width keep it invisible while it can still hold focus and take input.
		if (anchorEditText == null) {
			anchorEditText = new EditText(getContext());
			anchorEditText.addTextChangedListener(this);
			anchorEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			anchorEditText.setSingleLine();
			anchorEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			anchorEditText.setAlpha(0F);
			addView(anchorEditText, new LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// The length filter caps the text at `length` characters, which keeps every index used in
		// updateFields inside `fields`.
		anchorEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		anchorEditText.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(final View v) {

		final InputMethodManager imm = (InputMethodManager) App.instance.getSystemService(Context.INPUT_METHOD_SERVICE);

		// if current Android API is >= 28 Pie
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

			// Focus and keyboard are requested 100 ms later on the field's queue. SHOW_FORCED is
			// used on API 28 and above, SHOW_IMPLICIT below that.
			anchorEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					anchorEditText.requestFocus();
					imm.showSoftInput(anchorEditText, InputMethodManager.SHOW_FORCED);
				}
			}, 100);

		} else {

			anchorEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					anchorEditText.requestFocus();
					imm.showSoftInput(anchorEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 100);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// DO NOTHING
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// DO NOTHING
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateFields();
	}

	private void updateFields() {
		// Only the first empty cell, and only while the hidden field has focus, gets the focused
		// background.
		final boolean focused = anchorEditText.isFocused();
		final String text = anchorEditText.getText().toString();
		final int textLength = text.length();
		int i;

		// Example with length 5, bullets off and text "12": cells 0 and 1 show "1" and "2", cells
		// 2 to 4 are cleared, and cell 2 is highlighted if focused.
		for (i = 0; i < textLength; i++) {

			if(!isBullets) {
				fields[i].setText(text.substring(i, i + 1));
				fields[i].setImageResource(android.R.color.transparent);
			}else {
				fields[i].setImageResource(R.drawable.short_password_field_bg);
			}
		}

		for (; i < length; i++) {
			fields[i].setText("");
			fields[i].setImageResource(focused && i == textLength ? R.drawable.short_password_empty_field_focused_bg : R.drawable.short_password_empty_field_bg);
		}

		// Fires on every change that leaves the text at full length, including a full string
		// passed to setText.
		if (textLength == length && listener != null)
			listener.onComplete();
	}

	public void setText(String text) {
		// The text passes through the length filter and triggers afterTextChanged, so the cells
		// and the listener update as if it had been typed.
		anchorEditText.setText(text);
	}

	public String getText() {
		return anchorEditText.getText().toString();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		updateFields();
		// The container's background is highlighted only while the hidden field is focused.
		setBackgroundResource(hasFocus ? R.drawable.password_input_view_bg : android.R.color.transparent);
	}

}
