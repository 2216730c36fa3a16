/*
 * A compound button that inflates a layout holding an icon area, a label, a badge and a
 * background, and fills the icon from a drawable resource, a bitmap, a file path or a URL. For a
 * URL it first looks for a cached file in the app cache directory and decodes it if present.
 * Otherwise it starts a 256x256 bitmap request, and the request's success callback sets the icon.
 * The field imageUrl is non-null only while a load for that URL is pending, because every
 * setDefaultImage variant resets it. Detaching the view also cancels an unfinished request and
 * resets it, so setting the same URL again reloads it.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.lib.R;
import com.weldania.fi.robospice.requests.MopsiBitmapRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetworkImageButton extends LinearLayout {
	/**
	 * The URL of the load in progress; it is null after a cache hit, a successful load, any
	 * setDefaultImage call or a cancel on detach.
	 */
	private String imageUrl = null;
	private View topView = null;
	private TextView textView;
	private TextView badgeTextView;
	private ImageView button;
	private LinearLayout bg;

	/**
	 * The request in flight; both callbacks set it back to null, so a non-null value that is
	 * unfinished means a load is pending.
	 */
	private MopsiBitmapRequest imageRequest;

	public NetworkImageButton(Context context) {
		super(context);
		init(context, null);
	}

	public NetworkImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * With null attrs (the code-only constructor) only the inflated layout's defaults apply.
	 * Resource attributes default to 0, so the later "> 0" tests mean "the attribute was set".
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.network_image_button, this);
		setGravity(Gravity.CENTER);

		button = (ImageView) findViewById(R.id.btnIcon);
		textView = (TextView) findViewById(R.id.btnText);
		badgeTextView = (TextView) findViewById(R.id.badgeText);
		bg = (LinearLayout) findViewById(R.id.btnBg);
		topView = findViewById(R.id.top);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkImageButtonOptions);
			int btnIcon = a.getResourceId(R.styleable.NetworkImageButtonOptions_nib3_icon, 0);
			int btnText = a.getResourceId(R.styleable.NetworkImageButtonOptions_nib5_text, 0);
			int btnTextStyle = a.getResourceId(R.styleable.NetworkImageButtonOptions_nib6_textAppearance, 0);
			boolean transparent = a.getBoolean(R.styleable.NetworkImageButtonOptions_nib4_transparent, false);
			boolean bold = a.getBoolean(R.styleable.NetworkImageButtonOptions_nib7_bold, false);
			int bgColor = a.getInt(R.styleable.NetworkImageButtonOptions_nib1_backgroundColor, Color.WHITE);
			int textColor = a.getInt(R.styleable.NetworkImageButtonOptions_nib9_textColor, Color.BLACK);
			
			a.getString(R.styleable.NetworkImageButtonOptions_nib2_label);

			int iconBackground = a.getResourceId(R.styleable.NetworkImageButtonOptions_nib0_iconBackground, 0);
			// All values are read before this, since the TypedArray must not be used after
			// recycle.
			a.recycle();

			// With no icon attribute the whole top area is removed, so the label lays out alone.
			if (btnIcon > 0)
				button.setImageResource(btnIcon);
			else
				topView.setVisibility(View.GONE);

			// A missing text attribute gives 0, which hides the label and drops the background
			// padding.
			setText(btnText);
			if (btnTextStyle > 0)
				textView.setTextAppearance(getContext(), btnTextStyle);
			if (iconBackground > 0)
				button.setBackgroundResource(iconBackground);
			this.bg.setBackgroundColor(bgColor);
			// This runs after the colour is applied, so the transparent flag wins over any
			// background colour.
			if (transparent)
				this.bg.setBackgroundResource(R.color.transparent);
			if (bold) {
				textView.setTypeface(null, Typeface.BOLD);
			}
			textView.setTextColor(textColor);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stops a pending load from setting a bitmap on a view that has been removed from the
		// window, and forgets its URL so that setting it again loads it.
		if (imageRequest != null && !imageRequest.isFinished()) {
			imageRequest.cancel();
			imageUrl = null;
		}
	}	

	public void setImageUrl(String photoUrl) {
		// A null URL is ignored, and so is a URL equal, ignoring case, to the one still loading,
		// which avoids restarting the same request.
		if (photoUrl == null || (imageUrl != null && photoUrl.equalsIgnoreCase(imageUrl)))
			return;

		// The top area may have been hidden in init or by an earlier null image, so it is shown
		// before anything can be drawn into it.
		topView.setVisibility(View.VISIBLE);

		imageUrl = photoUrl;

		// An earlier unfinished request is cancelled, so only the request for the newest URL stays
		// active.
		if (imageRequest != null && !imageRequest.isFinished())
			imageRequest.cancel();
		
		// Cached thumbnails are stored under the encoded url plus the requested size
		File imageFile = null;
		try {
			String filename = URLEncoder.encode(photoUrl+"256-256", "UTF-8");
			imageFile = new File(MopsiApplication.getContext().getCacheDir(), filename);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, but if this path ran imageFile would stay null
			// and the code would fall through to the network request.
			e.printStackTrace();
		}
		
		Bitmap b = null;
		// decodeFile returns null for a file it cannot decode, and that case also falls back to
		// the network request.
		if(imageFile!=null && imageFile.exists())
			b = BitmapFactory.decodeFile(imageFile.getPath());
		
		if(b!=null)
			setDefaultImage(b);
		else{
			// The request is kept in a field so that a later setImageUrl or a detach can cancel
			// it.
			imageRequest = MopsiBitmapRequest.newInstance(photoUrl, 256, 256).execute(new MopsiBitmapRequest.MopsiBitmapRequestListener() {
				@Override
				public void onRequestSuccess(Bitmap result) {
					setDefaultImage(result);
					imageRequest = null;
				}
	
				@Override
				public void onRequestFail() {
					imageRequest = null;
				}
			});
		}
	}

	/**
	 * A non-positive id hides the icon area. A valid id shows it and clears imageUrl, so a later
	 * setImageUrl is never skipped as a duplicate.
	 */
	public void setDefaultImage(int drawableId) {
		if (drawableId > 0) {
			button.setImageResource(drawableId);
			imageUrl = null;
			topView.setVisibility(View.VISIBLE);
		} else
			topView.setVisibility(View.GONE);
	}

	/**
	 * A null bitmap hides the icon area instead of showing an empty image.
	 */
	public void setDefaultImage(Bitmap bitmap) {
		if (bitmap != null) {
			button.setImageBitmap(bitmap);
			imageUrl = null;
			topView.setVisibility(View.VISIBLE);
		} else
			topView.setVisibility(View.GONE);
	}

	public void setTransparent() {
		this.bg.setBackgroundResource(R.color.transparent);
	}

	/**
	 * A non-null path is turned into a file Uri for the ImageView; a null path hides the icon
	 * area.
	 */
	public void setDefaultImageFromPath(String path) {
		if (path != null) {
			button.setImageURI(Uri.fromFile(new File(path)));
			imageUrl = null;
			topView.setVisibility(View.VISIBLE);
		} else
			topView.setVisibility(View.GONE);
	}

	/**
	 * Null or empty text hides the label and sets the background padding to 0. Visible text gets 5
	 * pixels of padding on each side; these are raw pixels, not dp.
	 */
	public void setText(CharSequence text) {
		if (text != null && text.length() > 0) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
			this.bg.setPadding(5, 5, 5, 5);
		} else {
			textView.setVisibility(View.GONE);
			this.bg.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Text that is empty after trimming makes the badge INVISIBLE, so it keeps its space in the
	 * layout rather than collapsing.
	 */
	public void setBadgeText (String text){
		if(text.trim().length()>0){
			badgeTextView.setText(text);
			badgeTextView.setVisibility(View.VISIBLE);
		}else
			badgeTextView.setVisibility(View.INVISIBLE);
	}
	
	public void setBadgeText (int resid){
		if(resid>0){
			badgeTextView.setText(resid);
			badgeTextView.setVisibility(View.VISIBLE);
		}else
			badgeTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same as the CharSequence version, but a resource id of 0 or less counts as no text.
	 */
	public void setText(int textId) {
		if (textId > 0) {
			textView.setText(textId);
			textView.setVisibility(View.VISIBLE);
			this.bg.setPadding(5, 5, 5, 5);
		} else{
			textView.setVisibility(View.GONE);
			this.bg.setPadding(0, 0, 0, 0);
		}
	}

	public CharSequence getText() {
		return textView.getText();
	}

	public void setTypeFace(Typeface font) {
		textView.setTypeface(font);
	}
	
	public void setTextStyle(int styleID) {
		textView.setTextAppearance(getContext(), styleID);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
}
