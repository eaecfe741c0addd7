/*
 * Lists a work order's secondary check items, numbering each row and marking it with an icon for
 * its check result. The constructor loads the given results with addAll and fixes type, which
 * picks the trailing icon: 0 gives the write icon and 1 gives the go arrow. getItemData and
 * setItemData read and replace an item by index, and setItemData refreshes the list at once.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemInfo;

import java.util.List;

public class WorkOrderSecondaryItemListAdapter extends BaseListAdapter<WorkOrderSecondaryItemInfo>{
	
	private int type;
	
	public WorkOrderSecondaryItemListAdapter(Context context,int type,List<WorkOrderSecondaryItemInfo> result) {
		super(context);
		addAll(result);
		this.type = type;
	}

	public WorkOrderSecondaryItemInfo getItemData(int pos){
		return list.get(pos);
	}
	
	public void setItemData(int pos,WorkOrderSecondaryItemInfo info){
		list.set(pos, info);
		this.notifyDataSetChanged();
	}
	
	static class Holder{
		ImageView arrow;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows never carry
		// state from one position to another.
		Holder holder = new Holder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_workorder_secondaryitem_list, null);
		holder.content = (TextView)view.findViewById(R.id.content);
		holder.arrow = (ImageView)view.findViewById(R.id.arrow);
		WorkOrderSecondaryItemInfo info = list.get(position);
		// Types other than 0 and 1 leave the arrow at its layout image.
		switch(type){
		case 0:
			holder.arrow.setImageResource(R.drawable.icon_list_write);
			break;
		case 1:
			holder.arrow.setImageResource(R.drawable.arrow_right_go);
			break;
		}
		
		// check result icon: 0 = not checked, 1 = passed, 2 = failed
		switch(info.getSecondary_item_check_result()){
		case 0:
			// The bounds come from the drawable's minimum size because setCompoundDrawables draws
			// nothing for a drawable with empty bounds; the other two cases do the same. A result
			// outside 0 to 2 leaves the fresh row without a left icon.
			Drawable drawable_un =context.getResources().getDrawable(R.drawable.icon_list_space); 
			drawable_un.setBounds(0, 0,drawable_un.getMinimumWidth(), drawable_un.getMinimumHeight());  
			holder.content.setCompoundDrawables(drawable_un,null,null,null);
			break;
		case 1:
			Drawable drawable_ed =context.getResources().getDrawable(R.drawable.icon_list_right); 
			drawable_ed.setBounds(0, 0,drawable_ed.getMinimumWidth(), drawable_ed.getMinimumHeight());  
			holder.content.setCompoundDrawables(drawable_ed,null,null,null);
			break;
		case 2:
			Drawable drawable_no =context.getResources().getDrawable(R.drawable.icon_list_error); 
			drawable_no.setBounds(0, 0,drawable_no.getMinimumWidth(), drawable_no.getMinimumHeight());  
			holder.content.setCompoundDrawables(drawable_no,null,null,null);
			break;
		}
		// Numbering is 1-based; for example, position 0 with the name X is shown as "1 、X".
		holder.content.setText(new StringBuilder().append(position+1).append(" 、").append(info.getSecondary_item_name()).toString());
		return view;
	}
	
	
}
