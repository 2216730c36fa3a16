/*
 * Shows one geo-tagged photo as a pager page: an inflated layout with a zoomable image, a progress
 * bar, error text, a caption, a map button, like and dislike buttons and a row of rating faces.
 * setGeoPhoto is the entry point: it resets the loading state through init, writes the caption,
 * starts a thumbnail request and a high-quality request, and draws the rating. The two
 * BitmapRequestListener callbacks share the loaded and finished flags with init. Through those
 * flags a late thumbnail never replaces the high-quality image, and the error view appears only
 * when both requests have failed. ratePhoto sends a like or dislike and redraws the faces from the
 * rating the request returns.
 */
package com.weldania.fi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.fi.Constants;
import com.weldania.fi.common.util.ActivityUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.custom.NetworkPhotoView;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.GeoPhoto;
import com.weldania.fi.robospice.requests.MopsiBitmapRequest;
import com.weldania.fi.robospice.requests.MopsiRatePhotoRequest;

import java.util.Date;

public class GeoPhotoPage extends RelativeLayout {
    private NetworkPhotoView photoView;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private TextView photoDescription;
    private NetworkImageButton mapButton;

    private NetworkImageButton likeButton;
    private NetworkImageButton dislikeButton;

    private ImageView face1;
    private ImageView face2;
    private ImageView face3;
    private ImageView face4;
    private ImageView face5;
    private TextView ellipse;

    private GeoPhoto photo;
    /**
     * Set to true once a request of that kind reports success, even with a null bitmap. Cleared by
     * init and by a failure of that kind.
     */
    private boolean isHighQualityLoaded = false;
    private boolean isThumbLoaded = false;

    /**
     * Set to true once a request of that kind has ended, by success or failure. onRequestFail
     * needs both finished flags set before it shows the error view.
     */
    private boolean isHighQualityTaskFinished = false;
    private boolean isThumbLoadedTaskFinished = false;

    /**
     * Kept so that cancelRequest can stop requests that are still running when the page is reset
     * or destroyed.
     */
    private MopsiBitmapRequest thumbImageRequest = null;
    private MopsiBitmapRequest highQualityImageRequest = null;

