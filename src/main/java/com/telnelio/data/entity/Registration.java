/*
 * Holds one registration record for a user, with its persistence mapping, a freshness check and a
 * local file path for its image. getValues and createFromCursor share the same six column names.
 * hasExpired compares a given update time with the stored one, and getImagePath only computes
 * where the image file lives; it creates no directory and does not check that the file exists.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;

public class Registration {

    private Integer userId;
    private String registrationId;
    private String name;
    private String description;
    private String imageUrl;
    private long lastUpdate;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * True only when the given time is strictly later than the stored lastUpdate: stored 100 with
     * argument 150 gives true, while an equal argument gives false.
     */
    public boolean hasExpired(long lastUpdate) {
        return lastUpdate > this.lastUpdate;
    }

    public String getImagePath(Context context) {
        String toPath = null;
        if (imageUrl != null) {
            // prefer external storage only when it is mounted read-write
            String state = Environment.getExternalStorageState();
            boolean writeable = false;
            boolean readable = false;
            File rootDir;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                writeable = readable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                readable = true;
            }
            // A read-only mount sets readable but not writeable, so it falls back to internal
            // storage just like an unmounted card.
            if (readable && writeable) {
                rootDir = context.getExternalFilesDir(null);
            } else {
                rootDir = context.getFilesDir();
            }

            File registrationRootDir = new File(rootDir + "/" + registrationId + "cid");
            // The file name is the text after the last slash of imageUrl; with no slash,
            // lastIndexOf gives -1, the substring starts at 0 and the whole URL is used.
            File icon = new File(registrationRootDir, imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
            toPath = icon.getAbsolutePath() + ".png";
            // Colons are swapped for underscores across the whole path, so registrationId "7" and
            // imageUrl "img/a:b" give ".../7cid/a_b.png" under the chosen root.
            toPath = toPath.replace(':', '_');
        }
        return toPath;
    }

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("registration_id", registrationId);
        values.put("name", name);
        values.put("description", description);
        values.put("image_url", imageUrl);
        values.put("last_update", lastUpdate);
        return values;
    }

    public static Registration createFromCursor(Cursor c) {
        Registration registration = null;
        if (c != null) {
            registration = new Registration();
            registration.registrationId = c.getString(c.getColumnIndex("registration_id"));
            registration.userId = c.getInt(c.getColumnIndex("user_id"));
            registration.name = c.getString(c.getColumnIndex("name"));
            registration.description = c.getString(c.getColumnIndex("description"));
            registration.imageUrl = c.getString(c.getColumnIndex("image_url"));
            registration.lastUpdate = c.getLong(c.getColumnIndex("last_update"));
        }
        return registration;
    }
}
