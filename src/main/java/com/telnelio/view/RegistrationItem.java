/*
 * Binds a Registration into a list or grid cell: the name goes in the title, the HTML-stripped
 * description goes in a second text view when it adds something, and the image view shows a cached
 * placeholder until the real image arrives. Subclasses must assign imageView, tvTitle,
 * tvDescription and listener before bindRegistration runs. The image is requested at the image
 * view's own size, so when the view has not been laid out yet the request waits for the next
 * global layout pass.
 */
package com.telnelio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.entity.Registration;
import com.telnelio.service.ImageLoader;
import com.telnelio.utils.StringUtils;

public abstract class RegistrationItem extends FrameLayout {
	protected Registration registration;
	protected ImageView imageView;
	protected TextView tvTitle;
	protected TextView tvDescription;
	protected Bitmap defaultIcon;
	/**
	 * Callback handed to ImageLoader with each request; the subclass sets it and decides whether a
	 * returned bitmap still belongs to this item.
	 */
	protected ImageLoader.ImageLoaderListener listener;
	
	/**
	 * Decoded on first use only, then reused for every later bind of this item.
	 */
	private Bitmap getDefaultIcon() {
		if(defaultIcon == null) {
			defaultIcon = ImageLoader.getInstance()
				.getDefaultBitmap(getContext(), 
					R.drawable.registration_grid_placeholder);
		}
		return defaultIcon;
	}

	private void setDefaultIcon() {
		imageView.setImageBitmap(getDefaultIcon());
	}
	
	public Registration getRegistration() {
		return registration;
	}

	public RegistrationItem(Context context) {
		super(context);
	}

	/**
	 * The registration id goes with the request as its identifier, which the listener can compare
	 * against the current registration.
	 */
	private void loadImage(int width, int height) {		
		ImageLoader.getInstance().getImage(
			getContext(),
			registration.getRegistrationId(),
			registration.getImageUrl(),
			width,
			height,
			listener);
	}

	public void bindRegistration(Registration registration) {
		this.registration = registration;

		tvTitle.setText(registration.getName());
		String description = StringUtils.stripHtml(registration.getDescription());
		// getName() must not be null here; a description equal to the name is hidden to avoid
		// showing the same text twice.
		if(!StringUtils.isNullOrEmpty(description) && !registration.getName().equals(description)) {
			tvDescription.setText(description);
			tvDescription.setVisibility(View.VISIBLE);
		} else { 
			tvDescription.setVisibility(View.GONE);
		}
		// Reset to the placeholder on every bind, so a reused view does not keep showing the
		// previous registration's image.
		setDefaultIcon();

		// Make sure we have an URL to load the image from
		if(registration.getImageUrl() != null) {

			// Make sure the image view has dimension loaded so we know
			// what dimension to resize our image to
			if (imageView.getWidth() == 0 || imageView.getHeight() == 0) {
				ViewTreeObserver vto = imageView.getViewTreeObserver();
				// Runs once: it unregisters itself before loading, because layout callbacks fire
				// repeatedly. Below Jelly Bean only the older removal method name exists.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						ViewTreeObserver vto = imageView.getViewTreeObserver();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							vto.removeGlobalOnLayoutListener(this);
						} else {
							vto.removeOnGlobalLayoutListener(this);
						}
						loadImage(imageView.getWidth(), imageView.getHeight());
					}
				});
			} else {
				loadImage(imageView.getWidth(), imageView.getHeight());
			}
		}
	}
}
