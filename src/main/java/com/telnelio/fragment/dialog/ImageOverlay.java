/*
 * Shows a one-time hint overlay when content containing an image is displayed while the first-view
 * preference is still set. show checks that preference and looks for an img tag. build creates the
 * dialog, and only its button clears the preference.
 */
package com.telnelio.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.utils.Preferences;

public class ImageOverlay {

    /**
     * ColorDrawable(0) is fully transparent, so only the layout's own views are visible.
     * Cancelling with back or an outside touch leaves the flag set, so the overlay appears again
     * next time.
     */
    private static void build(final Context context) {
        final Dialog overlayInfo = new Dialog(context);
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        overlayInfo.setCancelable(true);
        overlayInfo.setContentView(R.layout.dialog_fragment_overlay_image);
        TextView tvtitle = (TextView) overlayInfo.findViewById(R.id.overlay_image_title);
        TextView tvhighlight = (TextView) overlayInfo.findViewById(R.id.overlay_image_hightlight);
        TextView tvdescription = (TextView) overlayInfo.findViewById(R.id.overlay_image_description);
        TextView gotItButton = (TextView) overlayInfo.findViewById(R.id.overlay_image_got_it);
        // The font is loaded from assets on every build and applied to all four text views.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/edo.ttf");
        tvtitle.setTypeface(custom_font);
        tvhighlight.setTypeface(custom_font);
        tvdescription.setTypeface(custom_font);
        gotItButton.setTypeface(custom_font);

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferences.setFirstViewedImage(context, false);
                overlayInfo.dismiss();
            }
        });

        overlayInfo.show();
    }

    public static void show(Context context, String html) {
        if (Preferences.isFirstViewedImage(context)) {
            // A plain case-sensitive substring test, so "<IMG" does not trigger it; a null html
            // throws here.
            if (html.contains("<img")) {
                build(context);
            }
        }
    }
}
