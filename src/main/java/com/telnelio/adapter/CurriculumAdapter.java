/*
 * Shows published curricula as animated cards with a title, an optional description and a grid
 * placeholder image. The shown list can be replaced at once with setCurricula, or built up one
 * item at a time through addCurriculum, which stages items in mItemsAux and swaps them in when the
 * expected total is reached. getView binds the item at each position through a CurriculumHolder
 * kept in the row's tag. While mustAnimate is true, each card slides in with a delay that grows
 * with its position.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.utils.PlaceHoldersImages;
import com.telnelio.utils.StringUtils;

import java.util.ArrayList;

public class CurriculumAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list that getView reads from; it is either the caller's list from setCurricula or the
     * staging list after a swap.
     */
    private ArrayList<PublishedCurriculumResource> mItems = new ArrayList<PublishedCurriculumResource>();
    /**
     * Staging list for addCurriculum; after a swap it is the same object as mItems.
     */
    private ArrayList<PublishedCurriculumResource> mItemsAux = new ArrayList<PublishedCurriculumResource>();
    private PlaceHoldersImages pHImages;
    /**
     * True from construction; only setMustAnimate changes it.
     */
    private boolean mustAnimate;

    public CurriculumAdapter(Context context) {
        mContext = context;
        pHImages = new PlaceHoldersImages();
        mustAnimate = true;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up on the next
     * refresh.
     */
    public void setCurricula(ArrayList<PublishedCurriculumResource> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Collects curricula that arrive one at a time, with position counting from 1. Position 1
     * starts a new staging list. The add that brings its size up to total makes it the shown list:
     * with total 3, the swap happens on the third call. After the swap both fields refer to the
     * same list until the next call with position 1 starts a new staging list. The method is
     * synchronized so concurrent callers cannot interleave their adds.
     */
    public synchronized void addCurriculum(PublishedCurriculumResource curriculum, int total, int position) {
        if (position == 1)
            mItemsAux = new ArrayList<PublishedCurriculumResource>();
        mItemsAux.add(curriculum);
        if (mItemsAux.size() == total) {
            mItems = mItemsAux;
            notifyDataSetChanged();
        }
    }

    public void setMustAnimate(boolean value) {
        mustAnimate = value;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    public class CurriculumHolder {
        private TextView title;
        private TextView description;
        private ImageView image;
        private PublishedCurriculumResource curriculum;

        /**
         * Both getters return null until a curriculum has been bound.
         */
        public String getKey() {
            if (curriculum != null) {
                return curriculum.getKey();
            }
            return null;
        }

        public String getParentKey() {
            if (curriculum != null) {
                return curriculum.getParentKey();
            }
            return null;
        }

        public void setCurriculum(PublishedCurriculumResource curriculum) {
            this.title.setText(curriculum.getName());
            this.image.setImageResource(pHImages
                    .getGridPlaceholderImage(curriculum.getImageIndex()));
            // HTML is stripped from the description before the checks. An empty result, or text
            // equal to the name, hides the description view so the card does not repeat the title.
            String description = StringUtils.stripHtml(curriculum
                    .getDescriptionRc());
            if (StringUtils.isNullOrEmpty(description)
                    || description.equals(curriculum.getName())) {
                this.description.setVisibility(View.GONE);
            } else {
                this.description.setVisibility(View.VISIBLE);
                this.description.setText(description);
            }
            this.curriculum = curriculum;
        }
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions and null entries get id 0 instead of throwing.
        if (mItems.size() <= position || mItems.get(position) == null)
            return 0;
        return mItems.get(position).id;
    }

    /**
     * Clears the list in place. A list passed to setCurricula is therefore emptied for its owner
     * too, and after an addCurriculum swap the staging list is emptied as well.
     */
    public void cleanItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // A fresh holder is made on every call but kept only when a new row is inflated; for a
        // recycled row, the holder from the tag replaces it.
        CurriculumHolder holder = new CurriculumHolder();

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.course_curriculum_item,
                    parent, false);

            holder.image = (ImageView) convertView
                    .findViewById(R.id.courseCurriculum_Image);

            holder.title = (TextView) convertView
                    .findViewById(R.id.courseCurriculum_title);
            holder.title.setTextSize(16.0f);
            Typeface myTypeface = Typeface.createFromAsset(
                    mContext.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.title.setTypeface(myTypeface);

            holder.description = (TextView) convertView
                    .findViewById(R.id.courseCurriculum_description);
            holder.description.setTextSize(14.0f);
            holder.description.setTypeface(myTypeface);

            convertView.setTag(holder);
        } else {
            holder = (CurriculumHolder) convertView.getTag();
        }

        // Positions past the end of mItems give null, and the row then keeps its previous content.
        PublishedCurriculumResource curriculum = new PublishedCurriculumResource();
        if (position < mItems.size())
            curriculum = mItems.get(position);
        else
            curriculum = null;

        if (curriculum != null)
            holder.setCurriculum(curriculum);

        if (mustAnimate) {
            Animation cardAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_top);
            // The start offset is in milliseconds, so position 4 starts 200 ms after position 0,
            // which staggers the slide-in.
            cardAnimation.setStartOffset(position * 50);
            convertView.startAnimation(cardAnimation);
        }
        return convertView;
    }

}
