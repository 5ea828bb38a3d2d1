package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.utils.TypefaceManager;

/***********************************************************************************************************************
 * Displays circular progress wheel with the border around the circle.
 **********************************************************************************************************************/

/**
 * An animated spinning progress wheel.
 */
public class ProgressWheel extends ImageView {

	public interface OnProgressChangeListener {
		public void progressChanged(int progress);
	}

	//The number of milliseconds to wait inbetween each draw.
	private final int delayMs = 30;

	//The spinning state
	private boolean isSpinning = false;

	//The spdeed of the spin
	private float spinSpeed = 3f;

	//The paint for the progress arc.
	private Paint circlePaint;

	//The current progress.
	private float progress = 0;

	//The width in pixels of the border.
	private int strokeWidth = 12;

	//The rectangleBounds for the arc
	private RectF arcBounds = new RectF();

	//The rectangleBounds for the view;
	private RectF viewRect = new RectF();

	//The drawText for the view
	private CharSequence drawText;

	private Paint circleFillPaint;
	private Paint circleStrokePaint;

	/** Paint object used to render text. */
	private final TextPaint textPaint = new TextPaint();

	//The pulsing alpha animation.
	private Animation animation;

	private OnProgressChangeListener progressChangeListener;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init();
	}

	/**
	 * Called from the constructor. All paints read their sizes and colours from App resources.
	 */
	protected void init() {

		this.strokeWidth = App.instance.getResources().getDimensionPixelSize(R.dimen.progress_wheel_stroke_width);

		this.circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(App.instance.getResources().getColor(R.color.progress_indicator_stroke_color));
		circlePaint.setStrokeWidth(this.strokeWidth);

		circleFillPaint = new Paint();
		circleFillPaint.setStyle(Paint.Style.FILL);
		circleFillPaint.setColor(App.instance.getResources().getColor(R.color.progress_indicator_bg_color));
		circleFillPaint.setAntiAlias(true);

		circleStrokePaint = new Paint();
		circleStrokePaint.setStyle(Paint.Style.STROKE);
		circleStrokePaint.setColor(App.instance.getResources().getColor(R.color.progress_indicator_stroke_color));
		circleStrokePaint.setAntiAlias(true);
		circleStrokePaint.setStrokeWidth(2f);

		// Pulses between full and quarter opacity each second, reversing, until stopAnimation
		// clears it.
		animation = new AlphaAnimation(1f, 0.25f);

		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(App.instance.getResources().getDimensionPixelSize(R.dimen.engine_start_stop_text_size));
		textPaint.setColor(App.instance.getResources().getColor(R.color.progress_indicator_stroke_color));
		textPaint.setTypeface(TypefaceManager.getRobotoCondencedBold());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewRect.set(2, 2, w - 2, h - 2);

		// Inset by half the stroke plus 2 px, so the thick arc stays inside the outline. With
		// strokeWidth 12 and w 100 it spans 8 to 92.
		this.arcBounds.set(strokeWidth / 2 + 2, strokeWidth / 2 + 2, w - strokeWidth / 2 - 2, h - strokeWidth / 2 - 2);
	}

	@Override
	public void draw(Canvas canvas) {
		//Draw the circle

		canvas.drawArc(viewRect, 360, 360, false, circleFillPaint);
		// A 360 degree sweep draws the whole circle: the fill, then a 2 px outline, both beneath
		// the image drawn by super.draw.
		canvas.drawArc(viewRect, 360, 360, false, circleStrokePaint);

		super.draw(canvas);

		//Draw the arc

		canvas.drawArc(arcBounds, -90, progress, false, circlePaint);

		// While spinning, every draw queues the next one, so the wheel keeps advancing until
		// stopProgress.
		if (isSpinning) {
			scheduleRedraw();
		}
	}

	private void scheduleRedraw() {

		// At 3 degrees every 30 ms it takes 120 frames to reach 360. Float steps of 3 land exactly
		// on 360, so the equality check matches. The listener then gets 100 and the redraw loop
		// stops. With no listener, progress keeps growing past 360 and draws as a full circle.
		this.progress += spinSpeed;
		if (progress == 360) {
			Log.d("Progress", String.valueOf(progress));
			if (this.progressChangeListener != null) {
				this.progressChangeListener.progressChanged((int) (progress * 100 / 360));
				return;
			}
		}
		postInvalidateDelayed(delayMs);
	}

	public void setDrawText(CharSequence text) {
		this.drawText = text;
	}

	/**
	 * Resetting progress to 0 and posting a redraw restarts the loop after it has stopped at 360.
	 */
	public void startProgress() {
		isSpinning = true;
		progress = 0;
		postInvalidate();
	}

	public void stopProgress() {
		isSpinning = false;
		progress = 0;
		invalidate();
	}

	public void setProgressChangeListener(OnProgressChangeListener progressChangeListener) {
		this.progressChangeListener = progressChangeListener;
	}

	public void startAnimation() {
		startAnimation(animation);
	}

	public void stopAnimation() {
		clearAnimation();
	}
}
