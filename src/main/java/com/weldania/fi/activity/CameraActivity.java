/*
 * Lets the user review a camera shot, place and aim it on a map, describe it, and upload or save
 * it. The photo and its geo data are held in MopsiCameraManager, which this activity reads and
 * changes. onStart opens the camera when there is no photo, and onActivityResult records whether
 * the capture succeeded. Map clicks set the photo's direction and marker drags set its position,
 * and after each change showPhotoAndDirection redraws the marker and a red direction line. The
 * upload button adds the description to the history used for autocompletion, sends users who are
 * not logged in to LoginActivity, and otherwise uploads with a publish flag taken from the share
 * setting or a dialog.
 */
package com.weldania.fi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.Settings;
import com.weldania.fi.builder.MarkerBuilder;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.UIUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.HistoryDescription;
import com.weldania.fi.service.MopsiCameraManager;

/**
 * Show camera
 * 
 */

public class CameraActivity extends MopsiFragmentActivity {

	private ImageButton image;

	/**
	 * Width and height of the photo view, measured once after the first layout; both are 0 until
	 * then.
	 */
	private int width;

	private int height;

	private AutoCompleteTextView descriptionText;

	private TextView uploadButton;

	private NetworkImageButton deleteButton;

	private NetworkImageButton cameraButton;

	private MopsiCustomMapFragment mapFragment;

	/**
	 * The marker and the direction line are kept so that each redraw and onPause can remove the
	 * previous ones before new ones are added.
	 */
	private Marker photoMarker = null;

