/*
 * Supplies chapter rows to a list view from a list of curriculum resources. getView inflates or
 * reuses a row, hands the curriculum to a holder that sets the title and an optional plain-text
 * description, and when mustAnimate is set slides the row in with a delay that grows with its
 * position. The holder keeps the bound curriculum so callers can read its keys from a clicked row.
 */
package com.telnelio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.utils.StringUtils;

import java.util.ArrayList;

/**
 * Adapter for displaying chapter info in lists.
 *
 */
public class ChapterAdapter extends BaseAdapter {

    /**
     * Starts empty; both setCurricula and the two-argument constructor replace it with the
     * caller's list, which is read directly.
     */
    private ArrayList<DisplayCurriculumResource> mCurricula = new ArrayList<DisplayCurriculumResource>();
    private Context mContext;
    private boolean mustAnimate;

    public ChapterAdapter(Context context) {
        mContext = context;
        mustAnimate = true;
    }

    public ChapterAdapter(Context context, ArrayList<DisplayCurriculumResource> curricula) {
        mCurricula = curricula;
        mContext = context;
        mustAnimate = true;
    }

    public void setCurricula(ArrayList<DisplayCurriculumResource> curricula) {
        mCurricula = curricula;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mCurricula.size();
    }

    public Object getItem(int position) {
        return mCurricula.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for a position past the end or a null entry, rather than throwing.
        if(mCurricula.size() > position) {
            if(mCurricula.get(position)!=null){
                return mCurricula.get(position).id;
            }
            else{
                return 0;
            }
        }
        else{
            return 0;
        }
    }

    public void setMustAnimate(boolean mustAnimate) {
        this.mustAnimate = mustAnimate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        // Loaded on every call, even when a recycled row already has the typeface applied.
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        
        if (convertView == null) {
            holder = new ChapterViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chapter_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.curriculum_title);
            holder.title.setTypeface(typeFace);
            holder.description = (TextView) convertView.findViewById(R.id.curriculum_description);
            holder.description.setTypeface(typeFace);
            
            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ChapterViewHolder) convertView.getTag();
        }
        final DisplayCurriculumResource curriculum = mCurricula.get(position);
        // Null entries are skipped, leaving a recycled row with its earlier content.
        if (curriculum != null) {
            holder.setCurriculum(curriculum);
        }
        // Here you apply the animation when the view is bound
        if (mustAnimate) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_top);
            // 50 ms per position, so row 6 starts 300 ms after row 0.
            animation.setStartOffset(position * 50);
            convertView.startAnimation(animation);
        }
        return convertView;
    }


    public static class ChapterViewHolder {
        private DisplayCurriculumResource curriculum;
        private TextView title;
        private TextView description;

        /**
         * Both getters return null until setCurriculum has run once.
         */
        public String getCurricKey() {
            if(curriculum != null) {
                return curriculum.getCurricKey();
            }
            return null;
        }

        public String getParentKey() {
            if(curriculum != null) {
                return curriculum.getParentKey();
            }
            return null;
        }

        public void setCurriculum(DisplayCurriculumResource curriculum) {
            title.setText(curriculum.getName());
            String stripped = StringUtils.stripHtml(curriculum.getDescriptionRc());
            // The description is hidden when the stripped text is null, empty or identical to the
            // name, so a description that reads exactly as the title is not shown twice.
            if(!StringUtils.isNullOrEmpty(stripped) && !stripped.equals(curriculum.getName())) {
                description.setVisibility(TextView.VISIBLE);
                description.setText(stripped);
            } else {
                description.setVisibility(TextView.GONE);
            }
            this.curriculum = curriculum;
        }

    }
}
