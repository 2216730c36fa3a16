/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.SupportMapFragment
 * (not served by the Maven registry): a support-library fragment that shows a plain view in a map
 * colour in place of map tiles and gives the stand-in GoogleMap through the old getMap().
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
		return view;
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
