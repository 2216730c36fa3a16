package com.weldania.fi.robospice.requests;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * 
 * An abstract request listener which does not require you to implement onRequestFailure
 */
public abstract class AbsMopsiRequestListener<T> implements RequestListener<T> {
    /**
     * Subclasses that override this should still finish without throwing, since callers get no
     * other signal of failure.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        //hide the failure and do nothing
    }
}
