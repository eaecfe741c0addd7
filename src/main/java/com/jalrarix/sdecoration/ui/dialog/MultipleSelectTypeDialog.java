/*
 * Presents a list of Category items for single or multiple choice and reports the result to the
 * hosting Context, which must implement MultipleSelectTypeListener. Selections live in chooseMap,
 * keyed by list position; when the caller passes a map, that same map is used. A copy taken at
 * construction lets back actions report the state from before editing. In single mode a tap
 * chooses and closes at once. In multiple mode taps toggle entries and right_button confirms. The
 * view passed in is handed back unchanged in every callback.
 */
package com.jalrarix.sdecoration.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.Category;
import com.jalrarix.sdecoration.ui.adapter.MultipleSelectTypeDialogListViewAdapter;

import java.util.List;

public class MultipleSelectTypeDialog extends AlertDialog implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    ListView listView;
    Context context;
    List<Category> list;
    MultipleSelectTypeListener multipleSelectTypeListener;
    View view;
    private boolean isMultiple = false;
    private MultipleSelectTypeDialogListViewAdapter adapter;
    private SparseBooleanArray chooseMap;
    private SparseBooleanArray copyChooseMap;// 用于返回时，将修改前数据返回。
    private String title;
    ImageView back;
    Button right_button;
    TextView top_title;

    public MultipleSelectTypeDialog(Context context, List<Category> list,SparseBooleanArray chooseMap, View view, boolean isMultiple, String title) {
        super(context, R.style.keyword_search_dialog);
        this.list = list;
        this.context = context;
        // The cast throws ClassCastException if the context does not implement
        // MultipleSelectTypeListener.
        multipleSelectTypeListener = (MultipleSelectTypeListener) context;
        this.view = view;
        this.isMultiple = isMultiple;
        this.title = title;
        if ( chooseMap == null) {
            this.chooseMap = new SparseBooleanArray();
        } else {
            // Kept by reference, so toggles in onItemClick change the caller's map directly.
            this.chooseMap = chooseMap;
        }
        // Snapshot taken before any edits; onMultipleSelectDismiss reports this when the user
        // backs out.
        copyChooseMap = customClone(this.chooseMap);
    }

    /**
     * Copies each key and value into a new SparseBooleanArray, so later edits to the source leave
     * the copy unchanged.
     */
    public SparseBooleanArray customClone(SparseBooleanArray map) {
        SparseBooleanArray clone = new SparseBooleanArray();
        for (int i = 0; i < map.size(); i++) {
            clone.put(map.keyAt(i), map.valueAt(i));
        }
        return clone;
    }

    @Override
    public void show() {
        getWindow().setWindowAnimations(R.style.type_choose_dialog_anim);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // In single mode back reports nothing; the caller hears only from
                // onSingleSelectItemsId.
                if (isMultiple)
                    multipleSelectTypeListener.onMultipleSelectDismiss(view, copyChooseMap);
                dismiss();
                break;
            case R.id.right_button:
                if (isMultiple) {
                    StringBuilder sb_ids = new StringBuilder();
                    StringBuilder sb_names = new StringBuilder();
                    // SparseBooleanArray keeps its keys sorted, so ids come out in list order.
                    // Entries toggled back to false stay in the map and are skipped by the get
                    // check.
                    for (int i = 0; i < chooseMap.size(); i++) {
                        int position = chooseMap.keyAt(i);
                        if (chooseMap.get(position,false)) {
                            sb_ids.append(list.get(position).getId() + ",");
                            sb_names.append(list.get(position).getName() + "  ");
                        }
                    }
                    if (sb_ids.length() > 0) {//选中的数据大于0
                        // For chosen positions with ids 3 and 7, sb_ids is "3,7," and the
                        // substring drops the trailing comma to give "3,7".
                        multipleSelectTypeListener.onMultipleSelectItemsIds(view, sb_ids.substring(0, sb_ids.length() - 1), sb_names.substring(0, sb_names.length() - 1),chooseMap);
                        dismiss();
                    } else {
                        // With nothing chosen, the dialog stays open.
                        ActivityUtil.showToast(context, "您还没有选择类别哦");
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_dialog_chose_type);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        right_button = (Button) findViewById(R.id.right_button);
        right_button.setOnClickListener(this);
        if (isMultiple)
            right_button.setVisibility(View.VISIBLE);
        top_title = (TextView) findViewById(R.id.title);
        top_title.setText(title);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new MultipleSelectTypeDialogListViewAdapter(context, list, chooseMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMultiple)
                multipleSelectTypeListener.onMultipleSelectDismiss(view, copyChooseMap);
            dismiss();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (isMultiple) {
            // Toggles the tapped position; a position never tapped reads as false, so the first
            // tap selects it.
            chooseMap.put(position, !chooseMap.get(position, false));
            adapter.notifyDataSetChanged(chooseMap);
        } else {
            // Clearing first leaves exactly one true entry in the map passed back.
            chooseMap.clear();
            chooseMap.put(position, true);
            adapter.notifyDataSetChanged(chooseMap);
            // The dialog is dismissed before the listener runs. The outer view field, not the
            // clicked row, is passed back.
            dismiss();
            multipleSelectTypeListener.onSingleSelectItemsId(this.view, list.get(position).getId(),list.get(position).getName(), chooseMap);
        }

    }

    public interface MultipleSelectTypeListener {
        /**
         * @param view      调用view（tag）
         * @param ids       选取项id字符串
         * @param names     选取项name字符串
         * @param chooseMap
         */
        public void onMultipleSelectItemsIds(View view, String ids, String names, SparseBooleanArray chooseMap);

        /**
         * @param view 调用view（tag）
         * @param id   选中项id
         * @param name 选中项name
         */
        public void onSingleSelectItemsId(View view, String id, String name, SparseBooleanArray chooseMap);

        /**
         * @param view      调用view（tag）
         * @param chooseMap 选中数据map（修改前）
         */
        public void onMultipleSelectDismiss(View view, SparseBooleanArray chooseMap);


    }

}
