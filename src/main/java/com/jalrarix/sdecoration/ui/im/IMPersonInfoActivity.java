/*
 * Shows a chat contact's profile, using the User passed in the intent under PERSONINFO and an
 * entry mode passed under IM_TYPE. preparedCreate reads both extras, initView binds the views and
 * the dialogue button, and initData fills in the name, title and avatar. initData therefore relies
 * on the other two steps having run first. What the dialogue button does depends on the entry
 * mode. A successful result from any activity started from here opens IMActivity for this user.
 */
package com.jalrarix.sdecoration.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.interfaces.PersonalFavouriteListener;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.ui.im.adapter.IMContactAdapter;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

public class IMPersonInfoActivity extends BaseCommonActivity implements View.OnClickListener, PersonalFavouriteListener {
	private static final String TAG = "IMPersonInfo";
	
	/**
	 * Entry-mode values for IM_TYPE; a missing extra reads as 0, which matches neither value.
	 */
	public static final int IMJOINPERSON = 1;
	public static final int IMJOINTAROUND = 2;
	
	public static final String PERSONINFO = "personinfo";
	public static final String IM_TYPE = "im_type";
	
	private ImageView userHead;
	private TextView userName, userIngot, userStreet;
	
	Button button;
	
	private IMContactAdapter adapter;
	private User user;
	
	private Topbar topbar; 
	
	private int im_type;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_dialogue://用户中心
			
			
			// When opened from the chat screen (IMJOINPERSON), the button only returns there; for
			// IMJOINTAROUND or any other mode it does nothing.
			switch (im_type) {//判断跳入聊天界面的调用
			case IMJOINPERSON:
				onBackPressed();
				break;
				
				case IMJOINTAROUND:
					break;
				}
			break;

		default:
			break;
		}
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_person_center);
		user = (User) this.getIntent().getSerializableExtra(PERSONINFO);
		im_type = getIntent().getIntExtra(IM_TYPE, 0);//获得跳转前调用标识
	}

	@Override
	protected void initView() {
		button = (Button) findViewById(R.id.btn_user_dialogue);
		userName = (TextView) findViewById(R.id.username);
		userIngot = (TextView) findViewById(R.id.useringot);
		userStreet = (TextView) findViewById(R.id.userstreet);
		userHead=(ImageView) findViewById(R.id.userhead);
		topbar = (Topbar) findViewById(R.id.user_person_topbar);
		button.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// With no user in the intent, the views keep their layout defaults; a null or empty avatar
		// URL shows the default round head icon.
		if(user!=null){
			String url=user.getU_avatar();
			if(url!=null&&!"".equals(url)){
				ImageLoaderUtil.getInstance().displayImage(url, userHead, R.drawable.icon_head_circle);
			}else{
				userHead.setImageResource(R.drawable.icon_head_circle);
			}
			userName.setText(user.getU_name());
			// Adding an empty string means a null name shows as the text "null" instead of null
			// being passed to setTitle.
			topbar.setTitle(user.getU_name() + "");
		}
	}

	/**
	 * Favourite results are ignored.
	 */
	@Override
	public void dealFavourite(HasHeadResult hasHeadResult) {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // The request code is not checked, so any RESULT_OK reply opens IMActivity; the peer id
		  // is the user id with the |xqb suffix, and user must be non-null here.
		  if (resultCode == RESULT_OK) {
				Intent intent = new Intent(IMPersonInfoActivity.this, IMActivity.class);
			    intent.putExtra("YOU", user.getU_id() + "|xqb");
			    intent.putExtra("TITLE",user.getU_name());
			    startActivityForResult(intent, IMPersonInfoActivity.IMJOINPERSON);
		  }
		super.onActivityResult(requestCode, resultCode, data);
	}

}
