/*
 * Tracks one camera capture at a time, from launch to upload, in static fields. startCamera names
 * the photo after the current Unix second, prepares its directory and opens SurfaceCameraActivity
 * for a result. setHasPhoto(true) then builds a CameraPhoto for that file from the current
 * location and GPS status. uploadPhoto hands the photo to the upload service, refilling invalid
 * coordinates from the current fix or from a history location the user picks, and clears it once
 * queued.
 */
package com.weldania.fi.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.activity.SurfaceCameraActivity;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.UIUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.LocationIsUnknownEvent;
import com.weldania.fi.models.CameraPhoto;
import com.weldania.fi.models.GeoLocation;
import com.weldania.fi.models.HistoryLocation;

import java.io.File;

public class MopsiCameraManager {
	public interface UploadListener {
		public void uploaded();

		public void cancelled();
	}

	/**
	 * Request code given to startActivityForResult, so the launching activity can recognise the
	 * camera result.
	 */
	public static final int IMAGE_CAPTURE = 1000;

	public static void startCamera(Activity context) {
		// Whole seconds since the epoch, so 5999 ms becomes 5. The value names the file through
		// Utils.photoPath and later becomes the photo timestamp.
		photoname = System.currentTimeMillis() / 1000;

		currentImage = Utils.photoPath(photoname);
		File tmpFile = new File(currentImage);
		// Creating the parent directories lets the camera activity write to currentImage. Nothing
		// is created if the file already exists.
		if (!tmpFile.exists()) {
			File parentDir = tmpFile.getParentFile();
			parentDir.mkdirs();
		}

		Intent i = new Intent(context, SurfaceCameraActivity.class);
		i.putExtra(SurfaceCameraActivity.PHOTO_PATH, currentImage);
		context.startActivityForResult(i, IMAGE_CAPTURE);
		inCamera = true;
	}

	public static String getCurrentImage() {
		return currentImage;
	}

	public static boolean hasPhoto() {
		return hasPhoto;
	}

	public static CameraPhoto getGeoPhoto() {
		return currentPhoto;
	}

	/**
	 * Relies on startCamera having already set currentImage and photoname. Passing false only
	 * clears the flag and keeps any earlier currentPhoto.
	 */
	public static void setHasPhoto(boolean hasPhoto) {
		MopsiCameraManager.hasPhoto = hasPhoto;

		if (hasPhoto) {
			currentPhoto = new CameraPhoto();
			currentPhoto.setUserid(Utils.getLoginUser().getUserid());
			currentPhoto.setFilename(currentImage);
			GeoLocation location = Utils.getCurrentLocation();
			currentPhoto.setAltitude(location.getAltitude());
			currentPhoto.setLatitude(location.getLatLng().latitude);
			currentPhoto.setLongitude(location.getLatLng().longitude);
			currentPhoto.setDirection(location.getBearing());
			currentPhoto.setTimestamp(photoname);

			// GPS status maps to a label: GPS gives "gps", network gives "cell", expired gives
			// "fixed" and corrected gives "corrected". Any other status leaves valid unset.
			if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.GPS_LOCATION) {
				currentPhoto.setValid("gps");
			} else if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.NETWORK_LOCATION) {
				currentPhoto.setValid("cell");
			} else if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.EXPIRED_LOCATION) {
				currentPhoto.setValid("fixed");
			} else if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.CORRECTED_LOCATION) {
				currentPhoto.setValid("corrected");
			}
		}
	}

	public static boolean isInCamera() {
		return inCamera;
	}

	public static void setInCamera(boolean inCamera) {
		MopsiCameraManager.inCamera = inCamera;
	}

	public static void uploadPhoto(String description, boolean isPublic,
			final UploadListener listener, Context context) {
		// Without a pending photo the call does nothing, and neither listener method runs.
		if (currentPhoto != null) {
			currentPhoto.setDescription(description);
			currentPhoto.setPublish(isPublic);

			// Fills in the user id when the photo was created while no user was logged in.
			if (currentPhoto.getUserid() == Constants.USER_NOT_LOGGED)
				currentPhoto.setUserid(Utils.getLoginUser().getUserid());

			LatLng tmpLatLng = new LatLng(currentPhoto.getLatitude(),
					currentPhoto.getLongitude());

			// If the stored coordinates are invalid, the current location is tried again. Only
			// when that is invalid too is the user asked to pick a past location.
			if (!MapUtils.isValidLatLng(tmpLatLng)) {
				GeoLocation location = Utils.getCurrentLocation();

				if (location.isValidLatLng()) {
					currentPhoto.setLatitude(location.getLatLng().latitude);
					currentPhoto.setLongitude(location.getLatLng().longitude);
					currentPhoto.setAltitude(location.getAltitude());
					currentPhoto.setDirection(location.getBearing());

					MopsiApplication.getUploadPhotoService()
							.addUploadingPhoto(currentPhoto);
					// Clearing currentPhoto after queueing leaves a second uploadPhoto call with
					// nothing to send.
					currentPhoto = null;

					if (listener != null)
						listener.uploaded();
				} else {
					// The choice is asynchronous, so currentPhoto may be reset or replaced before
					// onChoose runs; the photo being described is kept for it.
					final CameraPhoto photo = currentPhoto;
					UIUtils.showHistoryLocations(context,
							new UIUtils.LocationChooserListener() {
								@Override
								public void onChoose(HistoryLocation location) {
									photo.setLatitude(location
											.getLatitude());
									photo.setLongitude(location
											.getLongitude());
									photo.setAltitude(location
											.getAltitude());
									photo.setDirection(location
											.getDirection());

									MopsiApplication.getUploadPhotoService()
											.addUploadingPhoto(photo);
									currentPhoto = null;

									if (listener != null)
										listener.uploaded();
								}

								@Override
								public void onCancel() {
									if (listener != null)
										listener.cancelled();

									MopsiEventManager
											.postEvent(new LocationIsUnknownEvent());
								}
							});
				}
			} else {
				MopsiApplication.getUploadPhotoService().addUploadingPhoto(
						currentPhoto);
				currentPhoto = null;

				if (listener != null)
					listener.uploaded();
			}
		}
	}

	/**
	 * inCamera and photoname are not reset.
	 */
	public static void reset() {
		currentPhoto = null;
		currentImage = null;
		hasPhoto = false;
	}

	private static boolean hasPhoto = false;
	private static boolean inCamera = false;
	private static CameraPhoto currentPhoto = null;
	private static String currentImage = null;
	private static long photoname;
}
