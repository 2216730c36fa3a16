/*
 * Downloads an image as a Bitmap through a RoboSpice BitmapRequest that is wrapped in a cached
 * request, with both the cache key and the cache file named after the URL and target size.
 * newInstance builds the inner request and its cache file. execute hands the wrapper to the
 * activity's spice manager together with an adapter that forwards the outcome to a
 * MopsiBitmapRequestListener. Because the request registers itself as its own progress listener,
 * status follows RoboSpice's progress updates, and isFinished and getStatus read that status.
 */
package com.weldania.fi.robospice.requests;

import android.graphics.Bitmap;
import android.util.Log;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.Settings;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;
import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import roboguice.util.temp.Ln;

/**
 * 
 * A cached request for getting mopsi images
 */
public class MopsiBitmapRequest extends CachedSpiceRequest<Bitmap> implements RequestProgressListener {
    /**
     * Starts as PENDING and changes only through onRequestProgressUpdate, so it reflects the last
     * status RoboSpice reported for this request.
     */
    private RequestStatus status = RequestStatus.PENDING;
    
    public interface MopsiBitmapRequestListener
    {
        void onRequestSuccess(Bitmap bitmap);
        void onRequestFail();
    }
    
    /**
     * Adapts RoboSpice callbacks to the simpler two-method interface; a null listener is allowed,
     * and in that case failures are still logged.
     */
    private static class BitmapRequestListener extends AbsMopsiRequestListener<Bitmap>
    {
        private MopsiBitmapRequestListener listener;
        public BitmapRequestListener(MopsiBitmapRequestListener listener)
        {
            this.listener = listener;
        }
        @Override
        public void onRequestSuccess(Bitmap bitmap)
        {
            if(listener != null)
            {
                listener.onRequestSuccess(bitmap);
            }
        }
        @Override
        public void onRequestFailure(SpiceException spiceException) 
        {
            if(listener != null)
            {
                listener.onRequestFail();
            }
            
            Ln.e(spiceException);
        }
    }
    
    private MopsiBitmapRequest(SpiceRequest<Bitmap> spiceRequest,
        Object requestCacheKey, long cacheExpiryDuration) 
    {
        super(spiceRequest, requestCacheKey, cacheExpiryDuration);
        // Without this registration onRequestProgressUpdate would never run and status would stay
        // PENDING forever.
        setRequestProgressListener(this);
    }
    
    public static MopsiBitmapRequest newInstance(String url, int targetWidth, int targetHeight)
    {
        String name = null;
        File cacheDir = null;
        
        try 
        {
            name = URLEncoder.encode(url+targetWidth + "-" + targetHeight, "UTF-8");
            cacheDir = new File(MopsiApplication.getContext().getCacheDir(), name);
        
        } catch (UnsupportedEncodingException e)
        {
            Log.e("Cached Bitmap Request", e.toString());
        }
        
        BitmapRequest bitmapRequest = new BitmapRequest(url, targetWidth, targetHeight, cacheDir);
        // The same encoded name serves as the RoboSpice cache key, so the same URL and size map to
        // the same cache entry.
        return new MopsiBitmapRequest(bitmapRequest, name, 0L);
    }
    
    /**
     * Execute the request and return the request itself with the same listener which is passed,
     * or null in offline mode
     */
    public MopsiBitmapRequest execute(MopsiBitmapRequestListener listener)
    {
        AbsMopsiRequestListener<Bitmap> bitmapListener = new BitmapRequestListener(listener);
        // When offline nothing is queued and the listener is never called, so callers must handle
        // the null return.
        if(Settings.isOnlineMode())
        {
            MopsiApplication.getActivitySpiceManager().execute(this, bitmapListener);
            return this;
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public void onRequestProgressUpdate(RequestProgress progress) 
    {
        status = progress.getStatus();
    }
    
    /**
     * Either succeed or failed
     */
    public boolean isFinished()
    {
        // Only a COMPLETE status or cancellation counts as finished; PENDING or any other reported
        // status gives false.
        if(status == RequestStatus.COMPLETE || isCancelled())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Current request status
     */
    public RequestStatus getStatus()
    {
        return status;
    }
    
}
