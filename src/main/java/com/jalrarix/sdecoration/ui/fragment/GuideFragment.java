/*
 * One page of a guide, showing a text and an image taken from its arguments. When a button text is
 * given, it also shows a button that opens HomeActivity and finishes the hosting activity.
 * getInstance stores the values under the keys "text", "drawableId" and "buttonText", and
 * onCreateView reads them back by the same keys.
 */
package com.jalrarix.sdecoration.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.anim.AnimBean;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.util.BackgroundSelectorUtil;

public class GuideFragment extends Fragment {

	public static GuideFragment getInstance(String text, int drawableId, String buttonText) {
		GuideFragment instance = new GuideFragment();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putInt("drawableId", drawableId);
        bundle.putString("buttonText", buttonText);
        instance.setArguments(bundle);
        return instance;
    }
	
	public static GuideFragment getInstance(String text, int drawableId ) {
        // An empty button text makes onCreateView hide the button, so pages built this way have
        // none.
        return getInstance(text, drawableId, "");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.layout_common_guide, null);
		Bundle arguments = getArguments();
		((TextView) fragView.findViewById(R.id.tv_text)).setText(arguments.getString("text"));
		((ImageView) fragView.findViewById(R.id.iv_photo)).setImageResource(arguments.getInt("drawableId", R.drawable.img_default));
		Button btn = (Button) fragView.findViewById(R.id.btn_begin);
		// TextUtils.isEmpty treats null and "" alike, so a missing key also hides the button.
		if(!TextUtils.isEmpty(arguments.getString("buttonText"))) {
			btn.setText(arguments.getString("buttonText"));
			btn.setVisibility(View.VISIBLE);
			btn.setBackgroundDrawable(BackgroundSelectorUtil.getPressedSelector(getActivity(),
					R.drawable.btn_resent2_press, R.drawable.btn_resent2));
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), HomeActivity.class));
					// The host is cast to BaseCommonActivity; its start animation is applied only
					// when both the in and out resource ids are positive, right after
					// startActivity so it covers that start.
					AnimBean animBean = ((BaseCommonActivity)getActivity()).getStartAnim();
					if(animBean != null && animBean.getIn() > 0 && animBean.getOut() > 0)
						((BaseCommonActivity)getActivity()).overridePendingTransition(animBean.getIn(),
								animBean.getOut());
					// Finishing the host takes the guide off the back stack, so back from
					// HomeActivity does not return here.
					getActivity().finish();
				}
			});
		}else{
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			btn.setVisibility(View.INVISIBLE);
		}
		return fragView;
	}

}
