/*
 * A registration grid cell that inflates its own layout and fills the title, description, icon and
 * image-loader listener fields inherited from RegistrationItem. The listener applies a loaded
 * bitmap only when the id it arrives with matches the registration currently held, so an image
 * requested before the cell was rebound is dropped.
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

public class RegistrationGridItem extends RegistrationItem {

    public RegistrationGridItem(final Context context) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.registration_grid_item, this);

        tvTitle = (TextView) view.findViewById(R.id.registration_title);
        tvDescription = (TextView) view.findViewById(R.id.registration_description);
        imageView = (ImageView) view.findViewById(R.id.registration_icon);

        listener = new ImageLoader.ImageLoaderListener() {

            @Override
            public void onImageLoaded(final Bitmap bitmap, final String id) {
                // The registration is read when the image arrives, not when it was requested,
                // which lets this check catch a rebind in between.
                if (bitmap != null && registration.getRegistrationId().equals(id)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
    }
}
