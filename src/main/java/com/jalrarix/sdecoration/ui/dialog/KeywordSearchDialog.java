/*
 * Lets the user type or pick a search keyword for one category, identified by around_type, and
 * hands the chosen keyword to an OnKeywordSearchDialogDismissListener. Past keywords are read from
 * and written to the DecorationApplication's per-category history, keyed by around_type as a
 * string, and are listed newest first. A typed search is trimmed and rejected with a toast when
 * empty; otherwise it is saved to history before the listener is told. A tapped history entry is
 * passed on without being saved again. The listener is called without a null check, so it must be
 * set before either path runs.
 */
package com.jalrarix.sdecoration.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.store.SharedPreferencesUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.KeyItemArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeywordSearchDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String SP_NAME_SERACH_HISTORY_CARPOOL = "serach_history_carpool";
    public static final String SP_NAME_SERACH_HISTORY_HK = "serach_history_hk";
    public static final String SP_NAME_SERACH_HISTORY_PC = "serach_history_pc";
    public static final String SP_NAME_SERACH_HISTORY_PETS = "serach_history_pets";
    public static final String SP_NAME_SERACH_HISTORY_TEACHER = "serach_history_teacher";
    public static final String SP_NAME_SERACH_HISTORY_SECOND = "serach_history_second";
    public static final String SP_NAME_SEARCH_HISTORY_SHOPLIST = "search_history_shoplist";
    public static final String SP_NAME_SEARCH_HISTORY_DISCOUNTLIST = "search_history_discountlist";


    Context context;
    String keyword;
    private SharedPreferencesUtil preferencesUtil;
    TextView bt_confirm;
    ImageView back;
    EditText ed_keyword;
    TextView clear_history;
    private ImageView mDeleteAll_iv;
    ArrayAdapter<String> popadAdapter;
    ListView pop_listview;
    public static String KEYWORD = "Keyword";
    int around_type;
    private OnKeywordSearchDialogDismissListener dialogDismissListener;
    private SharedPreferences sp;

    public interface OnKeywordSearchDialogDismissListener {
        public void onKeywordSerachDialogDissmiss(String keyword);
    }

    /**
     * Returns this so the call can be chained onto the constructor before show.
     */
    public KeywordSearchDialog setOnKeywordSearchDialogDismissListener(
            OnKeywordSearchDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
        return this;
    }

    /**
     * around_type selects both the history bucket and the hint, so it must lie between 1 and the
     * length of hints (8). A non-empty keyword prefills the input.
     */
    public KeywordSearchDialog(Context context, int theme, String keyword, int around_type) {
        super(context, theme);
        this.context =context;
        this.keyword = keyword;
        this.around_type = around_type;
        preferencesUtil = new SharedPreferencesUtil(context);
        sp = preferencesUtil.getSharedPreferences();
    }

    public KeywordSearchDialog(Context context, String keyword, int around_type) {
        super(context, R.style.keyword_search_dialog);
        this.context = context;
        this.keyword = keyword;
        this.around_type = around_type;
        preferencesUtil = new SharedPreferencesUtil(context);
        sp = preferencesUtil.getSharedPreferences();
    }

    private String hint;
    /**
     * Indexed by around_type - 1, so around_type 1 shows the first hint and 8 the last.
     */
    private String[] hints = new String[]{"请输入二手物品关键字", "请输入起点或终点关键字", "请输入家政关键字",
            "请输入宠物关键字", "请输入家教关键字", "请输入亲子关键字", "请输入商户名关键字", "请输入优惠商户关键字"};

    @Override
    public void show() {
        Window window = this.getWindow();
        // Requesting a visible soft input state opens the keyboard together with the dialog.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setWindowAnimations(R.style.type_choose_dialog_anim);
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.keyword_search_layout);
        back = (ImageView) findViewById(R.id.back);
        bt_confirm = (TextView) findViewById(R.id.search);
        ed_keyword = (EditText) findViewById(R.id.ed_keyword_search);
        ed_keyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the clear icon only when characters are inserted; the icon is hidden again
                // only in the delete_all branch of onClick.
                if (count > 0) {
                    mDeleteAll_iv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This is assigned before any text is set or typed, so the watcher above never runs while
        // mDeleteAll_iv is still null.
        mDeleteAll_iv = (ImageView) findViewById(R.id.delete_all);
        mDeleteAll_iv.setOnClickListener(this);

        clear_history = (TextView) findViewById(R.id.clear_serach_history);
        clear_history.setOnClickListener(this);
        back.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        pop_listview = (ListView) findViewById(R.id.listview);
        // Without stored history the list gets no adapter and popadAdapter stays null, which the
        // clear-history branch checks for.
        if (getData() != null) {
            // The array is copied into an ArrayList because ArrayAdapter.clear needs a growable
            // list; the fixed-size list from Arrays.asList would throw on clear.
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(getData()));
            popadAdapter = new ArrayAdapter<String>(context,
                    R.layout.item_list_service_question,
                    R.id.tv_question_title, list);
            pop_listview.setAdapter(popadAdapter);
        }

        pop_listview.setOnItemClickListener(this);
        ed_keyword.setHint(hints[around_type - 1]);

        if (!TextUtils.isEmpty(keyword)) {
            ed_keyword.setText(keyword);
            ed_keyword.setSelection(keyword.length());
        }
    }

    /**
     * The history the application keeps for this around_type, newest first; null when empty.
     */
    private String[] getData() {
        // A failure while reading the history is logged and treated as having no history.
        List<KeyItemArray> histroys = null;
        try {
            histroys = ((DecorationApplication) context.getApplicationContext())
                    .getKeySearchHistory(String.valueOf(around_type));
        } catch (Exception e) {
            CorePreferences.ERROR(e);
        }
        if (histroys == null || histroys.isEmpty()) {
            return null;
        }
        String[] keywords = new String[histroys.size()];
        // Reverses the stored order: a history of [a, b, c] yields [c, b, a], so index 0 is the
        // last stored entry.
        for (int i = 0; i < keywords.length; i++) {
            keywords[i] = histroys.get(keywords.length - 1 - i).getKey();
        }
        return keywords;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        dismiss();
        // The history is read again here in the same reversed order used to build the adapter rows
        // in onCreate, so position maps to the tapped keyword.
        String keyword = getData()[position];
        dialogDismissListener.onKeywordSerachDialogDissmiss(keyword);

    }

    @Override
    public void onClick(View view) {
        String keyword;
        switch (view.getId()) {
            case R.id.back:
                dismiss();
                break;
            case R.id.search:
                keyword = ed_keyword.getText().toString().trim();
                // Because of trim, input made only of spaces counts as empty.
                if (keyword == null || "".equals(keyword)) {
                    ActivityUtil.showToast(context, "请输入搜索关键字");
                } else {
                    // The keyword is saved before the listener is called, so any history read
                    // inside the listener already includes it.
                    dismiss();
                    saveSerachKeyword(keyword);
                    dialogDismissListener.onKeywordSerachDialogDissmiss(keyword);
                }
                break;
            case R.id.delete_all:
                ed_keyword.setText("");
                ed_keyword.setHint(hints[around_type - 1]);
                mDeleteAll_iv.setVisibility(View.GONE);
                break;
            // Clears the stored history for this category, then empties the visible list if one
            // was built.
            case R.id.clear_serach_history:
                ((DecorationApplication) context.getApplicationContext())
                        .cleanKeySearchHistroy(String.valueOf(around_type));
                if (popadAdapter != null)
                    popadAdapter.clear();
                break;

            default:
                break;
        }
    }

    /**
     * Adds the keyword to the application's history, which moves a repeated keyword to the
     * newest place and keeps at most 10.
     */
    private void saveSerachKeyword(String keyword) {
        // Wraps the keyword in a KeyItemArray, the element type the application's history holds,
        // and stores it under around_type.
        KeyItemArray histroy = new KeyItemArray();
        histroy.setKey(keyword);
        ((DecorationApplication) context.getApplicationContext()).addKeySearchHistroy(histroy,
                String.valueOf(around_type));
    }


}
