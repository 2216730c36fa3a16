/*
 * A PhotoView subclass with no behaviour of its own; each constructor passes the context, plus the
 * attributes and style where given, to a PhotoView constructor.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.weldania.fi.models.GeoPhoto;

import uk.co.senab.photoview.PhotoView;

public class NetworkPhotoView extends PhotoView {

	public NetworkPhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public NetworkPhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public NetworkPhotoView(Context context, GeoPhoto photo) {
		super(context);
		
	}

}
