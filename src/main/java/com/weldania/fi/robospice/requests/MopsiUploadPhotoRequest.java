/*
 * Uploads one camera photo with its metadata as a multipart POST and reports the outcome as app
 * events. newInstance copies the photo's fields into a request pojo. execute queues the request on
 * the activity spice manager, but only in online mode. loadDataFromNetwork then sends a JSON
 * "param" part plus the image file named by the pojo's filename, and parses the reply with Gson.
 * The request is its own progress listener: it records the latest status and forwards updates to
 * an optional external listener, while the nested listener turns the result into success, failure
 * or network-unreachable events keyed by the photo's timestamp and filename.
 */
package com.weldania.fi.robospice.requests;

import android.util.Log;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.http.MultipartContent.Part;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.gson.Gson;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.events.PhotoUploadingFailedEvent;
import com.weldania.fi.events.PhotoUploadingSuccessEvent;
import com.weldania.fi.models.CameraPhoto;
import com.weldania.fi.robospice.requests.pojos.UploadPhotoRequestPojo;
import com.weldania.fi.robospice.responses.pojos.UploadPhotoResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.io.File;

import org.springframework.web.client.HttpClientErrorException;

import roboguice.util.temp.Ln;

public class MopsiUploadPhotoRequest extends GoogleHttpClientSpiceRequest<UploadPhotoResponsePojo>
		implements RequestProgressListener {
	/**
	 * Starts as PENDING and changes only through onRequestProgressUpdate; isFinished and getStatus
	 * read it.
	 */
	private RequestStatus status = RequestStatus.PENDING;
	private RequestProgressListener listener;
	private UploadPhotoRequestPojo pojoObject;
	private CameraPhoto photo;

	/**
	 * Registering the request as its own progress listener is what keeps the status field current.
	 */
	private MopsiUploadPhotoRequest(UploadPhotoRequestPojo requestPojo, CameraPhoto photo) {
		super(UploadPhotoResponsePojo.class);
		this.pojoObject = requestPojo;
		this.setRequestProgressListener(this);
		this.photo = photo;
	}

	/**
	 * The filename copied here is later opened as a local file path for the image part, so it must
	 * name a readable file when the request runs.
	 */
	public static MopsiUploadPhotoRequest newInstance(CameraPhoto photo) {
		UploadPhotoRequestPojo requestPojo = new UploadPhotoRequestPojo();
		requestPojo.setUserId(photo.getUserid());
		requestPojo.setLatitude(photo.getLatitude());
		requestPojo.setLongitude(photo.getLongitude());
		requestPojo.setAltitude(photo.getAltitude());
		requestPojo.setDirection(photo.getDirection());
		requestPojo.setFilename(photo.getFilename());
		requestPojo.setDescription(photo.getDescription());
		requestPojo.setPublish(photo.getPublish());
		requestPojo.setTimestamp(photo.getTimestamp());
		requestPojo.setValid(photo.getValid());

		return new MopsiUploadPhotoRequest(requestPojo, photo);
	}

	/**
	 * The photo timestamp serves as the key for this upload; the same value is sent in the success
	 * and failure events.
	 */
	public long getPhotoKey() {
		return photo.getTimestamp();
	}

	/**
	 * Offline, nothing is queued and null is returned, so callers must check the result before
	 * keeping it to poll or cancel.
	 */
	public MopsiUploadPhotoRequest execute() {
		if (!Settings.isOnlineMode()) {
			return null;
		}
		MopsiApplication.getActivitySpiceManager().execute(this, new PhotoUploadRequestListener(photo));
		return this;
	}

	@Override
	public UploadPhotoResponsePojo loadDataFromNetwork() throws Exception {

		// param part consists of string
		Part paramsPart = new Part();
		HttpHeaders paramsHeaders = new HttpHeaders();
		paramsHeaders.set("Content-Disposition", "form-data; name=\"param\"");
		paramsPart.setHeaders(paramsHeaders);
		// The whole pojo is serialized to JSON and sent as the text of the "param" form field.
		String requestBody = Utils.toJson(pojoObject);
		paramsPart.setContent(ByteArrayContent.fromString("application/x-www-form-urlencoded charset=utf-8",requestBody));

		// photo part containing the image file
		Part photoPart = new Part();
		HttpHeaders photoHeaders = new HttpHeaders();

		photoHeaders.set("Content-Disposition", "form-data; name=\"Photo\"; filename=\"" + "Filename" + "\"");
		photoPart.setHeaders(photoHeaders);
		// If the file at the pojo's filename cannot be read, the error surfaces while the body is
		// written and reaches onRequestFailure.
		FileContent photoFileContent = new FileContent("image/jpg", new File(pojoObject.getFilename()));
		photoPart.setContent(photoFileContent);

		// add parts to multipart
		MultipartContent multipart = new MultipartContent();
		// The Content-Type header set further down reads this boundary back through getBoundary,
		// so the header and the body separators agree.
		multipart.setMediaType(new HttpMediaType("multipart/form-data")
				.setParameter("boundary", "__END_OF_PART__"));
		multipart.addPart(paramsPart);
		multipart.addPart(photoPart);

		HttpRequest request = getHttpRequestFactory().buildPostRequest(
				new GenericUrl(Constants.MOPSI_SERVICE_URL), multipart);

		HttpHeaders reqHeaders = new HttpHeaders();
		reqHeaders.set("Connection", "Keep-Alive");
		reqHeaders.set("Charset", "UTF-8");
		reqHeaders.setContentType("multipart/form-data;boundary=" + multipart.getBoundary());
		request.setHeaders(reqHeaders);
		// 30 * 60 * 1000 = 1,800,000 ms, a thirty-minute read timeout.
		request.setReadTimeout(30 * 60 * 1000);
		Log.d("MopsiUploadPhotoRequest", request.getHeaders().toString());
		// A parser is attached, but the body is read as a raw string and mapped with Gson below.
		JsonObjectParser parser = new JacksonFactory().createJsonObjectParser();
		request.setParser(parser);

		// With the client's default settings, a non-2xx status throws here and the spice manager
		// routes it to onRequestFailure.
		String jsonResponse = request.execute().parseAsString();
		Log.d("MopsiUploadPhotoRequest", Utils.toJson(jsonResponse));
		Gson gson = new Gson();
		return gson.fromJson(jsonResponse, UploadPhotoResponsePojo.class);
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	/**
	 * Reports true once progress has reached COMPLETE or the request has been cancelled.
	 */
	public boolean isFinished() {
		return (status == RequestStatus.COMPLETE || this.isCancelled());
	}

	protected Object getPojoObject() {
		return pojoObject;
	}

	/**
	 * The status is stored before forwarding, so getStatus already matches what the external
	 * listener is told.
	 */
	public void onRequestProgressUpdate(RequestProgress progress) {
		status = progress.getStatus();
		if (listener != null) {
			listener.onRequestProgressUpdate(progress);
		}
	}

	public RequestStatus getStatus() {
		return status;
	}

	public RequestProgressListener getListener() {
		return listener;
	}

	public void setListener(RequestProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * A static nested class that holds only the photo, so it keeps no reference to the request.
	 */
	private static class PhotoUploadRequestListener extends AbsMopsiRequestListener<UploadPhotoResponsePojo> {

		private CameraPhoto photo;

		public PhotoUploadRequestListener(CameraPhoto photo) {
			this.photo = photo;
		}

		@Override
		public void onRequestSuccess(UploadPhotoResponsePojo result) {
			// A 2xx response can still be a rejection; only the status "OK" is reported as
			// success, anything else (a missing status too) carries the server message.
			if ("OK".equals(result.getStatus())) {
				MopsiEventManager.postEvent(new PhotoUploadingSuccessEvent(photo.getTimestamp(), photo.getFilename()));
			} else {
				MopsiEventManager.postEvent(new PhotoUploadingFailedEvent(photo.getTimestamp(), photo.getFilename(),
						result.getMessage()));
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// An HttpClientErrorException cause is reported only as network unreachable, with no
			// photo details. Any other cause becomes a failure event with message "unknown" and is
			// logged.
			if (spiceException.getCause() instanceof HttpClientErrorException) {
				MopsiEventManager.postEvent(new NetworkUnreachableEvent());
			} else {
				MopsiEventManager.postEvent(new PhotoUploadingFailedEvent(photo.getTimestamp(), photo.getFilename(),
						"unknown"));
				Ln.e(spiceException);
			}
		}

	}

}
