/*
 * Compound view that inflates a photo grid, reads its ChoosePhotoView attributes, fills defaults
 * and sets the grid's gravity, columns and adapter. Tapping the add cell hides the keyboard and
 * opens ChoosePicDialog capped at the picture limit; tapping a photo opens the editor at its
 * index. The context must be an Activity, and a BaseEditPictureActivity for photo taps.
 */
package com.jalrarix.sdecoration.ui.choosephotoview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.sdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.sdecoration.ui.picture.ImageItem;

import java.util.List;

/**
 * 添加图片
 * 
 */
public class CommonChoosePhotoView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	// 加号图片显示的存在形式,默认为始终在第一项
	public static final int ALWAYS_ONFIRST = 1;
	public static final int ALWAYS_ONLAST = 2;
	
	private static final int DEFAULT_ADD_ITEM_IMGID = R.drawable.add_photo;
	private static final int DEFAULT_LOADING_IMGID = R.drawable.masking;
	
	//网格视图默认每行显示的个数
	public static final int DEFAULT_COUNT_PER_LINE=3;
	
	/**
	 * Values of the layout_in_parent attribute, mapped to grid gravity in initGridView.
	 */
	private static final int LAYOUT_PARENT_START=1;
	private static final int LAYOUT_PARENT_MIDDLE=2;
	private static final int LAYOUT_PARENT_END=3;

	private Context mContext;
	private GridView gridView;
	private ChoosePhotoAdapter adapter;
	private android.widget.LinearLayout.LayoutParams mParams;
	private int count_per_line;
	private int layout_in_parent;
	private int add_item_style;
	private int add_item_imgid;
	private int loading_imgid;
	private DecorationApplication app;
	
	public CommonChoosePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(attrs);
	}

	/**
	 * Order matters: the layout is inflated before the grid is looked up, and attributes and
	 * defaults are set before initGridView reads them.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater.from(mContext).inflate(R.layout.item_choose_photo_view,
				this);
		gridView = (GridView) findViewById(R.id.choose_photo_view_gv);

		TypedArray ta = mContext.obtainStyledAttributes(attrs,
				R.styleable.ChoosePhotoView);
		// Absent attributes read as 0 or -1 here and are replaced in initDefaultValue.
		add_item_style = ta.getInt(R.styleable.ChoosePhotoView_add_item_style,
				0);
		add_item_imgid = ta.getInt(
				R.styleable.ChoosePhotoView_add_item_imgid, -1);
		loading_imgid = ta.getInt(
				R.styleable.ChoosePhotoView_loading_imgid, -1);
		layout_in_parent=ta.getInt(R.styleable.ChoosePhotoView_layout_in_parent,0);
		count_per_line=ta.getInt(R.styleable.ChoosePhotoView_count_per_line, 0);
		ta.recycle();

		initDefaultValue();

		initGridView();
		
		// app stays null for a non-Activity context, and onItemClick then falls back to
		// PIC_MAX_COUNT.
		if(mContext instanceof Activity)
		{
			app=((DecorationApplication)((Activity)mContext).getApplication());
		}
	}

	private void initDefaultValue() {
		if (add_item_style == 0) {
			add_item_style = ALWAYS_ONFIRST;
		}
		if (add_item_imgid < 0) {
			add_item_imgid = DEFAULT_ADD_ITEM_IMGID;
		}
		if (loading_imgid < 0) {
			loading_imgid = DEFAULT_LOADING_IMGID;
		}
		if(layout_in_parent==0)
		{
			layout_in_parent=LAYOUT_PARENT_START;
		}
		
	}

	private void initGridView() {
		// The cast holds only while the grid's parent in item_choose_photo_view is a LinearLayout.
		mParams=(android.widget.LinearLayout.LayoutParams) gridView.getLayoutParams();
		switch (layout_in_parent) {
		case LAYOUT_PARENT_START:
			mParams.gravity=Gravity.LEFT;
			break;
		case LAYOUT_PARENT_MIDDLE:
			mParams.gravity=Gravity.CENTER_HORIZONTAL;
			break;
		case LAYOUT_PARENT_END:
			mParams.gravity=Gravity.RIGHT;
			break;
		default:
			break;
		}
		gridView.setLayoutParams(mParams);
		
		if (count_per_line == 0) {
			count_per_line = DEFAULT_COUNT_PER_LINE;
		}
		gridView.setNumColumns(count_per_line);
		
		gridView.setOnItemClickListener(this);

		// The adapter is built last, from the settled values, and starts with only the add cell.
		gridView.setAdapter(adapter = new ChoosePhotoAdapter(mContext, add_item_style,
				add_item_imgid, loading_imgid));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// Requires the context to be an Activity; the focused view is only used for its window
			// token.
			View v = ((Activity) mContext).getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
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

			// With the add cell present, grid positions are one past photo indexes: in [null, a,
			// b], tapping b at 2 opens index 1. At the limit there is no add cell and pos is used
			// as is.
			if(adapter.getList().get(0)==null)
			{
				pos--;
			}
			
			((BaseEditPictureActivity) mContext).startEditPictureList(pos, true,true);
		}
	}
	
	public void updateGridByList(List<ImageItem> imageItems)
	{
		// A null list is ignored and the grid keeps its content.
		if(imageItems!=null)
		{
			adapter.changeData(imageItems);
		}
	}
	
	public void clearDate()
	{
		adapter.clearData();
	}
}
