/*
 * A bottom-anchored dialog that lists category names and reports the tapped position back to its
 * host. Both constructors cast the context to SelectTypeListener. show hides the soft keyboard and
 * places the window before displaying it. onCreate then builds the rows from the category names. A
 * tap dismisses the dialog and reports the position together with the view given at construction;
 * cancel and back only dismiss.
 */
package com.jalrarix.sdecoration.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.Category;

import java.util.List;

public class SelectTypeDialog extends AlertDialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	Context context;
	View view;
	List<Category> list;
	ListView listView;
	Button bt_cancle;
	/**
	 * Set by casting the context, so a context that does not implement SelectTypeListener throws
	 * ClassCastException when the dialog is constructed.
	 */
	SelectTypeListener selectTypeListener;

	protected SelectTypeDialog(Context context, int theme, List<Category> list,
			View view) {
		super(context, theme);
		this.context = context;
		this.selectTypeListener = (SelectTypeListener) context;
		this.list = list;
		// The dialog never displays this view; it is passed back unchanged to the listener on
		// every item tap.
		this.view = view;
	}

	public SelectTypeDialog(Context context, List<Category> list, View view) {
		super(context, R.style.choose_type_dialog);
		this.list = list;
		this.context = context;
		this.selectTypeListener = (SelectTypeListener) context;
		this.view = view;
	}

	@Override
	public void show() {
		// 先隐藏软键盘
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The cast to Activity assumes an Activity context; its window's token serves whether or
		// not a view has focus.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(((Activity) context)
					.getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// 再显示对话框
		Window dialogWindow = getWindow();
		// Gravity and the window animation are set before super.show(), so the very first display
		// already uses them.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.time_pickup_dialog_anim);
		super.show();
	}

	/**
	 * Names keep list order, so a row position equals the index into list; categories [A, B] give
	 * rows "A", "B", and tapping "B" reports 1.
	 */
	private String[] listToStrings(List<Category> list) {
		String[] strings = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			strings[i] = list.get(i).getName();
		}
		return strings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chose_type);
		listView = (ListView) findViewById(R.id.listview);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		// Each row is an item_chose_type_list layout whose chose_type_item_tv text view receives
		// one name.
		ListAdapter adapter = new ArrayAdapter<String>(context,
				R.layout.item_chose_type_list, R.id.chose_type_item_tv,
				listToStrings(list));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		bt_cancle.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasConsumed = false;
		switch (keyCode) {
		// Back is consumed here and dismisses the dialog; every other key falls through to
		// AlertDialog's own handling.
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			hasConsumed = true;
			break;
		}

		if (!hasConsumed) {
			hasConsumed = super.onKeyDown(keyCode, event);
		}
		return hasConsumed;
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is registered for this listener.
		dismiss();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parameter view is the tapped row, while this.view is the constructor's view; the
		// dialog is dismissed before the host is told.
		dismiss();
		selectTypeListener.onItemClick(this.view, position);
	}

	public interface SelectTypeListener {
		public void onItemClick(View v, int selectIndex);
	}

}
