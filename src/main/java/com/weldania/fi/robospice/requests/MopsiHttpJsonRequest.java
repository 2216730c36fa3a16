package com.weldania.fi.robospice.requests;

import android.util.Log;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.common.util.Utils;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

/**
 * Base for all API requests: serializes the pojo to JSON and posts it as one form field to a
 * single endpoint, parsing the reply into T.
 */
public class MopsiHttpJsonRequest<T> extends GoogleHttpClientSpiceRequest<T> 
						implements RequestProgressListener {
	//Status
	private RequestStatus status = RequestStatus.PENDING;
	
	//POJO
	private Object pojoObject;
	
	//Constructor
	public MopsiHttpJsonRequest(Class<T> clazz, Object pojoObject) {
		super(clazz);
		
		this.pojoObject = pojoObject;
		
		// The request listens to its own progress so status stays current for isFinished.
		setRequestProgressListener(this);
	}

	@Override
	public T loadDataFromNetwork() throws Exception {
		//Using Jackson for parsing
		String jsonStr = Utils.toJson(pojoObject);
		// The server reads one form field named param holding the whole JSON body, e.g.
		// param={"userid":5}.
		HttpContent content = ByteArrayContent.fromString("application/x-www-form-urlencoded; charset=utf-8", "param="+jsonStr);		
		HttpRequest request = this.getHttpRequestFactory().buildPostRequest(new GenericUrl(Constants.MOPSI_SERVICE_URL), content);
		
		//Set timeout
		request.setReadTimeout(60000);		
				
		// String result types skip JSON parsing and get the raw body, which is also logged for
		// debugging.
		if(!getResultType().equals(String.class)) {
			//Internal parser
			request.setParser(new JacksonFactory().createJsonObjectParser());
			return request.execute().parseAs(getResultType());
		} else {
			String str = request.execute().parseAsString();
			
			Log.d("MopsiHttpJsonRequestResponse", str);
			
			return (T)str;
		}		
	}
	
	//Cancel the request
	@Override
	public void cancel() {
		// After the application has exited the spice manager is not used, so cancel becomes a
		// no-op.
		if(!MopsiApplication.isExited()) {
			super.cancel();
		}
	}
	
	//Check if the request is finished
	public boolean isFinished() {
		// A request counts as finished once completed or cancelled; failure alone does not finish
		// it.
		return ((status == RequestStatus.COMPLETE) || isCancelled());
	}
	
	//Get the corresponding request POJO object
	protected Object getPojoObject() {
		return pojoObject;
	}
	
	//Track request's status
	@Override
	public void onRequestProgressUpdate(RequestProgress progress) {
		// Called by RoboSpice on every status change; the latest status overwrites the old one.
		status = progress.getStatus();
	}
	
	public RequestStatus getStatus() {
		return status;
	}
}
