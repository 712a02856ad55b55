/*
 * Fills a course grid: each cell shows a course's display name (or name), description and either a
 * stored server image or a placeholder picked by grid index. When a course has customizations but
 * no stored image, the holder refreshes the session through the authentication and user-context
 * managers, saves the new session key, and asks the image loader for the picture, passing itself
 * as listener. A loaded bitmap is shown, stored on the course and saved through the course
 * manager; a null result triggers another session refresh and retry.
 */
package com.telnelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

/**
 * Adapter for course data to populate grid view.
 * 
 *
 */
public class CoursesGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced by setItems with the caller's list; no copy is made.
     */
    private ArrayList<CourseResource> mItems = new ArrayList<CourseResource>();

    private PlaceHoldersImages pHImages;

    public CoursesGridAdapter(Context context) {
        mContext = context;
        pHImages = new PlaceHoldersImages();
    }

    public void setItems(ArrayList<CourseResource> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public android.view.View getView(int position, View convertView, ViewGroup parent) {
        CourseHolder holder;
        LayoutInflater inflator = LayoutInflater.from(mContext);

        if (convertView == null) {
            holder = new CourseHolder();
            convertView = inflator.inflate(R.layout.course_grid_item, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.course_grid_title);
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.title.setTextSize(16);
            holder.title.setTypeface(typeFace);

            holder.icon = (ImageView) convertView.findViewById(R.id.course_grid_icon);
            holder.description = (TextView) convertView.findViewById(R.id.course_grid_description);
            holder.description.setTextSize(14);
            holder.description.setTypeface(typeFace);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        final CourseResource course = mItems.get(position);

        if (course != null) {
            holder.setCourse(course);
        }

        return convertView;
    }

    public long getItemId(int position) {
        // Ids are just positions, not course keys.
        return position;
    }

    /**
     * Inner class, so each holder uses the adapter's context and placeholder images.
     */
    public class CourseHolder implements ImageLoader.ImageLoaderListener {

        private TextView title;
        private ImageView icon;
        private TextView description;
        private CourseResource course;
        /**
         * Counts retries after null results; never reset, so a holder retries at most three times
         * in total across every course it is bound to.
         */
        private int counter = 0;
        /**
         * Created per holder, so each inflated cell gets its own course manager.
         */
        private CourseManager cm;

        public CourseHolder() {
            cm = new CourseManager(mContext);
        }

        public void setCourse(CourseResource course) {

            if (course.getDisplayName() != null) {
                title.setText(course.getDisplayName());
            } else {
                title.setText(course.getName());
            }

            description.setText(course.getDescription());

            if (course.getServerImage() == null) {
                // The placeholder shows until a server image arrives, and stays if none does.
                icon.setImageResource(pHImages.getGridPlaceholderImage(course.getGridIndex()));
            } else {
                icon.setImageBitmap(course.getServerImage());
            }

            if (course.getCustomizations() != null && !course.getCustomizations().isEmpty()) {
                // A stored image was already set above; only courses without one start a load.
                if (course.getServerImage() == null) {
                    // Refresh the session before loading the server image
                    UserContextManager ucm = new UserContextManager(mContext);
                    AuthenticationManager mAuthManager = new AuthenticationManager(mContext);
                    // Force a new restcall with updated parent key
                    AuthenticationResource mAuthentication = mAuthManager.read(ucm.readActive(course.getUserKey(),
                            Preferences.isExternalAuthentication(mContext)).getParentAccountKey(),
                            Preferences.getUsername(mContext),
                            Preferences.isExternalAuthentication(mContext));
                    Preferences.setSessionKey(mContext, mAuthentication.getSessionKey());
                    // The same session key is saved as both session key and authorization.
                    Preferences.setAuthorization(mContext, mAuthentication.getSessionKey());

                    // The icon's current size is passed to the loader, and the result arrives in
                    // onImageLoaded together with the course key.
                    ImageLoader.getInstance().getImage(mContext,
                            course.getKey(),
                            course.getImageUrl(),
                            icon.getWidth(),
                            icon.getHeight(),
                            this);
                } else {

                    icon.setImageBitmap(course.getServerImage());
                }
            }

            this.course = course;
        }

        public String getKey() {
            return course.getKey();
        }

        public String getName() {
            return course.getName();
        }

        @Override
        public void onImageLoaded(Bitmap bitmapResult, String key) {
            try {
                 
                // The key check drops a bitmap for a course this recycled holder no longer shows.
                if (bitmapResult != null && course.getKey().equals(key)) {
                    icon.setImageBitmap(bitmapResult);
                    course.setServerImage(bitmapResult);
                    // Once stored on the course object and saved through the course manager, later
                    // binds of that course take the stored-image branch.
                    cm.update(course);
                }
                // A null result retries after a fresh session: one first attempt plus up to three
                // retries gives at most four requests.
                if (counter < 3 && bitmapResult == null) {
                    counter++;
                    // Refresh the session before retrying the image load
                    UserContextManager ucm = new UserContextManager(mContext);
                    AuthenticationManager mAuthManager = new AuthenticationManager(mContext);
                    // Force a new restcall with updated parent key
                    AuthenticationResource mAuthentication = mAuthManager.read(ucm.readActive(course.getUserKey(),
                            Preferences.isExternalAuthentication(mContext)).getParentAccountKey(),
                            Preferences.getUsername(mContext),
                            Preferences.isExternalAuthentication(mContext));
                    Preferences.setSessionKey(mContext, mAuthentication.getSessionKey());
                    Preferences.setAuthorization(mContext, mAuthentication.getSessionKey());
                    ImageLoader.getInstance().getImage(mContext,
                            course.getKey(),
                            course.getImageUrl(),
                            icon.getWidth(),
                            icon.getHeight(),
                            this);
                }                
            } catch(Exception e) {
                // Any failure, including one in the session refresh, is only printed, and no
                // further retry is made for that result.
                e.printStackTrace();
            }
        }
    }

}
