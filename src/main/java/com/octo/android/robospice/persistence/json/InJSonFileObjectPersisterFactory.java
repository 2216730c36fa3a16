/*
 * Supplies JSON file persisters to a file-based cache. It accepts every class, and each persister
 * it creates is bound to the class and cache folder it is given and copies the factory's
 * async-save setting.
 */
package com.octo.android.robospice.persistence.json;

import android.app.Application;

import java.io.File;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.file.InFileObjectPersisterFactory;

public class InJSonFileObjectPersisterFactory extends InFileObjectPersisterFactory {

	@Override
    public boolean canHandleClass(Class<?> clazz) {
        // Returns true for every class, so this factory never turns a type away.
        return true;
    }

    @Override
    public <T> InFileObjectPersister<T> createInFileObjectPersister(Class<T> clazz, File cacheFolder) throws CacheCreationException {    
    	InFileObjectPersister<T> persister = new InJSonFileObjectPersister<T>(getApplication(),
                clazz, cacheFolder);
    	// Copies the factory's current async-save flag. A persister made before that flag changes
    	// keeps the older value.
    	persister.setAsyncSaveEnabled(isAsyncSaveEnabled());
    	return persister;
    }

    public InJSonFileObjectPersisterFactory(Application application) throws CacheCreationException {
        super(application);
    }
}
