/*
 * Shows a thumbnail of a camera photo that is being uploaded, with a progress bar fed by the
 * upload service's progress for that photo. The thumbnail is decoded at the image view's laid-out
 * size, which is not known until the first layout pass. Whichever runs once both the photo and the
 * size are known draws the bitmap: the one-shot layout listener or setCameraPhoto.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.CameraPhoto;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

public class UploadingItemView extends RelativeLayout implements RequestProgressListener {
	private ImageView imageView;
	private ProgressBar progressBar;
	private CameraPhoto photo;
	/**
	 * Both stay 0 until the first layout pass and are never updated after it.
	 */
	private int width;
	private int height;

	public UploadingItemView(Context context) {
		super(context);
		init();
	}

	public UploadingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uploading_item, this);

		imageView = (ImageView) findViewById(R.id.photo);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// The image size is only known after the first layout pass
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				width = imageView.getWidth();
				height = imageView.getHeight();
				
				// If no photo has been set yet, nothing is drawn here; setCameraPhoto will draw it
				// later using the size stored just above.
				if(photo != null && width != 0 && height != 0)
					imageView.setImageBitmap(Utils.resizeBitmap(Utils.photoPath(photo.getTimestamp()), width, height));
				
				// The listener removes itself, so the image is resized only once and later size
				// changes do not redecode it.
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void onRequestProgressUpdate(RequestProgress progress) {
		// The fractional progress is scaled by 100, so 0.42 becomes 42.
		progressBar.setProgress((int) (progress.getProgress() * 100));
	}

	public void setCameraPhoto(CameraPhoto photo) {
		this.photo = photo;

		// The bar is reset first so it starts empty for the new photo.
		progressBar.setProgress(0);
		if(width != 0 && height != 0)
			imageView.setImageBitmap(Utils.resizeBitmap(Utils.photoPath(photo.getTimestamp()), width, height));
		// The photo's timestamp is both the key for its progress listener and the input to
		// Utils.photoPath that locates its file.
		MopsiApplication.getUploadPhotoService().addListener(photo.getTimestamp(), this);
	}

}
