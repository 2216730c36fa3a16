/*
 * Sends either a batch of tracking points or a single tracking flag to the server, then deletes
 * the records the reply acknowledges. The two factories build different request pojos, and the
 * matching private constructors hand each one to MopsiHttpJsonRequest with the same response type.
 * execute queues the request only in online mode, together with a listener that carries the
 * history flag and the caller's optional callback. With history set, toasts are suppressed, but
 * publish events are still posted.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.RoutePublishFailedEvent;
import com.weldania.fi.events.RoutePublishedSuccessEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.TrackingFlag;
import com.weldania.fi.models.TrackingPoint;
import com.weldania.fi.robospice.requests.pojos.TrackingPointPojo;
import com.weldania.fi.robospice.requests.pojos.UploadTrackingFlagsRequestPojo;
import com.weldania.fi.robospice.requests.pojos.UploadTrackingPointsRequestPojo;
import com.weldania.fi.robospice.responses.pojos.TrackingMessagePojo;
import com.weldania.fi.robospice.responses.pojos.UploadTrackingPointsFlagsResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

public class MopsiUploadTrackingPointsFlagsRequest extends MopsiHttpJsonRequest<UploadTrackingPointsFlagsResponsePojo> {
	private boolean history;

	/**
	 * Each point becomes one TrackingPointPojo in list order; an empty list still produces a
	 * request that carries only the user id.
	 */
	public static MopsiUploadTrackingPointsFlagsRequest newInstance(int userid, List<TrackingPoint> points,
			boolean history) {
		UploadTrackingPointsRequestPojo requestPojo = new UploadTrackingPointsRequestPojo();
		requestPojo.setUserid(userid);
		for (TrackingPoint point : points) {
			TrackingPointPojo pojo = new TrackingPointPojo();
			pojo.setFromTrackingPoint(point);
			requestPojo.addTrackingPointPojo(pojo);
		}
		return new MopsiUploadTrackingPointsFlagsRequest(requestPojo, history);
	}

	public static MopsiUploadTrackingPointsFlagsRequest newInstance(TrackingFlag flag, boolean history) {
		UploadTrackingFlagsRequestPojo requestPojo = new UploadTrackingFlagsRequestPojo();
		requestPojo.setUserid(flag.getUserid());
		// Converts seconds to milliseconds: 12 becomes 12000. The L suffix makes the product a
		// long, so it cannot overflow int arithmetic.
		requestPojo.setStart(flag.getStarttime() * 1000L);
		requestPojo.setEnd(flag.getEndtime() * 1000L);
		requestPojo.setPublish(flag.getPublish());
		requestPojo.setFlag(flag.getFlag());
		return new MopsiUploadTrackingPointsFlagsRequest(requestPojo, history);
	}

	/**
	 * Two constructors are needed because the pojo types differ; history is stored only so execute
	 * can pass it to the listener.
	 */
	private MopsiUploadTrackingPointsFlagsRequest(UploadTrackingFlagsRequestPojo requestPojo, boolean history) {
		super(UploadTrackingPointsFlagsResponsePojo.class, requestPojo);
		this.history = history;
	}

	private MopsiUploadTrackingPointsFlagsRequest(UploadTrackingPointsRequestPojo requestPojo, boolean history) {
		super(UploadTrackingPointsFlagsResponsePojo.class, requestPojo);
		this.history = history;
	}

	/**
	 * Offline, null is returned and the callback is never invoked.
	 */
	public MopsiUploadTrackingPointsFlagsRequest execute(MopsiTrackingUploadRequestListener listener) {
		if (!Settings.isOnlineMode()) {
			return null;
		}
		MopsiApplication.getActivitySpiceManager().execute(this,
				new UploadTrackingFlagsRequestListener(history, listener));
		return this;
	}

	private static class UploadTrackingFlagsRequestListener extends
			AbsMopsiRequestListener<UploadTrackingPointsFlagsResponsePojo> {

		private boolean history;
		private MopsiTrackingUploadRequestListener listener;

		public UploadTrackingFlagsRequestListener(boolean history, MopsiTrackingUploadRequestListener listener) {
			this.history = history;
			this.listener = listener;
		}

		@Override
		public void onRequestSuccess(UploadTrackingPointsFlagsResponsePojo result) {
			// Each message value is treated as a timestamp key. Points are deleted by it, and when
			// the reply's flag is non-zero, the flag row is deleted by value / 1000 (12000 gives
			// 12), which matches the seconds form used by the flag factory.
			if (result.getMessage() != null) {
				int flag = result.getFlag();
				for (TrackingMessagePojo pojo : result.getMessage()) {
					DatabaseUtils.deleteTrackingPoints(pojo.getMessage());
					if (flag != 0) {
						DatabaseUtils.deleteFlag(pojo.getMessage() / 1000L);
					}
				}

				// A publish outcome is reported only when fbstatus is present.
				if (result.getFbstatus() != null) {
					if (result.getFbstatus().equals("OK")) {
						if (!history) {
							Utils.showToast(R.string.route_publish_success);
						}
						MopsiEventManager.postEvent(new RoutePublishedSuccessEvent());
					} else {
						if (!history) {
							Utils.showToast(R.string.route_publish_failed);
						}
						MopsiEventManager.postEvent(new RoutePublishFailedEvent());
					}
				}

			}
			// onSuccess runs for any parsed reply, even one whose message list is null.
			if (listener != null) {
				listener.onSuccess();
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The base failure handling runs before the caller is notified.
			super.onRequestFailure(spiceException);
			if (listener != null) {
				listener.onFailed();
			}
		}

	}

	/**
	 * Lets the caller of execute learn whether an upload ended in success or failure.
	 */
	public interface MopsiTrackingUploadRequestListener {
		public void onFailed();

		public void onSuccess();
	}

}
