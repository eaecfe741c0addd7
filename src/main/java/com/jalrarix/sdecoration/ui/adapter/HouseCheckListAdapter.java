/*
 * Binds house-check work orders to housecheck_list_item rows, reusing inflated rows through a
 * ViewHolder kept as the view's tag. The checkStatus given to the constructor picks the label in
 * front of each time: 0 for the booked inspection time, 1 for the inspection time.
 * setIsNotNewByPosition clears an item's new flag so that the next getView drops the new-order
 * icon from that row. It does not notify the list, so the row changes only when the list next
 * redraws.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.HouseCheckWorkOrderList;

public class HouseCheckListAdapter extends BaseListAdapter<HouseCheckWorkOrderList> {

	private static final String TAG = "HouseCheckListAdapter";
	/**
	 * Fixed for the adapter's lifetime; values other than 0 and 1 set no title, which leaves the
	 * label at its layout text.
	 */
	private int checkStatus;

	public HouseCheckListAdapter(Context context, int checkStatus) {
		super(context);
		this.checkStatus = checkStatus;
	}

	public void setIsNotNewByPosition(int position) {
		// Does nothing on an empty list or a null entry; otherwise position must be a valid index.
		if (list.size() > 0&&list.get(position)!=null){
           list.get(position).setIs_new(0);
		}
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.housecheck_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) contentView.findViewById(R.id.name);
			holder.address = (TextView) contentView.findViewById(R.id.address);
			holder.update_time_title = (TextView) contentView.findViewById(R.id.update_time_title);
			holder.update_time = (TextView) contentView.findViewById(R.id.update_time);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		HouseCheckWorkOrderList hwol = getItem(position);
		
		//未验收与已验收
		switch (checkStatus) {
		case 0:
			holder.update_time_title.setText("预约验收时间：");
			break;
		case 1:
			holder.update_time_title.setText("验收时间：");
			break;	
		}
		// The suffix marks every row as a house-check order; for example, a name A is shown as
		// A(验房).
		holder.name.setText(hwol.getC_name()+"(验房)");
		//新工单图标
		if(hwol.getIs_new()==1){
			// The bounds are set from the drawable's minimum size because setCompoundDrawables,
			// unlike setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable whose
			// bounds are empty.
			Drawable drawable =context.getResources().getDrawable(R.drawable.icon_news); 
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			holder.name.setCompoundDrawables(null, null,drawable, null); 
		}else{
			// The icon has to be cleared explicitly because a recycled row may still carry it from
			// a new order shown earlier.
			holder.name.setCompoundDrawables(null, null, null, null); 
		}
		
		// A null or empty address becomes an empty string so that a recycled row does not keep
		// another order's address; trim strips surrounding whitespace.
		if(!TextUtils.isEmpty(hwol.getC_address()))
			 holder.address.setText(hwol.getC_address().trim());
		else
			 holder.address.setText("");
		holder.update_time.setText(hwol.getW_time());
		return contentView;
	}

	class ViewHolder {
		private TextView name;
		private TextView address;
		private TextView update_time;
		private TextView update_time_title;
	}
}
