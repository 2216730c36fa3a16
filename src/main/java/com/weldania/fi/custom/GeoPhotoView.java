/*
 * Shows one geo-tagged photo as a thumbnail, description, address, distance from the user's
 * current location and a row of up to five like or dislike faces for its rating. setGeoPhoto
 * stores the photo and fills every field, so it must be called before updateDistance, onEvent or a
 * rating click can work. The like and dislike buttons send a rating of 1 or 0 through
 * MopsiRatePhotoRequest. When the request succeeds, the returned rating redraws the faces and is
 * written back into the shared GeoPhoto object.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.Constants;
import com.weldania.fi.common.util.ActivityUtils;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GpsLocationEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.GeoPhoto;
import com.weldania.fi.robospice.requests.MopsiRatePhotoRequest;

public class GeoPhotoView extends RelativeLayout {

	/**
	 * Thumbnail of the photo, filled from the photo's thumbnail URL in setGeoPhoto.
	 */
	private NetworkImageButton iconButton;
	private TextView description;
	private TextView distance;
	private TextView address;

	private NetworkImageButton likeButton;

	private NetworkImageButton dislikeButton;

	/**
	 * Five face slots plus the ellipse text; setPhotoRating switches their image and visibility to
	 * draw the rounded rating.
	 */
	private ImageView face1;
	private ImageView face2;
	private ImageView face3;
	private ImageView face4;
	private ImageView face5;
	private TextView ellipse;

	/**
	 * Photo currently shown; it stays null until setGeoPhoto and is read by updateDistance,
	 * ratePhoto and getGeoPhoto.
	 */
	private GeoPhoto photo;

	public GeoPhotoView(Context context) {
		super(context);
		init();
	}

	public GeoPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls below only succeed for ids defined in geo_photo_view.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.geo_photo_view, this);

		iconButton = (NetworkImageButton) findViewById(R.id.icon);

		description = (TextView) findViewById(R.id.description);
		distance = (TextView) findViewById(R.id.distance);
		address = (TextView) findViewById(R.id.address);

		likeButton = (NetworkImageButton) findViewById(R.id.like);

		// The rating buttons get a transparent background, so only their images show.
		likeButton.setBackgroundColor(Color.TRANSPARENT);
		dislikeButton = (NetworkImageButton) findViewById(R.id.dislike);
		dislikeButton.setBackgroundColor(Color.TRANSPARENT);

		likeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like sends 1 and dislike sends 0; the server answers with the new overall
				// rating, not this value.
				ratePhoto(1);
			}
		});

		dislikeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ratePhoto(0);
			}
		});

		face1 = (ImageView) findViewById(R.id.face1);
		face2 = (ImageView) findViewById(R.id.face2);
		face3 = (ImageView) findViewById(R.id.face3);
		face4 = (ImageView) findViewById(R.id.face4);
		face5 = (ImageView) findViewById(R.id.face5);
		ellipse = (TextView) findViewById(R.id.ellipse);
	}

	public void setGeoPhoto(GeoPhoto info) {
		this.photo = info;
		// The default image is set before the thumbnail URL, so it is in place before the URL is
		// applied.
		iconButton.setDefaultImage(R.drawable.no_photo);
		iconButton.setImageUrl(Utils.getThumbUrl(info.getThumbUrl()));
		description.setText(info.getDescription());
		address.setText(info.getAddress());
		setPhotoRating(info.getRating());

		// Distance is computed last because updateDistance reads the photo field assigned at the
		// top of this method.
		updateDistance();
	}

	public void updateDistance() {
		// Great-circle distance from the photo's coordinates to the latest known location; it
		// assumes photo is set and a current location exists.
		double dis = MapUtils.distance(new LatLng(photo.getLatitude(),
				photo.getLongitude()), Utils.getCurrentLocation().getLatLng());
		distance.setText(FormatUtils.formatDistance(dis));

	}

	/**
	 * Called with each location update so the distance text follows the user as they move.
	 */
	public void onEvent(GpsLocationEvent event) {
		updateDistance();
	}

	private void setPhotoRating(final double rating) {
		// Math.round rounds half up, so 2.5 becomes 3, -0.5 becomes 0 and -0.6 becomes -1. The
		// sign then picks like or dislike images and the magnitude picks how many faces show.
		final long round = Math.round(rating);
		if (round >= 0) {
			face1.setImageResource(R.drawable.like);
			face2.setImageResource(R.drawable.like);
			face3.setImageResource(R.drawable.like);
			face4.setImageResource(R.drawable.like);
			face5.setImageResource(R.drawable.like);

			if (round == 0) {
				// A zero rating hides every face, but face3 and face4 are INVISIBLE rather than
				// GONE, so they still take up space in the row.
				face1.setVisibility(View.GONE);
				face2.setVisibility(View.GONE);
				face3.setVisibility(View.INVISIBLE);
				face4.setVisibility(View.INVISIBLE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);

			} else if (round == 1) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.GONE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);

			} else if (round == 2) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);

			} else if (round == 3) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.VISIBLE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);

			} else if (round == 4) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.VISIBLE);
				face4.setVisibility(View.VISIBLE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);

			} else if (round == 5) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.VISIBLE);
				face4.setVisibility(View.VISIBLE);
				face5.setVisibility(View.VISIBLE);
				ellipse.setVisibility(View.GONE);

			} else {
				// Above five, the row shows two faces, the ellipse and a fifth face, and the
				// ellipse counts the faces left out. For example, a rating of 7.6 rounds to 8 and
				// shows "...5...".
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.VISIBLE);
				ellipse.setVisibility(View.VISIBLE);
				ellipse.setText(String.format("...%d...", round - 3));

			}
		} else {
			face1.setImageResource(R.drawable.dislike);
			face2.setImageResource(R.drawable.dislike);
			face3.setImageResource(R.drawable.dislike);
			face4.setImageResource(R.drawable.dislike);
			face5.setImageResource(R.drawable.dislike);

			if (round == -1) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.GONE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);
			} else if (round == -2) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);
			} else if (round == -3) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.VISIBLE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);
			} else if (round == -4) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.VISIBLE);
				face4.setVisibility(View.VISIBLE);
				face5.setVisibility(View.GONE);
				ellipse.setVisibility(View.GONE);

			} else if (round == -5) {
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.VISIBLE);
				face4.setVisibility(View.VISIBLE);
				face5.setVisibility(View.VISIBLE);
				ellipse.setVisibility(View.GONE);

			} else {
				// Below -5, the dislike row uses the same shape. For example, a rating of -7 shows
				// "...4...".
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.VISIBLE);
				ellipse.setVisibility(View.VISIBLE);
				ellipse.setText(String.format("...%d...", -round - 3));
			}
		}
	}

	private void ratePhoto(int rating) {
		// The login check comes before the null check, so a logged-out user is sent to the login
		// screen even when no photo is set.
		if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
			ActivityUtils.showLoginActivity(getContext());
			return;
		}

		if (photo == null)
			return;

		Utils.showToast(R.string.rating_photo_start);

		MopsiRatePhotoRequest.newInstance(Utils.getLoginUser().getUserid(),
				photo.getPhotoId(), rating).execute(
				new MopsiRatePhotoRequest.MopsiRatePhotoRequestListener() {

					@Override
					public void onRequestSuccess(double rating) {
						Utils.showToast(R.string.rating_photo_success);
						// The server's rating updates both the faces and the stored GeoPhoto, so a
						// later setGeoPhoto with the same object shows the new value.
						setPhotoRating(rating);
						photo.setRating(rating);
					}

					@Override
					public void onRequestFail() {
						// On failure only a toast is shown; the displayed rating and the stored
						// photo stay unchanged.
						Utils.showToast(R.string.rating_photo_failed);
					}
				});
	}

	public GeoPhoto getGeoPhoto() {
		return photo;
	}

}
