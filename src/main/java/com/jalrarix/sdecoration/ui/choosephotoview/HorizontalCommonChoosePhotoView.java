/*
 * Compound view that inflates a HorizontalListView, reads add-cell and loading image attributes,
 * fills defaults and attaches a HorizontaChoosePhotoAdapter. Tapping the add cell hides the
 * keyboard and opens ChoosePicDialog capped at the picture limit; tapping a photo opens the editor
 * at its index. The context must be an Activity, and a BaseEditPictureActivity for photo taps.
 */
package com.jalrarix.sdecoration.ui.choosephotoview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.sdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.view.HorizontalListView;

import java.util.List;

/**
 * 添加图片
 * 
 */
public class HorizontalCommonChoosePhotoView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	// 加号图片显示的存在形式,默认为始终在第一项
	public static final int ALWAYS_ONFIRST = 1;
	public static final int ALWAYS_ONLAST = 2;
	
	private static final int DEFAULT_ADD_ITEM_IMGID = R.drawable.add_photo;
	private static final int DEFAULT_LOADING_IMGID = R.drawable.masking;
	
	private Context mContext;
	private HorizontalListView listView;
	private HorizontaChoosePhotoAdapter adapter;
	private int add_item_style;
	private int add_item_imgid;
	private int loading_imgid;
	private DecorationApplication app;
	
	public HorizontalCommonChoosePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(attrs);
	}

	/**
	 * The layout must be inflated before the list is looked up, and defaults must be set before
	 * initListView hands them to the adapter.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_choose_photo_view,
				this);
		listView = (HorizontalListView) findViewById(R.id.hl_photo);

		TypedArray ta = mContext.obtainStyledAttributes(attrs,
				R.styleable.ChoosePhotoView);
		add_item_style = ta.getInt(R.styleable.ChoosePhotoView_add_item_style,
				0);
		// Absent image attributes read as -1 and are replaced by the default drawables.
		add_item_imgid = ta.getInt(
				R.styleable.ChoosePhotoView_add_item_imgid, -1);
		loading_imgid = ta.getInt(
				R.styleable.ChoosePhotoView_loading_imgid, -1);
		ta.recycle();

		initDefaultValue();

		initListView();
		
		// Without an Activity, app stays null and the dialog limit falls back to PIC_MAX_COUNT.
		if(mContext instanceof Activity)
		{
			app=((DecorationApplication)((Activity)mContext).getApplication());
		}
	}

	private void initDefaultValue() {
		// Style 0 means unset and becomes ALWAYS_ONFIRST.
		if (add_item_style == 0) {
			add_item_style = ALWAYS_ONFIRST;
		}
		if (add_item_imgid < 0) {
			add_item_imgid = DEFAULT_ADD_ITEM_IMGID;
		}
		if (loading_imgid < 0) {
			loading_imgid = DEFAULT_LOADING_IMGID;
		}		
		
	}

	private void initListView() {
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter = new HorizontaChoosePhotoAdapter(mContext, add_item_style,
				add_item_imgid, loading_imgid));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// The context is cast to Activity here, so it must be one; the focused view only
			// supplies its window token.
			View v = ((Activity) mContext).getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Id 0 is the add cell, per the adapter's getItemId.
		if (id == 0) {
			ChoosePicDialog dialog = new ChoosePicDialog((Activity) mContext);
			if(app!=null)
			{
				dialog.setPictureSize(app.getPic_max_count());	
			}
			else {
				dialog.setPictureSize(DecorationApplication.PIC_MAX_COUNT);
			}
			dialog.show();
		} else {
			
			// A leading add cell shifts photo positions by one: in [null, a, b], tapping b at 2
			// opens index 1.
			if(adapter.getList().get(0)==null)
			{
				pos--;
			}
			
			((BaseEditPictureActivity) mContext).startEditPictureList(pos, true,true);
		}
	}
	
	public void updateByList(List<ImageItem> imageItems)
	{
		// A null list is ignored.
		if(imageItems!=null)
		{
			adapter.changeData(imageItems);
		}
	}
}
