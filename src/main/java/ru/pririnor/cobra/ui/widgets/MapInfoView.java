/*
 * Horizontal popup for a map marker with signals, route and parking-mode buttons, inflated from a
 * layout into itself. Each button gets an OnInfoWindowElemTouchListener that swaps between shared
 * default and pressed backgrounds and, once a click is confirmed, calls the matching method of the
 * caller's MapInfoButtonClickListener. The enable setters show a button or remove it from the
 * layout. onClick handles only the route and parking ids, calling the same listener methods.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;

import ru.autoconnex.app.R;

public class MapInfoView extends LinearLayout implements View.OnClickListener
{
	private View signalsView;
	private View routeView;
	private View parkingModeView;
	private Drawable buttonDefaultDrawable;
	private Drawable buttonPressedDrawable;
	private OnInfoWindowElemTouchListener signalsElemTouchListener;
	private OnInfoWindowElemTouchListener routeViewTouchListener;
	private OnInfoWindowElemTouchListener parkingModeTouchListener;

	private MapInfoButtonClickListener listener;

	public MapInfoView(Context context, MapInfoButtonClickListener listener)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.popup);
		// Attaching to this view makes the layout's children its own, which is what the
		// findViewById calls below search.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_baloon_popup, this, true);
		// Height is fixed from a dimension resource, while width wraps the visible buttons.
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.layout_baloon_popup_height)));

		this.listener = listener;


		signalsView = findViewById(R.id.signals_view);
		routeView = findViewById(R.id.route_view);
		parkingModeView = findViewById(R.id.parking_mode_view);

		// Loaded once and passed to all three touch listeners.
		buttonDefaultDrawable = getResources().getDrawable(R.drawable.map_popup_button_bg);
		buttonPressedDrawable = getResources().getDrawable(R.drawable.map_popup_button_bg_pressed);

		signalsElemTouchListener = new OnInfoWindowElemTouchListener(signalsView,
				buttonDefaultDrawable, buttonPressedDrawable) {

			@Override protected void onClickConfirmed(View v, Marker marker)
			{
				MapInfoView.this.listener.onSignalsClick();
			}
		};

		routeViewTouchListener = new OnInfoWindowElemTouchListener(routeView,
				buttonDefaultDrawable, buttonPressedDrawable) {

			@Override protected void onClickConfirmed(View v, Marker marker)
			{
				MapInfoView.this.listener.onRouteClick();
			}
		};

		parkingModeTouchListener = new OnInfoWindowElemTouchListener(parkingModeView,
				buttonDefaultDrawable, buttonPressedDrawable) {

			@Override protected void onClickConfirmed(View v, Marker marker)
			{
				MapInfoView.this.listener.onParkingClick();
			}
		};

		signalsView.setOnTouchListener(signalsElemTouchListener);
		routeView.setOnTouchListener(routeViewTouchListener);
		parkingModeView.setOnTouchListener(parkingModeTouchListener);
	}

	public void setSignalsEnabled(boolean enabled)
	{
		// GONE removes the button from layout, so the remaining buttons close the gap.
		signalsView.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setRouteEnabled(boolean enabled)
	{
		routeView.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setParkingModeEnabled(boolean enabled)
	{
		parkingModeView.setVisibility(enabled ? VISIBLE : GONE);
	}

	@Override public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.route_view) {
			listener.onRouteClick();
		} else if(id == R.id.parking_mode_view) {
			listener.onParkingClick();
		}
	}

	/**
	 * Supplied by the creator of the popup; each method answers one of the three buttons.
	 */
	public interface MapInfoButtonClickListener
	{
		void onRouteClick();

		void onSignalsClick();

		void onParkingClick();
	}
}
