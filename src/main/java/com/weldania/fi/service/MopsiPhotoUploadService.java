/*
 * Keeps a queue of camera photos waiting for upload and sends them one at a time, head first,
 * through MopsiUploadPhotoRequest. Photos enter the queue from addUploadingPhoto or from database
 * rows reloaded on start and on login. The success and failure events either remove the head or
 * leave it for a retry, and then call startingUploading to send the next photo. Network,
 * online-mode and logout events cancel the running request, and clients reach the instance through
 * the binder. A photo's timestamp is its identity for listeners, duplicate checks and removal.
 */
package com.weldania.fi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.LoginSuccessPostEvent;
import com.weldania.fi.events.LogoutEvent;
import com.weldania.fi.events.NetworkDisabledEvent;
import com.weldania.fi.events.NetworkEnabledEvent;
import com.weldania.fi.events.OnLineModeChangedEvent;
import com.weldania.fi.events.PhotoIsBrokenEvent;
import com.weldania.fi.events.PhotoServiceUpdatedEvent;
import com.weldania.fi.events.PhotoUploadingFailedEvent;
import com.weldania.fi.events.PhotoUploadingSuccessEvent;
import com.weldania.fi.events.ReadBufferedPhotoFinishedEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.CameraPhoto;
import com.weldania.fi.robospice.requests.MopsiUploadPhotoRequest;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MopsiPhotoUploadService extends Service {
	/**
	 * Progress listeners keyed by photo timestamp; a listener is attached only when the request
	 * for that photo is started.
	 */
	private HashMap<Long, RequestProgressListener> progressListenerMap = new HashMap<Long, RequestProgressListener>();
	
	/**
	 * Index 0 is the photo being uploaded or the next to be sent; getUploadingList hands out this
	 * list itself.
	 */
	private ArrayList<CameraPhoto> uploadingPhotoList = new ArrayList<CameraPhoto>();
	private MopsiUploadPhotoRequest uploadingRequest = null;
	/**
	 * Timestamp of the photo whose request was last started, -1 before any; deleteOne compares
	 * against it to decide whether to cancel.
	 */
	private long currentUploadItem = -1;

	public void addUploadingPhoto(CameraPhoto photo) {
		// A photo whose file is missing is dropped with no database row written.
		if (Utils.fileExists(photo.getFilename())) {
			// The row is stored before queuing so the photo is reloaded by
			// readAndUploadBufferedPhoto if the service restarts before the upload ends.
			photo.insert();
			uploadingPhotoList.add(photo);
			startingUploading();
		}
	}

	public List<CameraPhoto> getUploadingList() {
		return uploadingPhotoList;
	}
	
	public void addListener(long key, RequestProgressListener listener){
		progressListenerMap.put(key,listener);
	}
	
	public void removeListener(long key){
		progressListenerMap.remove(key);
	}
	

	@Override
	public void onCreate() {
		// Registering lets the onEvent methods below receive events posted through
		// MopsiEventManager; onDestroy undoes it.
		MopsiEventManager.register(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		MopsiEventManager.unregister(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return photoUploadBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Only the running upload is cancelled; the queue is kept.
		if (uploadingRequest != null && !uploadingRequest.isFinished()) {
			uploadingRequest.cancel();
		}
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.readAndUploadBufferedPhoto();
		return START_STICKY;
	}

	private final MopsiPhotoUploadBinder photoUploadBinder = new MopsiPhotoUploadBinder();

	public class MopsiPhotoUploadBinder extends Binder {
		public MopsiPhotoUploadService getService() {
			return MopsiPhotoUploadService.this;
		}
	}

	public int getUploadingCount() {
		return uploadingPhotoList.size();
	}

	public void startingUploading() {
		// Nothing is sent when the queue is empty, the network is unreachable or the app has
		// exited; the photo stays queued for the next trigger.
		if (uploadingPhotoList.size() > 0 && Utils.isNetworkReachable() && !MopsiApplication.isExited()) {

			CameraPhoto photo = uploadingPhotoList.get(0);

			// A running request blocks a new one, so repeated calls are harmless. Example: with
			// queue [A, B] and A uploading, the call does nothing; after A's success event removes
			// it, the call starts B.
			if (uploadingRequest == null || uploadingRequest.isFinished()) {
				uploadingRequest = MopsiUploadPhotoRequest.newInstance(photo).execute();
				currentUploadItem = photo.getTimestamp();
				
				if(uploadingRequest != null && progressListenerMap.containsKey(photo.getTimestamp()))
					uploadingRequest.setListener(progressListenerMap.get(photo.getTimestamp()));
			}
		}
}

	public void onEvent(PhotoUploadingSuccessEvent event) {
		// Cleared before startingUploading so the finished request does not block the next photo.
		uploadingRequest = null;
		removePhotoFromUploadingList(event.getPhoto(), Settings.storePhotoToPhone());
		startingUploading();
		Utils.getLoginUser().setPhotoCount(Utils.getLoginUser().getPhotoCount() + 1);
		Utils.showToast(R.string.uploading_photo_success);
		MopsiEventManager.postEvent(new PhotoServiceUpdatedEvent(true));
	}

	public void onEvent(PhotoUploadingFailedEvent event) {
		uploadingRequest = null;
		// A broken photo is removed and its file deleted. Any other failure leaves it at the head,
		// so the startingUploading below retries the same photo.
		if (event.isBroken()) {
			removePhotoFromUploadingList(event.getPhoto(), false);
			MopsiEventManager.postEvent(new PhotoIsBrokenEvent());
		} else {
			MopsiEventManager.postEvent(new PhotoServiceUpdatedEvent(false));
		}
		startingUploading();
		Utils.showToast(R.string.uploading_photo_failed);
	}

	/**
	 * Removes the first entry with this timestamp and deletes its database row, and its file unless
	 * keepFile is set. An unknown timestamp does nothing.
	 */
	public void removePhotoFromUploadingList(long timestamp, boolean keepFile) {
		if (uploadingPhotoList == null || uploadingPhotoList.size() <= 0) {
			return;
		}
		for (int i = 0; i < uploadingPhotoList.size(); i++) {
			CameraPhoto photo = uploadingPhotoList.get(i);
			if (photo.getTimestamp() == timestamp) {
				uploadingPhotoList.remove(i);
				if (!keepFile)
					Utils.deleteFile(photo.getFilename());
				photo.delete();
				return;
			}
		}

	}

	public void onEvent(LogoutEvent event) {
		// The queue and listeners are cleared only when a request was still running at logout.
		if (uploadingRequest != null && !uploadingRequest.isFinished() && !uploadingRequest.isCancelled()) {
			uploadingRequest.cancel();
			uploadingRequest = null;
			uploadingPhotoList.clear();
			progressListenerMap.clear();
		}
	}

	public void onEvent(LoginSuccessPostEvent event) {
		readAndUploadBufferedPhoto();
	}

	/**
	 * Read Photo information from Database
	 */
	private void readAndUploadBufferedPhoto() {
		if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
			return;
		}

		List<CameraPhoto> photos = DatabaseUtils.getPhotos(Utils.getLoginUser().getUserid());
		if (photos != null && photos.size() > 0) {
			for (CameraPhoto photo : photos) {
				// Rows whose file is gone are deleted from the database instead of being queued.
				if (Utils.fileExists(photo.getFilename())) {
					// Skips photos already queued, so a start command followed by a login does not
					// enqueue the same photo twice.
					if (!photoIsExisted(photo.getTimestamp()))
						uploadingPhotoList.add(photo);
				} else {
					photo.delete();
				}
			}
			startingUploading();
			// Posted only when the database returned at least one photo.
			MopsiEventManager.postEvent(new ReadBufferedPhotoFinishedEvent());
		}
	}

	public void onEvent(NetworkDisabledEvent event) {
		// The photo stays at the head of the queue, so NetworkEnabledEvent sends it again.
		if (uploadingRequest != null && !uploadingRequest.isFinished()) {
			uploadingRequest.cancel();
			uploadingRequest = null;
		}
	}

	public void onEvent(NetworkEnabledEvent event) {
		startingUploading();
	}

	public void deleteAll() {
		if (uploadingRequest != null && !uploadingRequest.isFinished()) {
			uploadingRequest.cancel();
			uploadingRequest = null;
		}
		// Files are deleted for every queued photo, regardless of storePhotoToPhone.
		for (CameraPhoto photo : uploadingPhotoList) {
			Utils.deleteFile(photo.getFilename());
			photo.delete();
		}
		uploadingPhotoList.clear();
	}

	public void deleteOne(long timestamp) {
		// The running request is cancelled only when it is uploading this photo. Example: with
		// queue [A(100), B(200)] and A uploading, deleteOne(200) leaves A running and removes B,
		// while deleteOne(100) cancels A, removes it and starts B.
		if (timestamp == currentUploadItem && uploadingRequest != null && !uploadingRequest.isFinished()) {
			uploadingRequest.cancel();
			uploadingRequest = null;
		}
		removePhotoFromUploadingList(timestamp, false);
		startingUploading();
	}

	/**
	 * Uploads stop when the event reports offline and resume when it does not. MopsiTrackingService
	 * reacts to this event the same way.
	 */
	public void onEvent(OnLineModeChangedEvent event) {
		if (event.isOffline()) {
			if (uploadingRequest != null && !uploadingRequest.isFinished()) {
				uploadingRequest.cancel();
				uploadingRequest = null;
			}
		} else {
			startingUploading();
		}
	}

	private boolean photoIsExisted(long timestamp) {
		for (CameraPhoto photo : uploadingPhotoList) {
			if (photo.getTimestamp() == timestamp) {
				return true;
			}
		}
		return false;
	}
}
