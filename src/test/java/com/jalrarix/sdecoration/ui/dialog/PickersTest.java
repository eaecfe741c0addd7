/*
 * Tests the search dialog and the pickers, each against Host, an activity that implements every
 * listener and records what each callback receives in its fields. Each test builds a dialog on
 * host, clicks or keys through it, and then asserts on those fields and on whether the dialog is
 * still showing. Search keeps a ten-entry history with repeats moved to the front, and it refuses
 * a blank keyword. The pop grid, the single-row select, and the multiple select in both modes are
 * covered, as is Back restoring the earlier choice and a checkbox bar guarded by a condition.
 */
package com.jalrarix.sdecoration.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.Category;
import com.jalrarix.sdecoration.ui.view.ConditionCheckBox;
import com.jalrarix.sdecoration.ui.view.TopChecboxbar;

/** The search dialog's history and the pickers, each on a screen that listens to it. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/** A screen with a focused field, a checkbox bar, and the listeners the pickers report to. */
	public static class Host extends Activity implements KeywordSearchDialog.OnKeywordSearchDialogDismissListener,
			PopSelectTypeDialog.PopSelectTypeListener, SelectTypeDialog.SelectTypeListener,
			MultipleSelectTypeDialog.MultipleSelectTypeListener {
		EditText field;
		TopChecboxbar bar;
		/**
		 * chosen is written by the keyword callback and by both selection callbacks, so a test
		 * reads it only after its own dialog has reported.
		 */
		String chosen;
		/**
		 * -1 means no grid position has been reported; the cancel case relies on it staying -1.
		 */
		int popped = -1;
		boolean popClosed;
		View from;
		/**
		 * from and index record the view and row that a picker reported; index stays -1 until
		 * SelectTypeDialog calls back.
		 */
		int index = -1;
		/**
		 * The choice MultipleSelectTypeDialog hands back when it is dismissed; it is null until
		 * that callback runs.
		 */
		SparseBooleanArray map;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			bar = new TopChecboxbar(this);
			field = new EditText(this);
			layout.addView(bar);
			layout.addView(field);
			setContentView(layout);
			// The field starts out focused; selectTypeShowsWhenNoViewHasFocus clears this focus to
			// cover the opposite case.
			field.requestFocus();
		}

		public void onKeywordSerachDialogDissmiss(String keyword) {
			chosen = keyword;
		}

		public void onPopItemListener(int position) {
			popped = position;
		}

		public void dismissListener() {
			popClosed = true;
		}

		public void onItemClick(View v, int selectIndex) {
			from = v;
			index = selectIndex;
		}

		public void onMultipleSelectItemsIds(View view, String ids, String names, SparseBooleanArray chooseMap) {
			from = view;
			// names is trimmed so that only the spaces between names remain, as in the expected
			// 3,7|水电  油漆.
			chosen = ids + "|" + names.trim();
		}

		public void onSingleSelectItemsId(View view, String id, String name, SparseBooleanArray chooseMap) {
			from = view;
			chosen = id + "|" + name;
		}

		public void onMultipleSelectDismiss(View view, SparseBooleanArray chooseMap) {
			from = view;
			map = chooseMap;
		}
	}

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a fresh host.
	 * setup() runs the activity through creation to resume, so its views exist.
	 */
	private final Host host = Robolectric.buildActivity(Host.class).setup().get();

	/**
	 * Builds three categories from JSON through ReflectUtil.copy. Their ids are 3 + 2*i, giving 3,
	 * 5 and 7, so an id tells which row was picked: row 1 gives 5.
	 */
	private static List<Category> categories() throws Exception {
		List<Category> list = new ArrayList<Category>();
		String[] names = { "水电", "泥木", "油漆" };
		for (int i = 0; i < names.length; i++) {
			list.add(ReflectUtil.copy(Category.class, new JSONObject("{\"id\":\"" + (3 + 2 * i) + "\",\"name\":\"" + names[i] + "\"}")));
		}
		return list;
	}

	private KeywordSearchDialog openSearch() {
		// Opens a new search dialog each time, with host as its listener, so every history check
		// goes through a freshly built dialog.
		KeywordSearchDialog dialog = new KeywordSearchDialog(host, "", 7).setOnKeywordSearchDialogDismissListener(host);
		dialog.show();
		return dialog;
	}

	/**
	 * One full search: it types the keyword, taps search, and requires the dialog to close and
	 * report the keyword. Each call therefore also adds an entry to the history.
	 */
	private void search(String keyword) {
		KeywordSearchDialog dialog = openSearch();
		((EditText) dialog.findViewById(R.id.ed_keyword_search)).setText(keyword);
		dialog.findViewById(R.id.search).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(keyword, host.chosen);
	}

	@Test
	public void searchHistoryKeepsTheTenNewestOnceEachAndClears() {
		// A keyword of only spaces is refused with a toast, and the dialog stays open, so the
		// keyword never reaches the history.
		KeywordSearchDialog empty = openSearch();
		((EditText) empty.findViewById(R.id.ed_keyword_search)).setText("  ");
		empty.findViewById(R.id.search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isShowing());
		empty.dismiss();

		// k1 to k11 overflow the ten-entry list, dropping k1, and then k5 is searched again. The
		// expected order is k5, k11, k10 and so on down to k2 at position 9, so a repeat is moved
		// to the top and never listed twice.
		for (int i = 1; i <= 11; i++) {
			search("k" + i);
		}
		search("k5");
		ListView rows = (ListView) openSearch().findViewById(R.id.listview);
		assertEquals(10, rows.getCount());
		assertEquals("k5", rows.getItemAtPosition(0));
		assertEquals("k11", rows.getItemAtPosition(1));
		assertEquals("k2", rows.getItemAtPosition(9));
		// Tapping a history row reports that row's keyword, just as a search does: row 1 gives
		// k11.
		shadowOf(rows).performItemClick(1);
		assertEquals("k11", host.chosen);

		// Clearing is checked on a newly opened dialog, so the cleared history must still be empty
		// after the dialog that cleared it is gone.
		openSearch().findViewById(R.id.clear_serach_history).performClick();
		assertEquals(0, ((ListView) openSearch().findViewById(R.id.listview)).getCount());
	}

	@Test
	public void popSelectTypeReportsTheTappedCellAndCancelNone() {
		// Three grid cells, each with an off image and an on image stored under the dialog's two
		// image keys.
		List<Map<String, Integer>> types = new ArrayList<Map<String, Integer>>();
		for (int i = 0; i < 3; i++) {
			Map<String, Integer> type = new HashMap<String, Integer>();
			type.put(PopSelectTypeDialog.POP_TYPE_IMAGE, R.drawable.checkbox_off);
			type.put(PopSelectTypeDialog.POP_TYPE_IMAGE_PRESS, R.drawable.check_box_on);
			types.add(type);
		}
		PopSelectTypeDialog cancelled = new PopSelectTypeDialog(host, types);
		cancelled.show();
		// A second of main-looper time after each show and click lets the dialog's delayed work
		// run before views are looked up or results are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		cancelled.findViewById(R.id.pop_type_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(host.popClosed);
		// Cancel calls dismissListener but reports no position, so popped keeps its -1.
		assertEquals(-1, host.popped);

		PopSelectTypeDialog dialog = new PopSelectTypeDialog(host, types);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView grid = (GridView) dialog.findViewById(R.id.pop_type_grid);
		// The click goes to the image inside the grid cell at index 1; the host then gets position
		// 1, and the dialog closes.
		grid.getChildAt(1).findViewById(R.id.item_pop_more_grid_iv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, host.popped);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void selectTypeReportsTheFieldAndTheRow() throws Exception {
		SelectTypeDialog dialog = new SelectTypeDialog(host, categories(), host.field);
		dialog.show();
		// Row 2 is reported together with the field the dialog was built for.
		shadowOf((ListView) dialog.findViewById(R.id.listview)).performItemClick(2);
		assertSame(host.field, host.from);
		assertEquals(2, host.index);
		assertFalse(dialog.isShowing());
	}

	/** The host's input method once a field of the app has been typed in. */
	@Implements(InputMethodManager.class)
	public static class TypedInput extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			// Always reports an active input method, so the dialog is shown while an input method
			// is in use and no view holds focus.
			return true;
		}
	}

	@Test
	@Config(shadows = TypedInput.class)
	public void selectTypeShowsWhenNoViewHasFocus() throws Exception {
		// With focus cleared no view is focused, and show must still leave the dialog showing.
		host.field.clearFocus();
		SelectTypeDialog dialog = new SelectTypeDialog(host, categories(), host.field);
		dialog.show();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void multipleSelectReturnsTheCheckedIdsAndRefusesNone() throws Exception {
		// null means there is no earlier choice and true selects multiple mode. The last argument
		// is the word that appears in the refusal toast.
		MultipleSelectTypeDialog dialog = new MultipleSelectTypeDialog(host, categories(), null, host.field, true, "类别");
		dialog.show();
		// Confirming with nothing checked is refused with a toast, and the dialog stays open.
		dialog.findViewById(R.id.right_button).performClick();
		assertEquals("您还没有选择类别哦", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		ListView rows = (ListView) dialog.findViewById(R.id.listview);
		// Clicks toggle rows: 0 and 2 go on, and 1 goes on then off. That leaves rows 0 and 2, ids
		// 3 and 7, which are reported in that order.
		for (int row : new int[] { 0, 2, 1, 1 }) {
			shadowOf(rows).performItemClick(row);
		}
		dialog.findViewById(R.id.right_button).performClick();
		assertEquals("3,7|水电  油漆", host.chosen);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void singleSelectReturnsOneAndBackRestoresTheEarlierChoice() throws Exception {
		// In single mode one row click reports at once and closes the dialog: row 1 is id 5.
		MultipleSelectTypeDialog single = new MultipleSelectTypeDialog(host, categories(), null, host.field, false, "类别");
		single.show();
		shadowOf((ListView) single.findViewById(R.id.listview)).performItemClick(1);
		assertEquals("5|泥木", host.chosen);
		assertFalse(single.isShowing());

		SparseBooleanArray earlier = new SparseBooleanArray();
		earlier.put(0, true);
		// The dialog starts with row 0 checked. Row 2 is then checked, but Back discards that and
		// hands back a map holding only row 0.
		MultipleSelectTypeDialog multiple = new MultipleSelectTypeDialog(host, categories(), earlier, host.field, true, "类别");
		multiple.show();
		shadowOf((ListView) multiple.findViewById(R.id.listview)).performItemClick(2);
		multiple.findViewById(R.id.back).performClick();
		assertEquals(1, host.map.size());
		assertTrue(host.map.get(0));
		assertFalse(multiple.isShowing());
	}

	@Test
	public void backKeyAndBackButtonRestoreTheEarlierChoiceForTheField() throws Exception {
		// The earlier choice is an empty map. After row 2 is checked, the Back key closes the
		// dialog and hands back the empty map, with the field as the view.
		MultipleSelectTypeDialog dialog = new MultipleSelectTypeDialog(host, categories(), new SparseBooleanArray(), host.field, true, "类别");
		dialog.show();
		shadowOf((ListView) dialog.findViewById(R.id.listview)).performItemClick(2);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertEquals(0, host.map.size());
		assertSame(host.field, host.from);
		// from is cleared so that the next assert proves the back button reports again on the
		// reopened dialog.
		host.from = null;
		dialog.show();
		dialog.findViewById(R.id.back).performClick();
		assertSame(host.field, host.from);
	}

	@Test
	public void checkboxBarChangesOnlyWhenItsConditionAllows() {
		// A one-element array lets the anonymous listener read a value that the test changes
		// between clicks.
		final boolean[] allow = { false };
		host.bar.setConditionListener(new ConditionCheckBox.ConditionListener() {
			public boolean canChange(boolean checked) {
				return allow[0];
			}
		});
		ConditionCheckBox box = host.bar.getCheckBox();
		// A click is ignored while canChange returns false, and it toggles the box once canChange
		// returns true.
		box.performClick();
		assertFalse(host.bar.isChecked());
		allow[0] = true;
		box.performClick();
		assertTrue(host.bar.isChecked());
		allow[0] = false;
		// setChecked does not go through the condition: it unchecks the box even while allow is
		// false.
		host.bar.setChecked(false);
		assertFalse(host.bar.isChecked());
	}
}
