package com.octo.android.robospice.persistence.json;

import android.app.Application;

import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.file.InFileObjectPersisterFactory;

public class InJSonFileObjectPersisterFactory extends InFileObjectPersisterFactory {

	@Override
    public boolean canHandleClass(Class<?> clazz) {
        return true;
    }

    @Override
    public ObjectPersister createClassCacheManager(Class clazz) {    
    	InFileObjectPersister persister = new InJSonFileObjectPersister<Object>(getApplication(),
                clazz, getCachePrefix());
    	persister.setAsyncSaveEnabled(isAsyncSaveEnabled);
    	return persister;
    }

    public InJSonFileObjectPersisterFactory(Application application) throws CacheCreationException {
        super(application);
    }
}
