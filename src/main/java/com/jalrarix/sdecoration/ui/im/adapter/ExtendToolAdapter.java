/*
 * Grid adapter for the chat extension tools: it inflates item_grid_im_extend_tool and keeps its
 * icon and label views in a ViewHolder stored as the view tag.
 */
package com.jalrarix.sdecoration.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.sdecoration.R;

/**
 * 聊天扩展工具布局
 */
public class ExtendToolAdapter extends BaseCacheListAdapter<Integer>{
	private LayoutInflater inflater;
	
	public ExtendToolAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup vg) {
		ViewHolder viewHolder = null;
		// Only new views are inflated and tagged, so every recycled view passed back here already
		// carries a ViewHolder.
		if(v == null){
			v = inflater.inflate(R.layout.item_grid_im_extend_tool, null);
			viewHolder = new ViewHolder();
			
			viewHolder.iv_face = (ImageView) v.findViewById(R.id.iv_face);
			viewHolder.tvTool = (TextView)v.findViewById(R.id.tvTool);
			
			v.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)v.getTag();
		}
		return v;
	}
	
	class ViewHolder{
		private ImageView iv_face;
		private TextView tvTool;
	}

}
