/*
 * A card for one MopsiService that shows its thumbnail, name, address, its distance from the
 * current location and a rating. SERVICE items show a row of five stars; PHOTO items, and any
 * other type, show like or dislike faces. setServiceInfo stores the service, and updateDistance
 * and the rating callbacks read that stored service, so it must be called first. Tapping like or
 * dislike posts a photo rating of 1 or 0, and tapping the stars opens a dialog that posts a
 * rating. Both first send a logged-out user to the login screen, and on success they redraw the
 * rating and write it back into the stored service.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.fi.Constants;
import com.weldania.fi.common.util.ActivityUtils;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.UIUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GpsLocationEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.MopsiService;
import com.weldania.fi.robospice.requests.MopsiRatePhotoRequest;
import com.weldania.fi.robospice.requests.MopsiRateServiceRequest;

public class ServiceInfoView extends RelativeLayout {
	private NetworkImageButton iconButton;
	private AutoResizeTextView description;
	private TextView distance;
	private TextView address;
	private LinearLayout ratingView;
	private NetworkImageButton likeButton;
	private NetworkImageButton dislikeButton;
	private LinearLayout starsView;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private ImageView face1;
	private ImageView face2;
	private ImageView face3;
	private ImageView face4;
	private ImageView face5;
	private TextView ellipse;

	/**
	 * Set only by setServiceInfo; the tap handlers do nothing while it is null.
	 */
	private MopsiService service;

	public ServiceInfoView(Context context) {
		super(context);
		init();
	}

	public ServiceInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.service_item_info, this);

		iconButton = (NetworkImageButton) findViewById(R.id.icon);
		description = (AutoResizeTextView) findViewById(R.id.description);
		distance = (TextView) findViewById(R.id.distance);
		address = (TextView) findViewById(R.id.address);

		starsView = (LinearLayout) findViewById(R.id.stars);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);

		ratingView = (LinearLayout) findViewById(R.id.rating);
		likeButton = (NetworkImageButton) findViewById(R.id.like);
		likeButton.setBackgroundColor(Color.TRANSPARENT);
		dislikeButton = (NetworkImageButton) findViewById(R.id.dislike);
		dislikeButton.setBackgroundColor(Color.TRANSPARENT);

		likeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Like posts 1 and dislike posts 0; the server's resulting rating comes back in
				// the callback.
				ratePhoto(1);
			}
		});
		dislikeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ratePhoto(0);
			}
		});
		starsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				rateService();
			}
		});

		face1 = (ImageView) findViewById(R.id.face1);
		face2 = (ImageView) findViewById(R.id.face2);
		face3 = (ImageView) findViewById(R.id.face3);
		face4 = (ImageView) findViewById(R.id.face4);
		face5 = (ImageView) findViewById(R.id.face5);

		ellipse = (TextView) findViewById(R.id.ellipse);
	}

	public void setServiceInfo(MopsiService info) {
		service = info;
		// The placeholder goes in first so the previous service's thumbnail is not left showing
		// while the new one loads. Since it also clears the button's pending URL, setImageUrl will
		// load even if the URL matches the last one.
		iconButton.setDefaultImage(R.drawable.no_photo);
		iconButton.setImageUrl(Utils.getThumbUrl(info.getPhotourl()));

		description.resetTextSize();
		description.setText(info.getName());
		address.setText(info.getAddress());

		// Every type except SERVICE falls through to the face display, the same as PHOTO.
		if (info.getType() == MopsiService.ServiceType.PHOTO) {
			// INVISIBLE rather than GONE keeps the hidden rating view's space in the layout, so
			// switching type does not move the other views.
			starsView.setVisibility(View.INVISIBLE);
			ratingView.setVisibility(View.VISIBLE);
			setPhotoRating(info.getRating());
		} else if (info.getType() == MopsiService.ServiceType.SERVICE) {
			starsView.setVisibility(View.VISIBLE);
			ratingView.setVisibility(View.INVISIBLE);
			setServiceScores(info.getRating());
		} else {
			starsView.setVisibility(View.INVISIBLE);
			ratingView.setVisibility(View.VISIBLE);
			setPhotoRating(info.getRating());
		}

		updateDistance();
	}

	public void updateDistance() {
		// The distance is computed between the service position and the location from
		// Utils.getCurrentLocation, then formatted for display. It is refreshed on each
		// GpsLocationEvent this view receives.
		double dis = MapUtils.distance(service.getLatLng(), Utils.getCurrentLocation().getLatLng());
		distance.setText(FormatUtils.formatDistance(dis));
	}

	public void onEvent(GpsLocationEvent event) {
		updateDistance();
	}

	/**
	 * Rounds the score, resets all five stars to the empty drawable, then fills the first n stars
	 * for n from 1 to 5. For example 3.6 rounds to 4 and fills four stars, while 0.4 rounds to 0
	 * and leaves all five empty. Any other non-zero rounded value fills all five.
	 */
	private void setServiceScores(double scores) {

		long round = Math.round(scores);
		star1.setImageResource(R.drawable.score_zero);
		star2.setImageResource(R.drawable.score_zero);
		star3.setImageResource(R.drawable.score_zero);
		star4.setImageResource(R.drawable.score_zero);
		star5.setImageResource(R.drawable.score_zero);

		if (round != 0)
			if (round == 1) {
				star1.setImageResource(R.drawable.score_one);
			} else if (round == 2) {
				star1.setImageResource(R.drawable.score_one);
				star2.setImageResource(R.drawable.score_one);
			} else if (round == 3) {
				star1.setImageResource(R.drawable.score_one);
				star2.setImageResource(R.drawable.score_one);
				star3.setImageResource(R.drawable.score_one);
			} else if (round == 4) {
				star1.setImageResource(R.drawable.score_one);
				star2.setImageResource(R.drawable.score_one);
				star3.setImageResource(R.drawable.score_one);
				star4.setImageResource(R.drawable.score_one);
			} else if (round == 5) {
				star1.setImageResource(R.drawable.score_one);
				star2.setImageResource(R.drawable.score_one);
				star3.setImageResource(R.drawable.score_one);
				star4.setImageResource(R.drawable.score_one);
				star5.setImageResource(R.drawable.score_one);
			} else {
				star1.setImageResource(R.drawable.score_one);
				star2.setImageResource(R.drawable.score_one);
				star3.setImageResource(R.drawable.score_one);
				star4.setImageResource(R.drawable.score_one);
				star5.setImageResource(R.drawable.score_one);
			}
	}

	/**
	 * The sign of the rounded rating picks the like or dislike drawable, and its size picks how
	 * many faces are shown. From 1 to 5 the first n faces are shown. Above 5 it shows two faces,
	 * an ellipsis label and the fifth face; for example 8 gives two faces, "...5..." and one face,
	 * where 5 is the number of faces left out. Math.round rounds half up, so -1.5 becomes -1 and
	 * shows one dislike face.
	 */
	private void setPhotoRating(double rating) {
		long round = Math.round(rating);
		if (round >= 0) {
			face1.setImageResource(R.drawable.like);
			face2.setImageResource(R.drawable.like);
			face3.setImageResource(R.drawable.like);
			face4.setImageResource(R.drawable.like);
			face5.setImageResource(R.drawable.like);
			// For a zero rating every face is hidden, but face3 and face4 are INVISIBLE and still
			// take up room, so the row keeps some width.
			if (round == 0) {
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
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.VISIBLE);
				ellipse.setVisibility(View.VISIBLE);
				// For example a rating of 7 shows "...4...": two faces plus four omitted plus one
				// more face makes seven.
				ellipse.setText(String.format("...%d...", round - 3));
			}

		} else {
			face1.setImageResource(R.drawable.dislike);
			face2.setImageResource(R.drawable.dislike);
			face3.setImageResource(R.drawable.dislike);
			face4.setImageResource(R.drawable.dislike);
			face5.setImageResource(R.drawable.dislike);
			// This branch only runs for negative values, so after the negation round is at least 1
			// and the same size cases as the like branch apply.
			round = -round;

			if (round == 1) {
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
				face1.setVisibility(View.VISIBLE);
				face2.setVisibility(View.VISIBLE);
				face3.setVisibility(View.GONE);
				face4.setVisibility(View.GONE);
				face5.setVisibility(View.VISIBLE);
				ellipse.setVisibility(View.VISIBLE);
				ellipse.setText(String.format("...%d...", round - 3));
			}
		}
	}

	/**
	 * A logged-out user is sent to login and nothing is posted. On success the faces are redrawn
	 * from the server's rating and that rating is written into the stored service; the callback
	 * reads the service field when it runs, not when the request was made.
	 */
	private void ratePhoto(int rate) {
		if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
			ActivityUtils.showLoginActivity(getContext());
		} else if (service != null) {
			Utils.showToast(R.string.rating_photo_start);
			MopsiRatePhotoRequest.newInstance(Utils.getLoginUser().getUserid(), service.getId(), rate).execute(
					new MopsiRatePhotoRequest.MopsiRatePhotoRequestListener() {
						@Override
						public void onRequestSuccess(double rating) {
							Utils.showToast(R.string.rating_photo_success);
							setPhotoRating(rating);
							service.setRating(rating);
						}

						@Override
						public void onRequestFail() {
							Utils.showToast(R.string.rating_photo_failed);
						}
					});
		}
	}

	private void rateService() {
		if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
			ActivityUtils.showLoginActivity(getContext());
		} else if (service != null) {
			// The dialog gives a zero-based choice index, and adding 1 turns it into the posted
			// score, so index 2 is sent as 3.
			UIUtils.showRatingServceDialog(getContext(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int rate) {
					MopsiRateServiceRequest.newInstance(Utils.getLoginUser().getUserid(), service.getId(), rate + 1)
							.execute(new MopsiRateServiceRequest.MopsiRateServiceRequestListener() {
								@Override
								public void onRequestSuccess(double rating) {
									Utils.showToast(R.string.rating_service_success);
									// The stars are redrawn from the rating the server returns,
									// not from the value the user picked.
									setServiceScores(rating);
									service.setRating(rating);
								}

								@Override
								public void onRequestFail() {
									Utils.showToast(R.string.rating_service_failed);
								}
							});
					// The dialog closes as soon as the request starts; the result is reported only
					// by toast.
					dialog.dismiss();
				}
			});
		}
	}

	public MopsiService getService() {
		return service;
	}
}
