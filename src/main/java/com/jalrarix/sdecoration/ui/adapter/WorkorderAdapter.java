/*
 * Binds CheckInfo work orders to item_workorder rows through a Holder kept as the view tag.
 * checkStatus 0 shows the booked time and hides the result block, while 1 shows the check time and
 * the result block. Within the result block, checkType 1 also shows a pass or fail label with its
 * colour, and any other checkType hides that label. setIsNotNewByPosition clears an item's new
 * flag without notifying, so the new-order icon disappears on the next redraw.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.CheckInfo;

/**
 * 工单列表
 *
 */
public final class WorkorderAdapter extends BaseListAdapter<CheckInfo> {
	/**
	 *0 = 预约验收
	 *1 = 已验收
	 */
	private int checkStatus;
	/**
	 * Read only when checkStatus is 1; only the value 1 shows the result label.
	 */
	private int checkType;
	
	public WorkorderAdapter(Context context,int checkStatus,int checkType) {
		super(context);
		this.checkStatus = checkStatus;
		this.checkType = checkType;
	}

	static class Holder {
		TextView name;
		TextView address;
		TextView update_time;
		TextView update_time_title;
		LinearLayout result_ll;
		TextView result_title;
		TextView result;
	}
    public void setIsNotNewByPosition(int position){
    	// Does nothing on an empty list or a null entry; otherwise position must be a valid index.
    	if (list.size() > 0&&list.get(position)!=null){
           list.get(position).setIs_new(0);
		}
    }
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder holder;
		if (contentView == null) {
			holder = new Holder();
			contentView = LayoutInflater.from(context).inflate(R.layout.item_workorder, null);
			holder.name = (TextView) contentView.findViewById(R.id.name);
			holder.address = (TextView) contentView.findViewById(R.id.address);
			holder.update_time_title = (TextView) contentView.findViewById(R.id.update_time_title);
			holder.update_time = (TextView) contentView.findViewById(R.id.update_time);
			holder.result_ll = (LinearLayout) contentView.findViewById(R.id.result_ll);
			holder.result_title = (TextView) contentView.findViewById(R.id.result_title);
			holder.result = (TextView) contentView.findViewById(R.id.result);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		CheckInfo checkInfo = list.get(position);
		//已验收与未验收
		switch (checkStatus) {
		case 0:
			holder.update_time_title.setText("预约验收时间：");
			holder.result_ll.setVisibility(View.GONE);
			break;
		case 1:
			holder.update_time_title.setText("验收时间：");
			holder.result_ll.setVisibility(View.VISIBLE);
			holder.result_title.setText("验收结果：");
		    if(checkType==1){
		    	holder.result.setVisibility(View.VISIBLE);
			    // A result of 0 is shown as a failure in red; every other value, not only 1, is
			    // shown as a pass in the qualified colour.
			    if (checkInfo.getW_check_result()==0) {
			    	holder.result.setText("不合格");
			    	holder.result.setTextColor(context.getResources().getColor(R.color.red));	
				}else{
					holder.result.setText("合格");
					holder.result.setTextColor(context.getResources().getColor(R.color.qualified_color));
				}
		    }else{
		    	holder.result.setVisibility(View.GONE);
		    }
			break;	
		}
		
		// Joins the two names; for example, A and B are shown as "A(B)".
		holder.name.setText(checkInfo.getC_name()+"("+checkInfo.getW_name()+")");
		//新工单图标
		if(checkInfo.getIs_new()==1){
			Drawable drawable =context.getResources().getDrawable(R.drawable.icon_news); 
			// Bounds are required because setCompoundDrawables draws nothing for a drawable whose
			// bounds are empty.
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			holder.name.setCompoundDrawables(null, null,drawable, null); 
		}else{
			// Clearing matters because a recycled row may still carry the icon from a new order
			// shown earlier.
			holder.name.setCompoundDrawables(null, null, null, null); 
		}
		if(!TextUtils.isEmpty(checkInfo.getC_address())){
			holder.address.setText(checkInfo.getC_address().trim());
		}else{
			// An empty or null address still overwrites the text, so a recycled row does not keep
			// another order's address.
			holder.address.setText("");
		}
		holder.update_time.setText(checkInfo.getW_time());
		return contentView;
	}

}
