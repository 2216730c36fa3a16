/*
 * Spice manager whose no-argument form is bound to BitmapSpiceService, while subclasses may pass a
 * subtype.
 */
package com.octo.android.robospice.spicelist;

import com.octo.android.robospice.SpiceManager;

public class BitmapSpiceManager extends SpiceManager {
	
	public BitmapSpiceManager() {
		super(BitmapSpiceService.class);		
	}
	
	protected BitmapSpiceManager(
			Class<? extends BitmapSpiceService> spiceServiceClass) {
		super(spiceServiceClass);
	}	
}
