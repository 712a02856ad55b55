/*
 * Row variant of the registration cell: it inflates its layout into itself and fills in the views
 * the base class expects. Its image listener applies a loaded bitmap only when the identifier
 * matches the currently bound registration.
 */
package com.telnelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.service.ImageLoader;

public class RegistrationListItem extends RegistrationItem {
	public RegistrationListItem(Context context) {
		super(context);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.registration_list_item, this);

		tvTitle = (TextView) view.findViewById(R.id.registration_title_list);
		tvDescription = (TextView) view.findViewById(R.id.registration_description_list);
		imageView = (ImageView) view.findViewById(R.id.registration_icon);
		
		listener = new ImageLoader.ImageLoaderListener() {

			@Override
			public void onImageLoaded(Bitmap image, String imageIdentifier) {
				// A late result for an earlier binding carries a different id and is ignored, so
				// the current row never shows the wrong image.
				if(image != null && registration.getRegistrationId().equals(imageIdentifier)) {
					imageView.setImageBitmap(image);
				}
			}	
		};
	}
}
