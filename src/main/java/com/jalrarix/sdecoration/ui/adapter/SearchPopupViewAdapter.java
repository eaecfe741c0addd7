/*
 * Lists Category names in a search popup, using keysearch_item rows with a ViewHolder tag so rows
 * can be reused. The type passed to the constructor chooses the row background. TYPE_GRADE rows
 * use the grade background, and the row whose position equals the value from setGrade is
 * highlighted with the divider colour. TYPE_EXPAND rows use the expand background. setGrade does
 * not notify, so the highlight moves only after the list is refreshed.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.Category;

public class SearchPopupViewAdapter extends BaseListAdapter<Category> {
	public final static int TYPE_GRADE = 1;
	public final static int TYPE_EXPAND = 2;
	private Context context;
	private LayoutInflater inflate;
	private int type;
	/**
	 * Position of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setGrade is called.
	 */
	private int grade;
	private int expand;

	public SearchPopupViewAdapter(Context context, int type) {
		super(context);
		inflate = LayoutInflater.from(context);
		this.context = context;
		this.type = type;
	}
    
	public void setGrade(int grade){
		this.grade = grade;
	}
	
	public void setExpand(int expand) {
		this.expand = expand;
	}
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = inflate.inflate(R.layout.keysearch_item, parent, false);
			holder = new ViewHolder();
			holder.h_name = ((TextView) contentView.findViewById(R.id.h_name));
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		Category category = getItem(position);
		holder.h_name.setText(category.getName());
		if (type == TYPE_GRADE) {
			// The plain background is applied first on every bind, so a recycled row that was
			// highlighted loses the highlight when it is shown at another position.
			contentView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_list_condition_grade));
			if (grade == position) {
				// Replaces the plain background that was just set; for example, with grade 2 only
				// the third row gets the divider colour.
				contentView.setBackgroundDrawable(context.getResources().getDrawable(R.color.search_divider_line));
			}
		}
		if (type == TYPE_EXPAND) {
			contentView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_list_condition_expand));
		}
		return contentView;
	}

	private static class ViewHolder {
		TextView h_name;
	}

}
