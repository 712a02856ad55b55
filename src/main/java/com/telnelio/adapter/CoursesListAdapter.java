/*
 * Shows a list of courses, one row per CourseResource, each with a title, a description and an
 * icon. getView inflates a row once, keeps a CourseHolder in the row's tag, and binds the course
 * at the given position through setCourse on every call. The icon starts as a placeholder picked
 * by the course's list index. When the course has an image URL but no bitmap yet, the holder
 * refreshes the stored session from the authentication record and asks ImageLoader for the image,
 * passing itself as the listener. A loaded bitmap is stored on the course and saved through
 * CourseManager, so later binds show it without another request.
 */
package com.telnelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.UserContextManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.service.ImageLoader;
import com.telnelio.utils.PlaceHoldersImages;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

public class CoursesListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount returns 0 before setItems is called; setItems keeps the caller's
     * list itself and not a copy.
     */
    private ArrayList<CourseResource> mItems = new ArrayList<CourseResource>();
    private PlaceHoldersImages pHImages;

    public CoursesListAdapter(Context context) {
        mContext = context;
        pHImages = new PlaceHoldersImages();
    }

    public void setItems(ArrayList<CourseResource> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Row holder that also receives image callbacks, so a loaded bitmap goes to the row that asked
     * for it; as an inner class it uses the adapter's mContext and pHImages.
     */
    public class CourseHolder implements ImageLoader.ImageLoaderListener {
        private TextView title;
        private TextView description;
        private ImageView icon;
        private CourseResource course;
        /**
         * Counts retries after a null image. It lasts as long as the holder, since setCourse
         * leaves it unchanged.
         */
        private int counter = 0;

        private CourseManager cm = new CourseManager(mContext);

        public void setCourse(CourseResource course) {
            // Falls back to the plain name when no display name is set.
            if (course.getDisplayName() != null) {
                title.setText(course.getDisplayName());
            } else {
                title.setText(course.getName());
            }
            description.setText(course.getDescription());
            icon.setImageResource(pHImages.getListPlaceholderImage(course
                    .getListIndex()));

            if (course.getServerImage() == null) {
                icon.setImageResource(pHImages.getListPlaceholderImage(course
                        .getListIndex()));
            } else {
                icon.setImageBitmap(course.getServerImage());
            }

            // Only a course with an image URL and no bitmap in memory triggers a request. The
            // session key is refreshed first and stored both as the session key and as the
            // authorization.
            if (course.getImageUrl() != null) {
                if (course.getServerImage() == null) {
                    UserContextManager ucm = new UserContextManager(mContext);

                    AuthenticationResource auth = new AuthenticationManager(
                            mContext).read(
                            ucm.readActive(course.getUserKey(),
                                    Preferences.isExternalAuthentication(mContext)).getParentAccountKey(), Preferences.getUsername(mContext),
                            Preferences.isExternalAuthentication(mContext));
                    Preferences.setSessionKey(mContext, auth.getSessionKey());
                    Preferences.setAuthorization(mContext, auth.getSessionKey());

                    // The icon's current width and height are passed as the target size, and this
                    // holder is the listener, so onImageLoaded is called with the course key.
                    ImageLoader.getInstance().getImage(mContext,
                            course.getKey(), course.getImageUrl(),
                            icon.getWidth(), icon.getHeight(), this);
                } else {
                    icon.setImageBitmap(course.getServerImage());
                }
            }

            // getKey and onImageLoaded read this field, so they always see the course of the
            // latest bind.
            this.course = course;
        }

        public String getKey() {
            return course.getKey();
        }

        @Override
        public void onImageLoaded(Bitmap image, String key) {
            try {
                // Rows are recycled, so the key check keeps an image that arrives for a course
                // this row no longer shows off the row. A matching image is cached on the course
                // and persisted.
                if (image != null && course.getKey().equals(key)) {
                    icon.setImageBitmap(image);
                    course.setServerImage(image);
                    cm.update(course);
                }
                // A null image triggers a new request for the row's current course, with the
                // session refreshed again. This repeats up to three times: counter goes 0, 1, 2,
                // 3, and the fourth null stops the retries.
                if (counter < 3 && image == null) {
                    counter++;
                    UserContextManager ucm = new UserContextManager(mContext);

                    AuthenticationResource auth = new AuthenticationManager(
                            mContext).read(
                            ucm.readActive(course.getUserKey(),
                                    Preferences.isExternalAuthentication(mContext)).getParentAccountKey(), Preferences.getUsername(mContext),
                            Preferences.isExternalAuthentication(mContext));
                    Preferences.setSessionKey(mContext, auth.getSessionKey());
                    Preferences.setAuthorization(mContext, auth.getSessionKey());

                    ImageLoader.getInstance().getImage(mContext,
                            course.getKey(), course.getImageUrl(),
                            icon.getWidth(), icon.getHeight(), this);
                }
            } catch (Exception e) {
                // Any exception from the lookups, the request or the update is logged, and the row
                // keeps its current icon.
                Log.e("CoursesListAdapter", "Course image could not be loaded", e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CourseHolder holder;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // A new row is inflated and its views are looked up once; the holder in the tag lets later
        // calls skip findViewById. The Roboto typeface is loaded from assets for each newly
        // inflated row.
        if (convertView == null) {
            holder = new CourseHolder();

            convertView = inflater.inflate(R.layout.course_list_item,
                    parent, false);

            holder.title = (TextView) convertView
                    .findViewById(R.id.course_list_title);
            holder.title.setTextSize(16.0f);
            Typeface myTypeface = Typeface.createFromAsset(
                    mContext.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.title.setTypeface(myTypeface);

            holder.description = (TextView) convertView
                    .findViewById(R.id.course_list_description);
            holder.description.setTextSize(14.0f);
            holder.description.setTypeface(myTypeface);

            holder.icon = (ImageView) convertView
                    .findViewById(R.id.course_list_icon);

            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        CourseResource course = mItems.get(position);

        // A null entry leaves the recycled row showing whatever it showed before.
        if (course != null) {
            holder.setCourse(course);
        }

        return convertView;
    }

}
