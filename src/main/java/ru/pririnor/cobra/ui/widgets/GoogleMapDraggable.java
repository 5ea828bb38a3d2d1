package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

/**
 * While a geo zone is set, dragging moves that circle's centre to the finger position.
 */
public class GoogleMapDraggable extends MapView
{
	private GoogleMap map;

	private Circle selectedGeoZone;

	public GoogleMapDraggable(Context context)
	{
		super(context);
	}

	public GoogleMapDraggable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GoogleMapDraggable(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public GoogleMapDraggable(Context context, GoogleMapOptions googleMapOptions)
	{
		super(context, googleMapOptions);
	}

	public void setSelectedGeoZone(Circle selectedGeoZone)
	{
		this.selectedGeoZone = selectedGeoZone;
	}

	@Override public boolean dispatchTouchEvent(final MotionEvent event)
	{
		if(selectedGeoZone == null) {
			return super.dispatchTouchEvent(event);
		}

		int eventAction = event.getActionMasked();
		switch(eventAction) {
			case MotionEvent.ACTION_MOVE:
			{
				// The screen point is converted only once the map is ready, and each move event
				// queues one conversion. The zone and point are taken now, as the finger may lift
				// and the event be recycled before the map is ready.
				final Circle zone = selectedGeoZone;
				final Point point = new Point((int)event.getX(), (int)event.getY());
				getMapAsync(new OnMapReadyCallback() {

					@Override public void onMapReady(GoogleMap googleMap)
					{
						LatLng latLng = googleMap.getProjection().fromScreenLocation(point);
						zone.setCenter(latLng);
					}
				});
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// Lifting the finger ends the drag. The zone must be set again before the next
				// one.
				selectedGeoZone = null;
				break;
			}
		}

		// The event still goes to the map, so the map also sees the same gestures.
		return super.dispatchTouchEvent(event);
	}
}
