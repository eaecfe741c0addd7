package com.jalrarix.sdecoration.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.Category;

import java.util.List;

/**
 *
 * 统一封装下所有寻找中的Listener，主要包含Grade的变更反馈，Export的变更反馈等
 *
 */
public abstract class SearchFinishListener {

	/**
	 * GridView列表第二个有ExpandList的 Grade的反馈
	 * @param v Button
	 * @param grade1 Button
	 * @param list_grade grage list
	 * @param grade grage id
     */
	public void OnGradeChosed(View v, TextView grade1,List<Category> list_grade,int grade) {
		// The tags on v hold the selection state: first-level index and id, then second-level
		// index and id.
		v.setTag(R.id.tag_first_index, grade);
		// The id is stored as an Integer; a non-numeric id throws NumberFormatException.
		v.setTag(R.id.tag_first, Integer.parseInt(list_grade.get(grade).getId()));
		grade1.setText(list_grade.get(grade).getName());
		grade1.setTextColor(-93637);
		// 重置所有二级分类参数
		v.setTag(R.id.tag_second_index, -1);
		v.setTag(R.id.tag_second, -1);

	}

	/**
	 * 有ExpandList的Export变更反馈
	 *
	 * @param v click_export
	 * @param grade1 selcet_export
	 * @param arrow arrow_export
	 * @param list_grade grage list
	 * @param g fist grage id
	 * @param expand second class id
     */
	public void OnExpandChosedFinished(View v, TextView grade1,ImageView arrow,List<Category> list_grade,int g,int expand) {
		v.setTag(R.id.tag_second_index, expand);
		// expand indexes the sub-list of category g; an out-of-range index throws
		// IndexOutOfBoundsException.
		v.setTag(R.id.tag_second, Integer.parseInt(list_grade.get(g).getList().get(expand).getId()));
		// Sub-item 0 shows the parent category's name instead of its own.
		if(expand!=0){
			grade1.setText(list_grade.get(g).getList().get(expand).getName());
		}else if(expand == 0){
			grade1.setText(list_grade.get(g).getName());
		}
	}

	/**
	 * 一级分类选择完成的反馈
	 *
	 * @param v click_export
	 * @param grade1 selcet_export
	 * @param arrow arrow_export
	 * @param list_grade grage list
	 * @param g fist grage id
	 */
	public void onGradeChosedFinished(View v, TextView grade1,ImageView arrow,List<Category> list_grade,int g) {
		v.setTag(R.id.tag_first_index, g);
		// Unlike OnGradeChosed, this stores the id as a String, so readers of tag_first must
		// accept both types.
		v.setTag(R.id.tag_first, list_grade.get(g).getId());
		v.setTag(R.id.tag_second_index, -1);
		v.setTag(R.id.tag_second, -1);
		grade1.setText(list_grade.get(g).getName());
	}
}
