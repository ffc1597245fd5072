/*
 * Feeds an expandable list with named groups of app entries, where children holds the app list for
 * the group at the same index. Rows are inflated once and reused through view holders stored in
 * their tags. Icon and padding sizes are ratios of a base size. Child lookups past the end return
 * null or 0 and are skipped when binding. Each favorite icon gets a touch listener for its group
 * and an id equal to its child position.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.ahdp.wi.AppModel;
import com.huawei.ctworkspace.R;

import java.util.ArrayList;
import java.util.List;

public final class AppExpandListAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater inflater;
	private ArrayList<AppGroup> groups;
	private ArrayList<List<AppModel>> children;
	/**
	 * Stays 0 until setBaseSize is called, which makes every derived size 0.
	 */
	private int baseSize = 0; //尺寸计算的基数
	private float groupPaddingRatio = 0.025f; //组标题左内边距 0.025*基数
	private float iconSizeRatio = 0.108f;  //收藏图标大小 0.108*基数
	private float iconPaddingRatio = 0.022f; //收藏图标内边距 0.022*基数
	String TAG = "AppExpandListAdapter";
	
	/**
	 * Guards the child lookups made by getChild and getChildrenCount.
	 */
	private Object lock = new Object();
	
	public AppExpandListAdapter(Context context, ArrayList<AppGroup> groups, ArrayList<List<AppModel>> children, float scale)
	{
		inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}
	
	public final void setBaseSize(int size)
	{
		baseSize = size;
	}
	
	public final void setChildClickListener(ChildClickListener childClickListener)
	{
		this.childClickListener = childClickListener;
	}

	ChildClickListener childClickListener = null;
	
	/**
	 * Replaces both lists; they must stay index-aligned, with the app list for group i at
	 * children.get(i).
	 */
	public final void setData(ArrayList<AppGroup> groups, ArrayList<List<AppModel>> children)
	{
		this.groups = groups;
		this.children = children;
	}
	
	@Override
	public final Object getChild(int groupPosition, int childPosition) 
	{
		synchronized(lock){
			// A group or child position past the end returns null, and getChildView then leaves
			// the row unbound.
			if(groupPosition  < children.size()
					&& childPosition < children.get(groupPosition).size()
					&& groupPosition >= 0
					&& childPosition >= 0)
			{
				return children.get(groupPosition).get(childPosition);
			}
			else
			{
				return null;
			}
		}
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) 
	{
		// Ids are positions within their group, so children in different groups share ids.
		return childPosition;
	}

	/**
	 * The favorite icon is resized only when a row is inflated, so the base size must be set
	 * before the first rows are built.
	 */
	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		ChildViewHolder holder;
		if(null == convertView)
		{
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.child_app, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.appIcon);
			holder.name = (TextView)convertView.findViewById(R.id.appName);
			holder.favorite = (ImageView)convertView.findViewById(R.id.all_appHeart);
			if( holder.name != null){
				holder.name.setSingleLine();
			}
			if( holder.favorite != null){
				// With a base size of 1000, the icon is (int)(108+0.5) = 108 px and the padding is
				// (int)(22+0.5) = 22 px.
				int iconSize = (int)(baseSize*iconSizeRatio+0.5f);
				int iconPadding = (int)(baseSize*iconPaddingRatio+0.5f);
				ViewGroup.LayoutParams layoutParams = holder.favorite.getLayoutParams();
				layoutParams.height = iconSize;
				layoutParams.width = iconSize;
				holder.favorite.setLayoutParams(layoutParams);
				holder.favorite.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder)convertView.getTag();
		}
		
		if(getChild(groupPosition, childPosition) != null)
		{
			// An app without an icon shows the float_cam drawable instead.
			if(((AppModel)getChild(groupPosition, childPosition)).getIcon() == null)
			{
				holder.icon.setImageResource(R.drawable.float_cam);
			}
			else
			{
				holder.icon.setImageBitmap(((AppModel)getChild(groupPosition, childPosition)).getIcon());
			}

			// A favorite flag of 0 shows wujiaoxing; any other value shows wujiaoxingfill.
			if( ((AppModel)getChild(groupPosition, childPosition)).getFavoriteFlag() == 0){
				holder.favorite.setImageResource(R.drawable.wujiaoxing);
            }else{
				holder.favorite.setImageResource(R.drawable.wujiaoxingfill);
            }

			// Made on every bind, since a recycled row may now show a child of another group.
			holder.touchListener = new ChildTouchListener(this, groupPosition);
			holder.favorite.setOnTouchListener(holder.touchListener);
			// The view id carries the child position, while the touch listener carries the group,
			// so together they identify the touched app.
			holder.favorite.setId(childPosition);
			holder.name.setText(((AppModel)getChild(groupPosition, childPosition)).getName());
		}
		
		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) 
	{
		synchronized(lock){
			if(groupPosition >= 0 && groupPosition < children.size())
			{
				return children.get(groupPosition).size();
			}
			else
			{
				return 0;
			}
		}
	}

	@Override
	public final Object getGroup(int groupPosition) 
	{
		if(groupPosition >= 0 && groupPosition < groups.size())
		{
			return groups.get(groupPosition);
		}
		else
		{
			return null;
		}
	}

	@Override
	public final int getGroupCount() 
	{
		return groups.size();
	}

	@Override
	public final long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Padding is reapplied on every bind, so reused group rows pick up a changed base size.
	 */
	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView == null)
		{
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.group_app, null);
			holder.text = (TextView)convertView.findViewById(R.id.group_text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		if(getGroup(groupPosition) != null)
		{
			holder.text.setText(((AppGroup)getGroup(groupPosition)).getName());
		}
		
		if( holder.text != null){
			// A base size of 1000 gives a left padding of (int)(25+0.5) = 25 px.
			int padding = (int)(baseSize*groupPaddingRatio+0.5f);
			holder.text.setPadding(padding, 0, 0, 0);
		}
		
		return convertView;
	}

	@Override
	public final boolean hasStableIds() 
	{
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}
}
