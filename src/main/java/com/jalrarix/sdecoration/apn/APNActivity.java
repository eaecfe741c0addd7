/*
 * Short-lived activity opened from a push notification. It reads the NotificationData passed under
 * "NOTIFICATION_DATA", checks that its uri is JSON with three expected keys, and finishes straight
 * away. Only when that check throws does it open HomeActivity, and then only if
 * ActivityUtil.isAppOnForeground reports false for it.
 */
package com.jalrarix.sdecoration.apn;

import android.content.Intent;
import android.os.Bundle;

import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.ui.HomeActivity;

public class APNActivity extends BaseCommonActivity {
	public static final String INTENT_IS_APN = "is_apn";// 是否从apn中打开的activity
	private String APN_TYPE = "apn_type";
	private String APN_DETAIL_TYPE = "apn_detail_type";
	private String APN_DETAIL_ID = "apn_detail_id";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		NotificationData notificationData = (NotificationData) getIntent()
				.getSerializableExtra("NOTIFICATION_DATA");
		try {
			JSONObject jsonObject = new JSONObject(notificationData.getUri());
			jsonObject.getString(APN_TYPE);
			jsonObject.getString(APN_DETAIL_TYPE);
			jsonObject.getString(APN_DETAIL_ID);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			// 不是有效的json字符串时，打开首页
			if (!ActivityUtil.isAppOnForeground(this,
					HomeActivity.class.getName()))
				startActivity(new Intent(this, HomeActivity.class));
		}
		// finish runs on both paths, so this activity closes itself once its check is done.
		finish();
	}
}
