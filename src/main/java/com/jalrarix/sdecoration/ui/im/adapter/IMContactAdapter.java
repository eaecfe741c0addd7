/*
 * List adapter for IM conversations, where each row shows the contact's avatar and name, the time
 * of the last message, a preview of it chosen by type, and an unread badge. Rows reuse recycled
 * views through a ViewHolder tag. Avatars load through ImageLoaderUtil with one shared listener
 * that shows a single LoadingDialog when a load starts and dismisses it on completion, failure or
 * cancel. getLoadingDialog creates that dialog before the first load is started.
 */
package com.jalrarix.sdecoration.ui.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.im.client.NamespaceC;
import com.jalrarix.im.client.dto.AudioData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.ui.im.model.IMModel;
import com.jalrarix.sdecoration.ui.util.DateUtil;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人列表
 */
public class IMContactAdapter extends BaseCacheListAdapter<IMModel>{

	private LayoutInflater inflater;
	/**
	 * One dialog shared by all rows, created before the first avatar load so the listener never
	 * sees it null.
	 */
	private LoadingDialog loadingDialog;
	public IMContactAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_list_im_contact, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_msg_count_layout = convertView.findViewById(R.id.tv_msg_count_layout);
			holder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		IMModel model = getItem(position);
		
		
		// Only rows with a non-empty contact are filled in.
		if(!StringUtils.isEmpty(model.getContact())){
			User u = model.getContactUser();
			if(u != null){
				String imgUrl = u.getU_avatar();
				// A null or empty avatar URL shows the default round head icon instead of loading.
				if (imgUrl == null || "".equals(imgUrl)) {
					holder.avatar.setImageResource(R.drawable.icon_head_circle);
				}else{
					loadingDialog = getLoadingDialog(context);
					ImageLoaderUtil.getInstance().displayImage(imgUrl, holder.avatar, listener);
				}
				holder.tv_name.setText(model.getContactUser().getU_name());
			}else{
				// Without a user record, the contact string itself is shown upper-cased as the
				// name.
				holder.tv_name.setText(model.getContact().toUpperCase());
			}
						
			
			holder.tv_time.setText(DateUtil.getImBetween(model.getLastMessage().getStarttime()/1000));
			
			MessageDto msg = model.getLastMessage();
			// Text previews go through SmileyParser unless empty, while image and audio messages
			// show fixed labels.
			if(msg.getType() == NamespaceC.MESSAGE_TYPE_TEXT)
				holder.tv_msg.setText(TextUtils.isEmpty(model.getLastMessage().getMessage())?model.getLastMessage().getMessage():SmileyParser.getInstance(context).strToSmiley(model.getLastMessage().getMessage()));
			else if(msg.getType() == NamespaceC.MESSAGE_TYPE_IMAGE)
				holder.tv_msg.setText("[图片]");
			else if(msg.getType() == AudioData.AUDIO_MESSAGE2)
				holder.tv_msg.setText("[语音]");
			// 未读消息
			if(model.getUnreadcount()>0){
				holder.tv_msg_count_layout.setVisibility(View.VISIBLE);
				// Counts above 9 are capped, so 12 shows "9+" and 5 shows "5".
				holder.tv_msg_count.setText(model.getUnreadcount()>9?"9+":model.getUnreadcount()+"");
			}else{
				// GONE hides the badge and releases its space in the row.
				holder.tv_msg_count_layout.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		private ImageView avatar;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_msg;

		private TextView tv_msg_count;
		private View tv_msg_count_layout;
		

	}
	
	/**
	 * Shared by every avatar load; all four callbacks act on the single loadingDialog.
	 */
	private ImageLoadingListener listener = new ImageLoadingListener(){

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loadingDialog.show();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			loadingDialog.dismiss();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			loadingDialog.dismiss();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			loadingDialog.dismiss();
		}
		
	};
	/**
	 * Lazily builds a cancelable dialog with R.style.dialog and returns the same one afterwards.
	 */
	public LoadingDialog getLoadingDialog(Context context) {
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(context, R.style.dialog);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}


}
