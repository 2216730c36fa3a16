/*
 * Stand-in for the old RoboSpice class
 * com.octo.android.robospice.persistence.json.InJSonFileObjectPersister (in no RoboSpice version
 * the Maven registry serves), on the served InFileObjectPersister API of RoboSpice 1.4.14: keeps
 * each object as JSON (Gson) in its cache file and reads it back as the handled class.
 */
package com.octo.android.robospice.persistence.json;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import roboguice.util.temp.Ln;

public class InJSonFileObjectPersister<T> extends InFileObjectPersister<T> {

	private final Gson gson = new Gson();

	public InJSonFileObjectPersister(Application application, Class<T> clazz, File cacheFolder)
			throws CacheCreationException {
		super(application, clazz, cacheFolder);
	}

	@Override
	protected T readCacheDataFromFile(File file) throws CacheLoadingException {
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			return gson.fromJson(reader, getHandledClass());
		} catch (IOException e) {
			throw new CacheLoadingException(e);
		} catch (JsonParseException e) {
			throw new CacheLoadingException(e);
		} finally {
			close(reader);
		}
	}

	/**
	 * Writes the object to the key's cache file, in the background when async saving is enabled.
	 */
	@Override
	public T saveDataToCacheAndReturnData(final T data, final Object cacheKey) throws CacheSavingException {
		if (isAsyncSaveEnabled()) {
			new Thread() {
				@Override
				public void run() {
					try {
						write(data, cacheKey);
					} catch (CacheSavingException e) {
						Ln.e(e, "could not save the data of request " + cacheKey, "");
					}
				}
			}.start();
		} else {
			write(data, cacheKey);
		}
		return data;
	}

	private void write(T data, Object cacheKey) throws CacheSavingException {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(getCacheFile(cacheKey)), "UTF-8");
			gson.toJson(data, writer);
		} catch (IOException e) {
			throw new CacheSavingException(e);
		} finally {
			close(writer);
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Ln.w(e, "could not close a cache file");
			}
		}
	}
}
