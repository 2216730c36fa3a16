/*
 * Stand-in for robospice-ui-spicelist's com.octo.android.robospice.spicelist.BitmapSpiceService
 * (robospice-ui-spicelist has no jar in the Maven registry), on the served RoboSpice 1.4.14: a
 * SpiceService whose cache keeps bitmaps as image files in the app's cache folder.
 */
package com.octo.android.robospice.spicelist;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

public class BitmapSpiceService extends SpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new InFileBitmapObjectPersister(application));
		return cacheManager;
	}
}