	private Polyline directionPolyline = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);

		mapFragment = ((MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

		image = (ImageButton) findViewById(R.id.photo);
		uploadButton = (TextView) findViewById(R.id.upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				descriptionText.dismissDropDown();

				// update description
				DatabaseUtils.deleteDescriptions(Utils.getLoginUser().getUserid(), descriptionText.getText().toString());
				// Deleting the same text for this user before inserting it keeps a single history
				// entry per description.
				HistoryDescription keyword = new HistoryDescription();
				keyword.setDescription(descriptionText.getText().toString());
				keyword.setUserid(Utils.getLoginUser().getUserid());
				keyword.insert();

				// first check user login status
				if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
					Intent intent = new Intent(CameraActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {

					// In ASK_ALWAYS mode a dialog decides: only Yes publishes, while No and Cancel
					// upload without publishing. Mode NO never publishes, and any other mode
					// publishes.
					if (Settings.sharePhotosMode() == Settings.SHAREMODE.ASK_ALWAYS) {
						UIUtils.showPublishDialog(CameraActivity.this, new UIUtils.PublishDialogListener() {

							@Override
							public void onCancel() {
								uploadPhoto(false);

							}

							@Override
							public void onYes() {
								uploadPhoto(true);

							}

							@Override
							public void onNo() {
								uploadPhoto(false);
							}

						});
					} else if (Settings.sharePhotosMode() == Settings.SHAREMODE.NO) {
						uploadPhoto(false);
					} else {
						uploadPhoto(true);
					}
				}
			}
		});

		deleteButton = (NetworkImageButton) findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the manager's photo state before closing, so a later start opens the
				// camera again.
				MopsiCameraManager.reset();
				finish();
			}
		});

		cameraButton = (NetworkImageButton) findViewById(R.id.camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MopsiCameraManager.startCamera(CameraActivity.this);
			}
		});

		descriptionText = (AutoCompleteTextView) findViewById(R.id.description);
		// Suggestions from the description history appear after the first typed character.
		descriptionText.setThreshold(1);
		updateCompletionAdapter();
		descriptionText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// Only the upload action or IME_NULL (a plain Enter key) is handled: the keyboard
				// and dropdown are hidden, and other actions return false for default handling.
				if ((actionId == R.id.upload) || (actionId == EditorInfo.IME_NULL)) {
					resignKeyboard();
					descriptionText.dismissDropDown();
					handled = true;
				}
				return handled;
			}
		});

		image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				width = image.getWidth();
				height = image.getHeight();

				// The stored bitmap is scaled to the measured view size. The listener removes
				// itself, so this runs only on the first layout.
				if (MopsiCameraManager.hasPhoto()) {
					image.setImageBitmap(Utils.resizeBitmap(MopsiCameraManager.getCurrentImage(), width, height));
				}

				image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The camera starts only when no photo is held, so returning from a capture keeps the shot
		// that was taken.
		if (!MopsiCameraManager.hasPhoto()) {
			MopsiCameraManager.startCamera(this);
		}

		mapFragment.hideUser();
		mapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				if (MopsiCameraManager.hasPhoto()) {
					LatLng currentLatLng = new LatLng(MopsiCameraManager.getGeoPhoto().getLatitude(),
							MopsiCameraManager.getGeoPhoto().getLongitude());

					// Gives the bearing in degrees from the photo toward the clicked point, with
					// north as 360 and east as 90. For a point due east, the longitude difference
					// is negative and the latitude difference is 0, so atan2 returns -π/2, giving
					// -90 + 180 = 90.
					double targetDirection = Math.atan2(currentLatLng.longitude - point.longitude,
							currentLatLng.latitude - point.latitude)
							* 180 / Math.PI + 180;

					MopsiCameraManager.getGeoPhoto().setDirection(targetDirection);

					showPhotoAndDirection();
				}

			}
		});

		mapFragment.setShowLocationClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MopsiCameraManager.hasPhoto()) {
					LatLng currentLatLng = new LatLng(MopsiCameraManager.getGeoPhoto().getLatitude(),
							MopsiCameraManager.getGeoPhoto().getLongitude());

					// Recenters the map on the photo's stored position, not on the user's
					// location.
					mapFragment.showLocation(currentLatLng);
				}
			}
		});

		mapFragment.getMap().setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {

				if (MopsiCameraManager.hasPhoto()) {
					LatLng newLatLng = marker.getPosition();
					// The dragged marker's final position becomes the photo's coordinates, then
					// the marker and direction line are redrawn at that spot.
					MopsiCameraManager.getGeoPhoto().setLatitude(newLatLng.latitude);
					MopsiCameraManager.getGeoPhoto().setLongitude(newLatLng.longitude);

					showPhotoAndDirection();
				}
			}

			@Override
			public void onMarkerDrag(Marker marker) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skipped before the first layout while the size is still 0; in that case the layout
		// listener sets the image instead.
		if (MopsiCameraManager.hasPhoto() && width != 0 && height != 0) {
			image.setImageBitmap(Utils.resizeBitmap(MopsiCameraManager.getCurrentImage(), width, height));
		}

		if (MopsiCameraManager.hasPhoto()) {
			showPhotoAndDirection();
		}

		// refresh
		if (Settings.isOnlineMode()) {
			uploadButton.setText(R.string.upload);
		} else {
			uploadButton.setText(R.string.save);
		}

		setTitle(R.string.title_activity_camera);
	}

	/**
	 * Replaces the photo marker and direction line with fresh ones built from the manager's geo
	 * photo, then centers the map on the photo.
	 */
	private void showPhotoAndDirection() {
		if (photoMarker != null) {
			photoMarker.remove();
		}

		if (directionPolyline != null) {
			directionPolyline.remove();
		}

		photoMarker = mapFragment.getMap().addMarker(MarkerBuilder.builder(MopsiCameraManager.getGeoPhoto()));

		LatLng source = photoMarker.getPosition();
		// The line end lies 0.004 coordinate degrees from the photo along the stored direction:
		// cos gives the latitude step and sin the longitude step. For a direction of 90, that is
		// +0 latitude and +0.004 longitude, so due east, matching the bearing set on map click.
		LatLng target = new LatLng(source.latitude + Math.cos(MopsiCameraManager.getGeoPhoto().getDirection() * Math.PI / 180) * 0.004, source.longitude
				+ Math.sin(MopsiCameraManager.getGeoPhoto().getDirection() * Math.PI / 180) * 0.004);
		PolylineOptions options = new PolylineOptions();
		directionPolyline = mapFragment.getMap().addPolyline(//
				options.add(source, target).width(5).color(Color.RED));

		mapFragment.showLocation(source);

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (photoMarker != null) {
			photoMarker.remove();
		}

		if (directionPolyline != null) {
			directionPolyline.remove();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// A successful capture marks a photo as present and ends the camera state, so onStart
			// will not start the camera again.
			case MopsiCameraManager.IMAGE_CAPTURE:
				MopsiCameraManager.setHasPhoto(true);
				MopsiCameraManager.setInCamera(false);
				break;
			default:
				break;
			}

		} else {
			switch (requestCode) {
			// A failed or cancelled capture clears the photo flag and closes the activity, since
			// there is nothing to show.
			case MopsiCameraManager.IMAGE_CAPTURE:
				MopsiCameraManager.setHasPhoto(false);
				MopsiCameraManager.setInCamera(false);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void updateCompletionAdapter() {
		// Suggestions come from the logged-in user's saved descriptions, read once when the
		// activity is created.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, DatabaseUtils.getHistoryDescriptions(Utils
				.getLoginUser().getUserid()));
		descriptionText.setAdapter(adapter);
	}

	/**
	 * Hands the description and publish flag to the manager. Only on success is the photo flag
	 * cleared and the activity closed, while a cancelled upload leaves the screen as it was.
	 */
	public void uploadPhoto(boolean publish) {

		MopsiCameraManager.uploadPhoto(descriptionText.getText().toString(), publish, new MopsiCameraManager.UploadListener() {

			@Override
			public void uploaded() {
				// shot is uploaded, so clear the photo and close
				MopsiCameraManager.setHasPhoto(false);
				finish();
			}

			@Override
			public void cancelled() {

			}
		}, this);

	}

	private void resignKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
