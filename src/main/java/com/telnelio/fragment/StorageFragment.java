/*
 * Shows how much storage the app's content uses and lets the user cap it with a switch and a
 * percentage seek bar. onCreateView binds the views, works out the seek bar's byte range from free
 * space plus content already stored, and wires the handlers. onActivityCreated then fills the
 * labels and places the thumb from the stored limit. Releasing the thumb goes through
 * checkProgress, which either stores the new limit or, when it is not above the used size, asks
 * before deleting the oldest content. The range fields maxBytes and minBytes are shared by every
 * handler and must be set before any of them runs.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.StorageManager;
import com.telnelio.utils.StringUtils;
import com.telnelio.view.SwitchPrimary;

import java.io.File;
import java.util.List;

public class StorageFragment extends BaseFragment {
    public static final String TAG = "StorageFragment";

    /**
     * Lower end of the seek bar range, in bytes.
     */
    private static final long MIN_STORAGE_LIMIT = 0;
    /**
     * Upper cap on maxBytes, however much space is free.
     */
    private static final long MAX_STORAGE_LIMIT = 2048 * 1024L * 1024L; //2GB
    /**
     * Limit used when none is stored (the preference reads -1), unless maxBytes is smaller.
     */
    private static final long DEFAULT_STORAGE_LIMIT = 200 * 1024L * 1024L; //200MB
    private TextView mAvailable;
    private TextView mAvailableDescription;
    private TextView mStatus;
    private TextView mUsed;
    private TextView mUsedDescription;
    private TextView mClear;
    private SwitchPrimary mMaximum;
    private TextView mSeekBarProgress;
    private TextView mSeekBarMax;
    private SeekBar mStorageSeekBar;
    private View mSwitchLayout;

    private DisplayCurriculumManager dcm;

    /**
     * Seek bar position p, from 0 to 100, maps to p * (maxBytes - minBytes) / 100 + minBytes
     * bytes.
     */
    private long maxBytes;
    private long minBytes;
    /**
     * Last limit computed in checkProgress. It is kept in a field so the confirm dialog's handler
     * can still store it after that method has returned.
     */
    private long progress;

    public StorageFragment() {}

    /**
     * Computes the byte range before any listener is attached, because the seek bar and dialog
     * handlers read maxBytes, minBytes and dcm when they fire.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_storage, container, false);

        mAvailable = (TextView) view.findViewById(R.id.storage_available);
        mAvailableDescription = (TextView) view.findViewById(R.id.storage_available_description);
        mStatus = (TextView) view.findViewById(R.id.status_storage);
        mUsed = (TextView) view.findViewById(R.id.storage_used);
        mUsedDescription = (TextView) view.findViewById(R.id.used);
        mClear = (TextView) view.findViewById(R.id.storage_clear);
        mMaximum = (SwitchPrimary) view.findViewById(R.id.maximum_switch);
        mSeekBarProgress = (TextView) view.findViewById(R.id.seekbar_progress);
        mSeekBarMax = (TextView) view.findViewById(R.id.seekbar_max);
        mStorageSeekBar = (SeekBar) view.findViewById(R.id.maximum_seekbar);
        mSwitchLayout = view.findViewById(R.id.storage_layout);

        // The status text and the enabled look follow the stored switch preference before any
        // listener exists.
        if (Preferences.getUseStorageMax(mContext)) {
            mStatus.setText(R.string.storage_status_on);
            setTextViewsEnable(true);
        } else {
            mStatus.setText(R.string.storage_status_off);
            setTextViewsEnable(false);
        }

        // SeekBar tint
        int tintColor = getResources().getColor(R.color.color_primary);
        // SRC_ATOP tints both the thumb and the track with the primary colour while keeping their
        // shapes.
        ColorFilter csl = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mStorageSeekBar.getThumb().setColorFilter(csl);
        mStorageSeekBar.getProgressDrawable().setColorFilter(csl);

        // Storages
        final StatFs stat = new StatFs(getDirectory().getAbsolutePath());
        // Free bytes are the block size times the available blocks of the directory from
        // getDirectory; for example, 4096-byte blocks with 131072 free give 512 MiB.
        long bytesAvailable = getBlockSize(stat) * getFreeBlocks(stat);
        dcm = new DisplayCurriculumManager(mContext);
        long totalSize = dcm.getTotalSize();

        // The ceiling also counts content already stored, since that space could be reused. For
        // example, 500 MB free plus 100 MB used gives 600 MB, while 3 GB free is cut to 2 GB.
        maxBytes = bytesAvailable + totalSize;
        if (maxBytes > MAX_STORAGE_LIMIT) {
            maxBytes = MAX_STORAGE_LIMIT;
        }

        minBytes = MIN_STORAGE_LIMIT;
        // Keeps minBytes no greater than maxBytes, so the range is never negative.
        if (maxBytes < minBytes) {
            minBytes = maxBytes;
        }

        // Click layout to set switch
        mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping through setChecked runs the checked-change listener below, so a tap on
                // the row saves the preference just like a tap on the switch.
                mMaximum.setChecked(!mMaximum.isChecked());
                mMaximum.invalidate();
            }
        });


        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.alert_delete_title);
                builder.setMessage(R.string.storage_clear_message);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every Module-kind resource, then reads both labels again from
                        // the file system and the manager so they show the result.
                        List<DisplayCurriculumResource> deleteDcr = dcm.readAll(DisplayCurriculumResource.CurriculumKind.Module);
                        for (DisplayCurriculumResource dcr : deleteDcr) {
                            FileUtils.deleteModule(mContext, dcr, dcr.getCourseKey());
                        }
                        mAvailable.setText(freeMemory());
                        mUsed.setText(StringUtils.humanReadableByteCount(dcm.getTotalSize()));
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.show();
            }
        });

        // Set values
        mMaximum.setChecked(Preferences.getUseStorageMax(mContext));
        mStorageSeekBar.setEnabled(Preferences.getUseStorageMax(mContext));
        // The initial setChecked runs before this listener is attached, so restoring the state
        // does not write the preference back.
        mMaximum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.setUseStorageMax(mContext, isChecked);
                mStorageSeekBar.setEnabled(isChecked);

                if (isChecked) {
                    mStatus.setText(R.string.storage_status_on);
                    setTextViewsEnable(true);
                } else {
                    mStatus.setText(R.string.storage_status_off);
                    setTextViewsEnable(false);
                }
            }
        });

        mStorageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only updates the label while dragging; nothing is stored until release. For
                // example, with max 2 GB, min 0 and progress 25, this gives 536870912 bytes.
                long tmpBytes = progress * (maxBytes - minBytes) / 100 + minBytes;
                String humanReadableSize = StringUtils.humanReadableByteCount(tmpBytes);
                mSeekBarProgress.setText(humanReadableSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb is the only point where a new limit is committed.
                checkProgress(seekBar);
            }
        });

        return view;
    }

    /**
     * Runs after onCreateView and relies on the dcm, maxBytes and minBytes set there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAvailable.setText(freeMemory());
        mUsed.setText(StringUtils.humanReadableByteCount(dcm.getTotalSize()));
        mSeekBarMax.setText(StringUtils.humanReadableByteCount(maxBytes));

        // Check storage max value
        long storageMaxValue = Preferences.getStorageMax(mContext);
        // -1 means no limit is stored. The default is 200 MB, or maxBytes if that is smaller, and
        // it is saved so later reads get a real value.
        if (storageMaxValue == -1) {
            if (DEFAULT_STORAGE_LIMIT > maxBytes) {
                storageMaxValue = maxBytes;
            } else {
                storageMaxValue = DEFAULT_STORAGE_LIMIT;
            }
            Preferences.setStorageMax(mContext, storageMaxValue);
        }

        // SeekBar
        String humanReadableProgress = StringUtils.humanReadableByteCount(storageMaxValue);
        // Inverse of the seek bar mapping, truncated to a whole percentage. 200 MB on a 2 GB range
        // gives 20971520000 / 2147483648 = 9, while the label still shows the exact stored value.
        int progress = (int)((storageMaxValue - minBytes) * 100 / (maxBytes - minBytes));
        mStorageSeekBar.setProgress(progress);
        mSeekBarProgress.setText(humanReadableProgress);
    }

    @Override
    public void onResume() {
        // Applies the same status and enabled state as onCreateView each time the fragment
        // resumes.
        if (Preferences.getUseStorageMax(mContext)) {
            mStatus.setText(R.string.storage_status_on);
            setTextViewsEnable(true);
        } else {
            mStatus.setText(R.string.storage_status_off);
            setTextViewsEnable(false);
        }
        super.onResume();
    }

    /**
     * Calculate progress and store it as the storage limit, asking before
     * deleting content when the limit falls beneath the used size.
     * @param seekBar
     */
    private void checkProgress(SeekBar seekBar) {
        // This is the byte offset before minBytes is added; for example, progress 9 on a 2 GB
        // range gives 193273528.
        long tmpBytes = seekBar.getProgress() * (maxBytes - minBytes) / 100;
        long totalBytes = dcm.getTotalSize();
        progress = tmpBytes + minBytes;

        // Set storage max value
        if (totalBytes < progress) {
            // A limit strictly above the used size is stored at once. A limit equal to or below
            // the used size goes to the confirmation dialog instead.
            Preferences.setStorageMax(mContext, progress);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.alert_delete_title);
            builder.setMessage(R.string.module_limit_beneath);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The limit is saved before deleteOldestContent is called, and the labels are
                    // refreshed afterwards.
                    Preferences.setStorageMax(mContext, progress);
                    StorageManager.deleteOldestContent(mContext);
                    mAvailable.setText(freeMemory());
                    mUsed.setText(StringUtils.humanReadableByteCount(dcm.getTotalSize()));
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining puts the thumb and label back to the stored limit, or to the same
                    // default onActivityCreated uses, so the screen matches what is saved. The
                    // rejected value is never stored.
                    long storageMaxValue = Preferences.getStorageMax(mContext);
                    if (storageMaxValue == -1) {
                        if (DEFAULT_STORAGE_LIMIT > maxBytes) {
                            storageMaxValue = maxBytes;
                        } else {
                            storageMaxValue = DEFAULT_STORAGE_LIMIT;
                        }
                        Preferences.setStorageMax(mContext, storageMaxValue);
                    }

                    // reset SeekBar progress
                    String strProgress = StringUtils.humanReadableByteCount(storageMaxValue);
                    int progress = (int) ((storageMaxValue - minBytes) * 100 / (maxBytes - minBytes));
                    mStorageSeekBar.setProgress(progress);
                    mSeekBarProgress.setText(strProgress);
                }
            });
            builder.show();
        }
    }

    /**
     * For readable free memory.
     * @return free memory in B, MB, GB.
     */
    private String freeMemory() {
        // Queries StatFs again on every call, so the label reflects deletions since the fragment
        // was created.
        final StatFs stat = new StatFs(getDirectory().getAbsolutePath());
        long freeBlocks = getFreeBlocks(stat);
        long blockSize = getBlockSize(stat);
        long bytesAvailable = blockSize * freeBlocks;
        return StringUtils.humanReadableByteCount(bytesAvailable);
    }

    /**
     * Get the app files directory, external if it is mounted writable, internal otherwise
     */
    private File getDirectory() {
        // Uses the external files dir only when the external state is MEDIA_MOUNTED. A read-only
        // or any other state, or a null from getExternalFilesDir, falls back to the internal files
        // dir. Being readable without being writable never selects external.
        File f = null;

        boolean writable = false;
        boolean readable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            writable = readable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            readable = true;
        } else {
            writable = readable = false;
        }

        if (writable && readable) {
            f = mContext.getExternalFilesDir(null);
        }
        if (f == null) {
            f = mContext.getFilesDir();
        }
        return f;
    }

    /**
     * Before API 18 (JELLY_BEAN_MR2) only the int-returning getAvailableBlocks exists, so the long
     * variant is called only from 18 on. The lint suppression covers that guarded call.
     */
    @SuppressLint("NewApi")
    private long getFreeBlocks(StatFs stat) {
        long freeBlocks;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeBlocks = stat.getAvailableBlocks();
        } else {
            freeBlocks = stat.getAvailableBlocksLong();
        }
        return freeBlocks;
    }

    /**
     * Uses the same API 18 split as getFreeBlocks, for the total block count.
     */
    @SuppressLint("NewApi")
    private long getBlockCount(StatFs stat) {
        long blockCount;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = stat.getBlockCount();
        } else {
            blockCount = stat.getBlockCountLong();
        }
        return blockCount;
    }

    /**
     * Uses the same API 18 split as getFreeBlocks, for the block size.
     */
    @SuppressLint("NewApi")
    private long getBlockSize(StatFs stat) {
        long blockSize;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
        } else {
            blockSize = stat.getBlockSizeLong();
        }
        return blockSize;
    }

    /**
     * Changes only how the labels look. mClear and the switch are left alone, so clearing stays
     * available while the limit is off. The seek bar is enabled separately.
     */
    private void setTextViewsEnable(boolean enable) {
        mStatus.setEnabled(enable);
        mAvailable.setEnabled(enable);
        mUsed.setEnabled(enable);
        mUsedDescription.setEnabled(enable);
        mAvailableDescription.setEnabled(enable);
        mSeekBarProgress.setEnabled(enable);
        mSeekBarMax.setEnabled(enable);
    }
}
