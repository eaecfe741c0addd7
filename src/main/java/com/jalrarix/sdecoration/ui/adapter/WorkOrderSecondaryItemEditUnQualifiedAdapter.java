/*
 * Holds the failed-check problems being edited for a work-order secondary item, and draws each one
 * as a row with its first photo, a photo count, the problem description and the advice. The
 * editing methods change the adapter's own list and notify at once: deleteItem removes by index,
 * changeItem appends or replaces, addAllProblems replaces the whole list, and clearAllProblems
 * empties it. Tapping a row's photo converts all of that problem's DecorationImage entries to
 * ImageItems and opens LargerImageBrowsingActivity with them under the picture_list extra.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.model.WorkOrderCheckProblemInfo;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.workorder.LargerImageBrowsingActivity;

import java.io.Serializable;
import java.util.List;

public class WorkOrderSecondaryItemEditUnQualifiedAdapter extends
		BaseListAdapter<WorkOrderCheckProblemInfo> {

	/**
	 * postion must be a valid index; the rows after it each move up by one.
	 */
	public void deleteItem(int postion) {
		list.remove(postion);
		this.notifyDataSetChanged();
	}

	public void changeItem(WorkOrderCheckProblemInfo info, int postion) {
		// A null info is ignored and triggers no refresh.
		if (info != null) {
			// -1 appends a new problem, otherwise replaces the one at postion
			if (postion == -1) {
				list.add(info);
			} else {
				list.set(postion, info);
			}
			this.notifyDataSetChanged();
		}
	}

	public void addAllProblems(List<WorkOrderCheckProblemInfo> infos) {
		// A null or empty argument leaves the current problems untouched rather than clearing
		// them; clearAllProblems is the call that empties the list.
		if (infos != null && infos.size() > 0) {
			list.clear();
			list.addAll(infos);
			this.notifyDataSetChanged();
		}
	}

	public void clearAllProblems() {
		list.clear();
		notifyDataSetChanged();
	}

	public WorkOrderSecondaryItemEditUnQualifiedAdapter(Context context) {
		super(context);
	}

	static class Holder {
		ImageView img;
		TextView img_count;
		TextView title;
		TextView suggest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_secondaryitem_edit_unqualified, null);
			holder.img = (ImageView) convertView.findViewById(R.id.pic);
			holder.img_count = (TextView) convertView
					.findViewById(R.id.pic_count);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.suggest = (TextView) convertView.findViewById(R.id.suggest);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		WorkOrderCheckProblemInfo info = list.get(position);
		final List<DecorationImage> p_imgs = info.getP_imgs();
		int count = p_imgs == null ? 0 : p_imgs.size();
		// A row with no photos gets the default image and drops any click listener that a recycled
		// row still carried.
		if (p_imgs == null || count <= 0) {
			holder.img.setImageResource(R.drawable.img_default);
			holder.img.setOnClickListener(null);
		} else {
			// Only the first photo's small image is shown in the row; the count badge below tells
			// how many photos exist.
			ImageLoaderUtil.getInstance().displayImage(
					p_imgs.get(0).getImg_s(), holder.img,
					R.drawable.img_default);
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// p_imgs is captured as a final local, so the click opens the photos of the
					// problem bound at that moment, not those of an item later shown in the
					// recycled row.
					List<ImageItem> imageItems = PictureUtil
							.convertImageBeamToImageItem(p_imgs);
					// If the conversion yields null, nothing opens.
					if (imageItems != null) {
						Intent intent = new Intent(context,
								LargerImageBrowsingActivity.class);
						// The cast selects the Serializable overload of putExtra.
						intent.putExtra("picture_list",
								(Serializable) imageItems);
						context.startActivity(intent);
					}
				}
			});
		}

		// The badge appears only from two photos upward; for example, 3 photos show the badge
		// formatted with 3, while a single photo shows no badge.
		if (count > 1) {
			holder.img_count.setVisibility(View.VISIBLE);
			holder.img_count.setText(context.getResources().getString(
					R.string.text_workorder_pic_count, count));
		} else {
			holder.img_count.setVisibility(View.GONE);
		}
		holder.title.setText(context.getResources().getString(
				R.string.text_workorder_problem_title, info.getP_desc()));
		holder.suggest.setText(context.getResources().getString(
				R.string.text_workorder_problem_suggest, info.getP_advice()));
		return convertView;
	}

}