    public GeoPhotoPage(Context context, GeoPhoto photo) {
        super(context);

        // Inflates into this layout itself, so the child views looked up below belong to this
        // page.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                      (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.geo_photo_page, this);

        setGravity(Gravity.CENTER);

        photoView = (NetworkPhotoView) findViewById(R.id.photo);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        mapButton = (NetworkImageButton)findViewById(R.id.openMapButton);
        errorTextView = (TextView) findViewById(R.id.errorText);
        mapButton.setBackgroundColor(Color.TRANSPARENT);

        photoDescription = (TextView)findViewById(R.id.photoDescription);

        // Stays hidden until setOpenMapListener receives a non-null listener.
        mapButton.setVisibility(View.INVISIBLE);

        likeButton = (NetworkImageButton) findViewById(R.id.like);
        likeButton.setBackgroundColor(Color.TRANSPARENT);

        dislikeButton = (NetworkImageButton)findViewById(R.id.dislike);
        dislikeButton.setBackgroundColor(Color.TRANSPARENT);

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like sends 1 and dislike sends 0. The faces are redrawn from the value the
                // request returns, not from these numbers.
                ratePhoto(1);
            }
        });

        dislikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ratePhoto(0);
            }
        });

        face1 = (ImageView)findViewById(R.id.face1);
        face2 = (ImageView)findViewById(R.id.face2);
        face3 = (ImageView)findViewById(R.id.face3);
        face4 = (ImageView)findViewById(R.id.face4);
        face5 = (ImageView)findViewById(R.id.face5);
        ellipse = (TextView)findViewById(R.id.ellipse);

        // init(true) puts the default placeholder in place first. setGeoPhoto then calls
        // init(false), which keeps that image until a bitmap arrives.
        init(true);
        setGeoPhoto(photo);
    }

    /**
     * Resets the page to a loading state: it cancels running requests, shows the progress bar,
     * hides the error and clears every flag, so the next pair of callbacks starts from scratch.
     * With reset false the current image stays on screen, so a retry or a photo change keeps the
     * old picture until a new one arrives.
     */
    private void init(boolean reset) {
        cancelRequest();
        if (reset) {
            photoView.setImageResource(R.drawable.photo_default);
        }
        progressBar.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
        // The retry on touch belongs to the error shown by setBrokenImage.
        setOnTouchListener(null);

        isHighQualityTaskFinished = false;
        isThumbLoadedTaskFinished = false;

        isHighQualityLoaded = false;
        isThumbLoaded = false;

        // Zoom stays off until setImage receives a real bitmap.
        photoView.setZoomable(false);
    }

    /**
     * Shows the bitmap, or the error drawable when a request succeeded with null. inProgress keeps
     * the spinner up while a better image may still come.
     */
    private void setImage(Bitmap image, boolean inProgress) {

        if (image != null) {
            photoView.setImageBitmap(image);
            photoView.setZoomable(true);
        } else {
            photoView.setImageResource(R.drawable.error_photo);
            photoView.setZoomable(false);
        }

        if (inProgress) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        errorTextView.setVisibility(View.GONE);
    }

    /**
     * Final failure state, reached only from onRequestFail when neither request produced an image.
     */
    private void setBrokenImage() {
        photoView.setZoomable(false);
        photoView.setImageResource(R.drawable.error_photo);
        progressBar.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(R.string.photo_gallery_loading_error);
        // Touching the page retries loading
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // init clears this listener, so only the first event of a gesture starts a retry.
                // Returning false leaves the event unconsumed.
                init(false);
                executeRequests();
                return false;
            }
        });
    }

    /**
     * Requests that have already finished are left alone. Called from init, from executeRequests
     * before a new pair starts, and by the adapter when a page is destroyed.
     */
    public void cancelRequest() {
        if (thumbImageRequest != null && !thumbImageRequest.isFinished()) {
            thumbImageRequest.cancel();
        }

        if (highQualityImageRequest != null && !highQualityImageRequest.isFinished()) {
            highQualityImageRequest.cancel();
        }
    }

    /**
     * Does nothing for a null photo, so a placeholder page keeps the spinner shown by init until
     * setGeoPhoto gives it a real photo. Both requests start together, and their listeners decide
     * through the flags which result stays on screen.
     */
    private void executeRequests() {
        if (photo != null) {
            cancelRequest();
            thumbImageRequest = MopsiBitmapRequest.newInstance(photo.getThumbUrl(), -1, -1)
                    .execute(new BitmapRequestListener(false));
            Log.i("execute bitmap requests", photo.getThumbUrl());

            highQualityImageRequest = MopsiBitmapRequest.newInstance(photo.getHighQualityUrl(), 1600, 1200)
                    .execute(new BitmapRequestListener(true));
            Log.i("execute bitmap requests", photo.getHighQualityUrl());
        }
    }

    /**
     * Writes the description, address and time on three lines. Date.getMonth is zero-based and
     * getYear counts from 1900, hence the +1 and the +1900. The year is printed only when it
     * differs from the current one. Example: getDate 5 and getMonth 2 at 9:07 format as 5.3,
     * 09:07.
     */
    private void setTitle() {
        if (photo != null) {
            Date currentDate = new Date();
            Date photoDate = new Date(photo.getTime());
            if (currentDate.getYear() == photoDate.getYear()) {
                photoDescription.setText(String.format("%s\n%s\n%d.%d, %02d:%02d",
                        photo.getDescription(), photo.getAddress(), photoDate.getDate(),
                        photoDate.getMonth() + 1, photoDate.getHours(), photoDate.getMinutes()));

            } else {
                photoDescription.setText(String.format("%s\n%s\n%d.%d.%d, %02d:%02d",
                        photo.getDescription(), photo.getAddress(), photoDate.getDate(),
                        photoDate.getMonth() + 1, photoDate.getYear() + 1900,
                        photoDate.getHours(), photoDate.getMinutes()));

            }
        }
    }

    /**
     * Called by the adapter when the page leaves the pager. It cancels requests and puts the
     * default placeholder back.
     */
    public void detach() {
        init(true);
    }

    /**
     * Accepts null for pages whose photo is not loaded yet. In that case the caption is empty, the
     * faces show the zero state and the rate buttons are hidden. init must cancel requests and
     * reset the flags before executeRequests attaches new listeners.
     */
    public void setGeoPhoto(GeoPhoto photo) {
        this.photo = photo;
        init(false);
        setTitle();
        executeRequests();
        if (photo != null) {
            setPhotoRating(photo.getRating());
            likeButton.setVisibility(VISIBLE);
            dislikeButton.setVisibility(VISIBLE);
        } else {
            setPhotoRating(0.0);
            photoDescription.setText("");
            likeButton.setVisibility(INVISIBLE);
            dislikeButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * A null listener hides the map button again, so the button is visible only while a click has
     * a handler.
     */
    public void setOpenMapListener(View.OnClickListener listener) {
        mapButton.setOnClickListener(listener);
        if (listener != null) {
            mapButton.setVisibility(View.VISIBLE);
        } else {
            mapButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Users who are not logged in are sent to the login screen instead of rating. The photo is
     * captured in ratedPhoto because the page may receive another photo before the reply arrives.
     * In that case the reply updates only the model object and leaves the faces on screen
     * unchanged.
     */
    private void ratePhoto(final int rating) {
        if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
            ActivityUtils.showLoginActivity(getContext());
        } else {
            if (photo != null) {
                final GeoPhoto ratedPhoto = photo;
                Utils.showToast(R.string.rating_photo_start);
                MopsiRatePhotoRequest.newInstance(Utils.getLoginUser().getUserid(), photo.getPhotoId(), rating)
                        .execute(new MopsiRatePhotoRequest.MopsiRatePhotoRequestListener() {
                    @Override
                    public void onRequestSuccess(double rating) {
                        Utils.showToast(R.string.rating_photo_success);
                        if (ratedPhoto == photo) setPhotoRating(rating);
                        ratedPhoto.setRating(rating);
                    }

                    @Override
                    public void onRequestFail() {
                        Utils.showToast(R.string.rating_photo_failed);
                    }
                });
            }
        }
    }

    /**
     * Rounds the average to a whole number of faces: like faces for zero or more, dislike faces
     * for negative values. Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2. Up to
     * five faces are drawn directly. Beyond five, two faces, a count and one more face stand for
     * the total.
     */
    private void setPhotoRating(double averageRating) {
        long rating = Math.round(averageRating);
        if (rating >= 0) {
            face1.setImageResource(R.drawable.like);
            face2.setImageResource(R.drawable.like);
            face3.setImageResource(R.drawable.like);
            face4.setImageResource(R.drawable.like);
            face5.setImageResource(R.drawable.like);
            // Zero hides all faces. Faces 3 and 4 are INVISIBLE rather than GONE, so they keep
            // their layout space.
            if (rating == 0) {
                face1.setVisibility(View.GONE);
                face2.setVisibility(View.GONE);
                face3.setVisibility(View.INVISIBLE);
                face4.setVisibility(View.INVISIBLE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == 1) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.GONE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == 2) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == 3) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.VISIBLE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == 4) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.VISIBLE);
                face4.setVisibility(View.VISIBLE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == 5) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.VISIBLE);
                face4.setVisibility(View.VISIBLE);
                face5.setVisibility(View.VISIBLE);
                ellipse.setVisibility(View.GONE);
            } else {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.VISIBLE);
                ellipse.setVisibility(View.VISIBLE);
                ellipse.setText(String.format("...%d...", rating - 3));
            }
        } else {
            face1.setImageResource(R.drawable.dislike);
            face2.setImageResource(R.drawable.dislike);
            face3.setImageResource(R.drawable.dislike);
            face4.setImageResource(R.drawable.dislike);
            face5.setImageResource(R.drawable.dislike);
            if (rating == -1) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.GONE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == -2) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == -3) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.VISIBLE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == -4) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.VISIBLE);
                face4.setVisibility(View.VISIBLE);
                face5.setVisibility(View.GONE);
                ellipse.setVisibility(View.GONE);
            } else if (rating == -5) {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.VISIBLE);
                face4.setVisibility(View.VISIBLE);
                face5.setVisibility(View.VISIBLE);
                ellipse.setVisibility(View.GONE);
            } else {
                face1.setVisibility(View.VISIBLE);
                face2.setVisibility(View.VISIBLE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
                face5.setVisibility(View.VISIBLE);
                ellipse.setVisibility(View.VISIBLE);
                ellipse.setText(String.format("...%d...", -rating - 3));
            }
        }
    }

    /**
     * One instance per request. isHighQuality selects which pair of flags the callbacks update.
     */
    private class BitmapRequestListener implements MopsiBitmapRequest.MopsiBitmapRequestListener {
        private boolean isHighQuality;
        public BitmapRequestListener(boolean isHighQuality) {
            this.isHighQuality = isHighQuality;
        }
        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            // A null bitmap still counts as loaded here. setImage then shows the error drawable,
            // and a later thumb will not overwrite it.
            if (isHighQuality) {
                setImage(bitmap, false);
                isHighQualityLoaded = true;
                isHighQualityTaskFinished = true;
                if (bitmap != null) {
                    Log.i("BitmapRequestListener", "Highquality image has been loaded: " + bitmap.getWidth() + " " + bitmap.getHeight());
                }

            } else {
                // A thumb arriving after the high-quality image must not replace it. While it is
                // shown, the progress bar keeps running until the high-quality request ends.
                if (!isHighQualityLoaded) {
                    setImage(bitmap, !isHighQualityTaskFinished);
                }
                isThumbLoaded = true;
                isThumbLoadedTaskFinished = true;
                if (bitmap != null) {
                    Log.i("BitmapRequestListener", "Thumb image has been loaded: " + bitmap.getWidth() + " " + bitmap.getHeight());
                }
            }
        }

        @Override
        public void onRequestFail() {
            // A failure while the other request is still running changes nothing on screen, and
            // the spinner keeps going.
            if (isHighQuality) {
                isHighQualityLoaded = false;
                isHighQualityTaskFinished = true;
            } else {
                isThumbLoaded = false;
                isThumbLoadedTaskFinished = true;
            }
            // The error view appears only after both requests have finished and neither loaded.
            // One success is enough to keep the image; a shown thumb then ends the progress bar.
            if (!isHighQualityLoaded && !isThumbLoaded
                    && isHighQualityTaskFinished && isThumbLoadedTaskFinished) {
                setBrokenImage();
            } else if (isThumbLoaded) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
