/*
 * Nothing in it reads the stored values back. init and setMap both assign the map, so whichever
 * runs last wins, and init also records the bottom offset in pixels. The setters only keep
 * references and trigger no layout or drawing.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map, marker, info window, geo zone and bottom offset handed in by the caller. It
 * only stores them.
 */
public class GoogleMapWrapperLayout extends FrameLayout
{
	private GoogleMap map;
	private MapView mapView;
	private Marker marker;
	private View infoWindow;
	private Circle geoZone;
	private int bottomOffsetPixels;

	public GoogleMapWrapperLayout(Context context)
	{
		super(context);
	}

	public GoogleMapWrapperLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GoogleMapWrapperLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void init(GoogleMap map, int bottomOffsetPixels)
	{

		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * Marker and info window are always replaced together, keeping the pair consistent.
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow)
	{

		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	public void setMap(GoogleMap map)
	{
		this.map = map;
	}

	public void setGeoZone(Circle geoZone)
	{
		this.geoZone = geoZone;
	}
}
