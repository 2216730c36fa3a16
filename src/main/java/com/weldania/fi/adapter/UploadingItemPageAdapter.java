package com.weldania.fi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.custom.UploadingItemView;
import com.weldania.fi.models.CameraPhoto;

import java.util.List;

/**
 * Pager over the upload queue, one UploadingItemView per queued photo. The queue is read from the
 * upload service on each call, and notifyDataSetChanged rebuilds every page from it.
 */
public class UploadingItemPageAdapter extends PagerAdapter {

	public interface ChangePageListener {
		public void change(long timestamp);
	}

	private ChangePageListener listener;
	/**
	 * -1 ensures the listener is told about the first photo shown.
	 */
	private long currentTimestamp = -1;

	public UploadingItemPageAdapter(ChangePageListener listener) {
		this.listener = listener;
	}

	private List<CameraPhoto> getPhotos() {
		return MopsiApplication.getUploadPhotoService().getUploadingList();
	}

	@Override
	public int getCount() {
		return getPhotos().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * The page registers itself as the photo's progress listener in setCameraPhoto.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UploadingItemView itemView = new UploadingItemView(container.getContext());
		CameraPhoto photo = getPhotos().get(position);
		itemView.setCameraPhoto(photo);
		// The timestamp is kept so destroyItem can remove the progress listener.
		itemView.setTag(photo.getTimestamp());
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(itemView, 0);
		return itemView;
	}

	/**
	 * The activity may have removed the view already; removing it again does nothing.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View itemView = (View) object;
		MopsiApplication.getUploadPhotoService().removeListener((Long) itemView.getTag());
		container.removeView(itemView);
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, since photos leave the queue.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * The listener is told when the shown photo changes, also when a removal brings another photo
	 * to the same position.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		List<CameraPhoto> photos = getPhotos();
		if (position < photos.size()) {
			long timestamp = photos.get(position).getTimestamp();
			if (currentTimestamp != timestamp) {
				currentTimestamp = timestamp;
				if (listener != null)
					listener.change(timestamp);
			}
		}
	}
}
