package com.telnelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnelio.data.entity.Curriculum;

/**
 * Adapter for the locally stored curricula of one parent (CurriculumDBUtil cursor) of the older
 * CurriculumFragment: each row shows the curriculum name and keeps its id and whether it holds
 * assignments in its ViewHolder tag. (The current CurriculumAdapter lists
 * PublishedCurriculumResource cards.)
 */
public class CurriculumCursorAdapter extends CursorAdapter {

    public static class ViewHolder {
        private TextView name;
        private String id;
        private boolean hasAssignments;

        public String getId() {
            return id;
        }

        public boolean hasAssignments() {
            return hasAssignments;
        }
    }

    public CurriculumCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Curriculum curriculum = Curriculum.createFromCursor(cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(curriculum.getName());
        holder.id = curriculum.getCurriculumId();
        holder.hasAssignments = curriculum.isHasAssignments();
    }
}
