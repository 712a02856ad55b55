/*
 * Feeds assignment rows to a list view, binding each module title and tag view through a reusable
 * holder and optionally sliding rows in one after another. For timed assessments the holder runs a
 * background task that sorts the module's assignments by creation time and copies the newest one's
 * status onto the row's assignment before updating the tag view. A separate set of selected
 * positions is kept for callers, and every selection change refreshes the list.
 */
package com.telnelio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.view.AssignmentTagView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Adapter for displaying assignments in ListViews.
 *
 */
public class AssignmentAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by setAssignments; the adapter reads the caller's list directly.
     */
    private List<DisplayAssignmentResource> mAssignments = new ArrayList<DisplayAssignmentResource>();
    private Context mContext;
    /**
     * Keys are list positions; only selected positions are stored, each as true.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private boolean mustAnimate;

    public AssignmentAdapter(Context context) {
        mContext = context;
        mSelectedItemsIds = new SparseBooleanArray();
        mustAnimate = true;
    }

    public void setAssignments(ArrayList<DisplayAssignmentResource> assignments) {
        mAssignments = assignments;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mAssignments.size();
    }

    public Object getItem(int position) {
        return mAssignments.get(position);
    }

    public void setMustAnimate(boolean mustAnimate) {
        this.mustAnimate = mustAnimate;
    }

    @Override
    public long getItemId(int position) {
        return mAssignments.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AssignmentViewHolder holder = new AssignmentViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.module_item, parent, false);
            // The typeface is loaded only when a row is inflated; recycled rows keep it.
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.module_title);
            holder.mTitleTv.setTypeface(typeFace);
            holder.mAssignmentTagView = (AssignmentTagView) convertView.findViewById(R.id.assignment_tag_view);
            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (AssignmentViewHolder) convertView.getTag();
        }
        final DisplayAssignmentResource assignment = mAssignments.get(position);

        if (assignment != null) {
            // A null entry skips binding, so a recycled row keeps showing what it showed before.
            holder.setAssignment(assignment);
        }

        // Here you apply the animation when the view is bound
        if (mustAnimate) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_top);
            // Staggers rows by 50 ms each: row 0 starts at once, row 4 after 200 ms.
            animation.setStartOffset(position * 50);
            convertView.startAnimation(animation);
        }
        return convertView;
    }


    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            // Deleting instead of storing false keeps getSelectedIds limited to chosen positions.
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent key, so an unselected position
        // becomes selected.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // A new array is made rather than cleared, so an array handed out earlier by
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }


    /**
     * Static, so it holds no adapter reference; it caches the row's views and the assignment last
     * bound to them.
     */
    public static class AssignmentViewHolder {
        private DisplayAssignmentResource mAssignment;
        private TextView mTitleTv;
        private AssignmentTagView mAssignmentTagView;

        public AssignmentViewHolder()
        {

        }
        public String getAssignmentKey() {
            if (mAssignment != null) {
                return mAssignment.getAssignmentKey();
            }
            return null;
        }

        public String getModuleKey() {
            if (mAssignment != null) {
                return mAssignment.getModule().getCurricKey();
            }
            return null;
        }

        public void setAssignment(DisplayAssignmentResource assignment) {
            // getModule must be non-null here; the module's name, not the assignment's, becomes
            // the row title.
            DisplayCurriculumResource c = assignment.getModule();
            mAssignment = assignment;
            mTitleTv.setText(c.getName());
            if(mAssignment.getAssignmentType() == DisplayAssignmentResource.AssignmentType.TimedAssessment) {
                // Timed assessments update the tag view only after SortTask finishes; other types
                // update it at once.
                new SortTask(assignment).execute();
            } else {
                mAssignmentTagView.setAssignment(assignment);
            }
        }
        public Date getDate(String time) {
            if(time == null)
                return null;

            time = time.trim();
            // Text must use a 24-hour clock and end in a numeric offset such as " -0700".
            // Unparseable text returns null.
            SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            try {
                return sDate.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Inner, not static, so onPostExecute can reach the holder's current assignment and tag
         * view.
         */
        private class SortTask extends AsyncTask {
            private final DisplayAssignmentResource mTarget;
            private final List<DisplayAssignmentResource> mList;
            private DisplayAssignmentResource mNewest;

            SortTask(DisplayAssignmentResource target) {
                mTarget = target;
                List<DisplayAssignmentResource> src = target.getModule().getAssignments();
                // Copying when the task is built keeps the sort from reordering the module's own
                // list; a null list stays null and the sort then throws inside the try.
                mList = src == null ? null : new ArrayList<DisplayAssignmentResource>(src);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Figure out the status of the timed assessment
                try {
                    // Sorts a copy of the module's list, oldest first, so the last element is
                    // the newest.
                    List<DisplayAssignmentResource> assignments = mList;
                    Collections.sort(assignments, new Comparator<DisplayAssignmentResource>() {
                        @Override
                        public int compare(DisplayAssignmentResource lhs, DisplayAssignmentResource rhs) {
                            Date l = getDate(lhs.getCreatedTimestamp());
                            Date r = getDate(rhs.getCreatedTimestamp());
                            // A missing or unparseable timestamp makes getDate return null and
                            // this call throw; the catch below then leaves mNewest null and the
                            // status untouched.
                            return l.compareTo(r);
                        }
                    });
                    int lastAssignment = assignments.size() - 1;
                    // With three assignments, index 2 holds the newest; an empty list gives index
                    // -1 and throws into the catch.
                    mNewest = assignments.get(lastAssignment);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object rtn) {
                // Runs on the UI thread after the background step, whether or not the status was
                // updated. The tag view is only updated if this row still shows the same assignment.
                if (mNewest != null) {
                    // The status is written onto the shared resource even if the row has since
                    // been rebound.
                    mTarget.setAssignmentStatus(mNewest.getAssignmentStatus());
                }
                // Reference comparison: a recycled holder now bound to another assignment leaves
                // its tag view alone.
                if (mAssignment == mTarget) {
                    mAssignmentTagView.setAssignment(mTarget);
                }
            }
        }
    }
}
