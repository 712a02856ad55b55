/*
 * Fills the navigation sidebar with one row per SidebarItem, showing its name, title and icon.
 * getView inflates a row only when none is recycled, keeps a SidebarViewHolder in the view's tag,
 * and binds the item at the position through setItem. The row view takes the item's id, and the
 * holder keeps the item so code holding the view can get it back through the tag.
 */
package com.telnelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.view.SidebarItem;

import java.util.ArrayList;
import java.util.List;

public class SidebarAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Empty by default, so getCount is 0 with the one-argument constructor. Both the two-argument
     * constructor and setSidebarItems keep the given list, not a copy.
     */
    private List<SidebarItem> sidebarItems = new ArrayList<SidebarItem>();

    public SidebarAdapter(Context context) {
        mContext = context;
    }

    public SidebarAdapter(Context context, List<SidebarItem> sidebarItems) {
        mContext = context;
        this.sidebarItems = sidebarItems;
    }

    public void setSidebarItems(ArrayList<SidebarItem> sidebarItems) {
        this.sidebarItems = sidebarItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sidebarItems.size();
    }

    @Override
    public Object getItem(int position) {
        return sidebarItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so these ids do not tell rows apart; setItem puts the item's id
        // on the row view instead.
        return 0;
    }

    public static class SidebarViewHolder {
        private View wrapper;
        private TextView name;
        private TextView title;
        private ImageView icon;
        private SidebarItem item;

        public void setItem(Context mContext, SidebarItem item) {
            this.item = item;
            // The wrapper is the whole row, so the row view's own id becomes the item's id.
            wrapper.setId(item.getId());
            name.setText(item.getItemName());
            title.setText(item.getItemTitle());
            // The item's icon is a drawable resource id, shown as the ImageView's background
            // rather than its image source.
            setBackground(icon, mContext.getResources().getDrawable(
                    item.getIcon()));
        }

        public SidebarItem getItem() {
            return item;
        }

        @SuppressLint("NewApi")
        public void setBackground(ImageView icon, Drawable drawable) {
            // setBackground was added in API 16; older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                icon.setBackgroundDrawable(drawable);
            } else {
                icon.setBackground(drawable);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is kept only for a new row; for a recycled row, the holder from the tag
        // replaces it.
        SidebarViewHolder viewHolder = new SidebarViewHolder();

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.sidebar_menu_item, parent, false);

            // The typeface is loaded from assets once per inflated row, not on every bind.
            Typeface myTypeface = Typeface.createFromAsset(
                    mContext.getAssets(), "fonts/Roboto-Regular.ttf");
            viewHolder.wrapper = convertView;
            // Finds the name
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.item_name);
            // Finds the icon
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.item_icon);
            // Finds the title
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.item_title);
            viewHolder.name.setTypeface(myTypeface);
            viewHolder.title.setTypeface(myTypeface);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SidebarViewHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so the row always shows the
        // item at this position.
        viewHolder.setItem(mContext, sidebarItems.get(position));

        return convertView;
    }
}
