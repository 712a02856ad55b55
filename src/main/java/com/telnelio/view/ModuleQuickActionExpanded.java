/*
 * Shows an assignment's HTML description in an expanded row through a transparent-background
 * WebView. bindView wraps the description in a page whose head holds a resizeImage script. It
 * loads that page with the module's local resource directory as the base URL, so relative paths
 * such as image sources resolve against that module's files. If that directory cannot be turned
 * into a URL, the error is logged and nothing is loaded.
 */
package com.telnelio.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.telnelio.R;
import com.telnelio.data.entity.Assignment;
import com.telnelio.utils.FileUtils;

import java.net.MalformedURLException;

public class ModuleQuickActionExpanded extends FrameLayout {

    private static final String TAG = ModuleQuickActionExpanded.class.getSimpleName();
    private TransparentBackgroundWebView mDescriptionWebView;
    private Assignment mAssignment;

    /**
     * Fixes the WebView's default font size at 14 and hides its vertical scrollbar.
     */
    public ModuleQuickActionExpanded(final Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.module_quick_action_expanded, this);
        mDescriptionWebView = (TransparentBackgroundWebView) findViewById(R.id.descriptionWV);
        mDescriptionWebView.getSettings().setDefaultFontSize(14);
        mDescriptionWebView.setVerticalScrollBarEnabled(false);
    }

    public void bindView(final Assignment assignment) {
        this.mAssignment = assignment;

        try {
            // The script only defines resizeImage; it runs where description markup calls it. For
            // a window 400 wide, maxW is 380 and maxH is 740, so a 500-wide image is set to 90%
            // width and an 800-tall one to 740px height.
            String custom_css = "<script type='text/javascript'>\n"
                    + "<!--\n"
                    + "function resizeImage(image) {\n"
                    + " var maxW = window.innerWidth - 20;\n"
                    + " var maxH = maxW * 2 - 20;\n"
                    + " if (image.width > maxW) {\n"
                    + " image.style.width = '90%';\n"
                    + " image.style.height = 'auto';\n"
                    + " }\n"
                    + " if (image.height > maxH) {\n"
                    + " image.style.width = 'auto';\n"
                    + " image.style.height = maxH + 'px';\n"
                    + " } \n"
                    + " }\n"
                    + "-->\n"
                    + "</script>";

            // The description is inserted as is, so its markup is rendered rather than shown as
            // text.
            String description = String.format(
                    "<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", custom_css,
                    mAssignment.curriculumDescription);

            // File.toURI().toURL() gives a file: URL for the base; the history URL is left null.
            mDescriptionWebView
                    .loadDataWithBaseURL(
                            FileUtils.getResourceDirectory(getContext(),
                                    mAssignment.moduleId).toURI().
                                    toURL().toString(), description,
                            "text/html", "UTF-8", null);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
