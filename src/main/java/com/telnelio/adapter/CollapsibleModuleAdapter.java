package com.telnelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.telnelio.R;
import com.telnelio.data.entity.Assignment;
import com.telnelio.utils.StringUtils;
import com.telnelio.view.ModuleQuickActionCollapsed;
import com.telnelio.view.ModuleQuickActionExpanded;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom extended list adapter to populate the assignment view pager. Consists
 * <br/>of a collapsible list wherein the group view shows the group header and the
 * <br/>child view shows the associated text views of the assignment item.
 */
public class CollapsibleModuleAdapter extends BaseExpandableListAdapter
{
	private Context mContext;
	private List<Assignment> mAssignments = new ArrayList<Assignment>();
	private int selectedIndex;
	private ModuleQuickActionCollapsed.ModuleQuickActionListener mModuleQuickActionListener;

	/**
	 * Constructs a new CollapsibleModuleAdapter
	 * 
	 * @param context the Context of the Application
	 * @param assignmentQuickActionListener the ModuleQuickActionCollapsed.ModuleQuickActionListener 
	 * to handle button actions (show started, continue, review etc)
	 */
	public CollapsibleModuleAdapter(Context context, ModuleQuickActionCollapsed.ModuleQuickActionListener assignmentQuickActionListener)
	{
		mContext = context;
		mModuleQuickActionListener = assignmentQuickActionListener;
		// -1 means no group is highlighted.
		selectedIndex = -1;
	}
	
	/**
	 * Populates the list with a list of assignments
	 * 
	 * @param assignments a list  of assignments to populate the list with
	 */
	public void populateItems(List<Assignment> assignments)
	{
		// The caller's list is kept, not copied. A null list makes getGroupCount throw.
		mAssignments = assignments;
		notifyDataSetChanged();
	}
	
	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// A group has at most one child, and that child is the group's own assignment, so
		// childPosition is ignored.
		return mAssignments.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Always 0, because getChildrenCount returns only 0 or 1.
		return childPosition;
	}
	
	/**
	 * Gets the position of an assignment in the list by the ID give the Assignment
	 * 
	 * @param assignment the Assignment to find the position fo
	 * @return the position of the assignment or -1 if the assignment cannot be found
	 */
	public int getPositionByAssignment(Assignment assignment)
	{
		int result = -1;
		for(int i = 0; i < mAssignments.size(); i++)
		{
			// Rows are matched by assignment id, not by identity, so a fresh object for the same
			// assignment still finds its row. A null id on the argument throws.
			if(assignment.getAssignmentId().equals(mAssignments.get(i).getAssignmentId()))
			{
				result = i;
				break;
			}
		}
		
		return result;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ModuleQuickActionExpanded assignmentView;
		if (convertView != null)
		{
			assignmentView = (ModuleQuickActionExpanded)convertView;
		}
		else
		{
			assignmentView = new ModuleQuickActionExpanded(mContext);			
		}
		
		assignmentView.bindView((Assignment)getChild(groupPosition, childPosition));
		
		return assignmentView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		Assignment assignment = (Assignment) mAssignments.get(groupPosition);
		// No child view when the description is empty or only repeats the name,
		// otherwise a secondary view with the same content would show up.
		if (StringUtils.isNullOrEmpty(assignment.curriculumDescription)
				|| StringUtils.stripHtml(assignment.curriculumDescription).equals(assignment.curriculumName ) )
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mAssignments.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return mAssignments.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		ModuleQuickActionCollapsed assignmentView;
		if (convertView != null)
		{
			assignmentView = (ModuleQuickActionCollapsed)convertView;
		}
		else
		{
			assignmentView = new ModuleQuickActionCollapsed(mContext);
		}
		
		// -1 never equals a real position, so with no selection every row gets the normal
		// background.
		if (selectedIndex == -1 || groupPosition != selectedIndex)
		{
			assignmentView.setBackground(R.color.module_item_background);
		}
		else
		{
			assignmentView.setBackground(R.color.background_selector);
		}
		
		// Keeps focusable children from taking focus, so the row itself still receives the list's
		// group clicks.
		assignmentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		assignmentView.setModuleQuickActionListener(mModuleQuickActionListener);
		assignmentView.bindView((Assignment)getGroup(groupPosition));
		
		return assignmentView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
