/*
 * Shows and edits the list of problem points for a secondary work-order item that is not
 * qualified. Problems reach the adapter through setData, updateByList or the inner loading task.
 * Clicking the add view or a row opens WorkOrderAddProblemActivity, and the problem it returns is
 * written back at the remembered row. A long click deletes a row after the user confirms. Every
 * change except setData also notifies the registered SetEditActivityProblems listener, if there is
 * one, with the new list, or with null after clearData.
 */
package com.jalrarix.sdecoration.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.WorkOrderCheckProblemInfo;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemDetailInfo;
import com.jalrarix.sdecoration.task.HasHeadListWithoutListviewAsyncTask;
import com.jalrarix.sdecoration.ui.adapter.WorkOrderSecondaryItemEditUnQualifiedAdapter;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.workorder.WorkOrderAddProblemActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

//二级项目信息 非合格 中 编辑  Fragment
public class WorkOrderSecondaryItemEditUnQualifiedFragment
		extends
			Fragment {
	/* 问题点 */
	public static final String INTENT_PROBLEMS = "problems";
	/**
	 * Request code for the problem editor; onActivityResult acts only on a result that carries
	 * this code together with RESULT_OK.
	 */
	public static final int INTENT_REQUEST_ADD_PROBLEMS = 100;
	private ListView listView;
	private WorkOrderSecondaryItemEditUnQualifiedAdapter adapter;
	/**
	 * Must be set through setData before the loading task runs, because that task reads the
	 * work-order id and the secondary item id from it.
	 */
	private WorkOrderSecondaryItemDetailInfo result;/*
													 * fragment 中需要使用附带的 id
													 */
	private List<WorkOrderCheckProblemInfo> problemInfos;
	/**
	 * Optional; every notification checks it for null first, so the fragment also works without a
	 * host listener.
	 */
	private SetEditActivityProblems setEditActivityProblemsListener;
	private DecorationApplication app;
	private TextView addProblem;

	/**
	 * Row being edited, shared by intentToAddProblemActivityForResult and onActivityResult; -1
	 * marks a new problem started from the add view.
	 */
	private int position = -1;// 记录点击第几个

	/**
	 * Callback the host implements to receive the current problem list after an edit, deletion,
	 * load, update or clear.
	 */
	public interface SetEditActivityProblems {

		public void onSetEditActivityProblems(
				List<WorkOrderCheckProblemInfo> problems);
	}

	/**
	 * Must run after onViewCreated, because the adapter is created in initListView; a null problem
	 * list leaves the adapter untouched, and no listener is notified on this path.
	 */
	public void setData(WorkOrderSecondaryItemDetailInfo result) {
		this.result = result;
		problemInfos = result.getProblems();
		if (problemInfos != null)
			adapter.addAllProblems(problemInfos);
	}

	public List<WorkOrderCheckProblemInfo> getAllProblems() {
		return adapter.getList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unqualified, null);
		addProblem = (TextView) view.findViewById(R.id.add_problem);
		listView = (ListView) view.findViewById(R.id.lv);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The application object supplies the API client and the logged-in user that
		// GetProblemsListTask uses.
		app = (DecorationApplication) getActivity().getApplication();

		addProblem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position -1 with no problem opens the editor empty, for adding a new entry.
				intentToAddProblemActivityForResult(-1,null);
			}
		});

		initListView();

	}

	private void intentToAddProblemActivityForResult(int position,WorkOrderCheckProblemInfo problemInfo) {
		Intent intent = new Intent(getActivity(),WorkOrderAddProblemActivity.class);
		intent.putExtra("problem",problemInfo);
		startActivityForResult(intent,INTENT_REQUEST_ADD_PROBLEMS);
		// Stored here because the result arrives later in onActivityResult, which otherwise cannot
		// tell which row was opened.
		this.position = position;
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if (requestCode == INTENT_REQUEST_ADD_PROBLEMS
				&& resultCode == Activity.RESULT_OK) {
			if(data!=null){
				WorkOrderCheckProblemInfo problemInfo = (WorkOrderCheckProblemInfo) data.getSerializableExtra("problem");
				// The returned problem goes to the stored position, so an add passes -1 and an
				// edit of row 3 passes 3; the listener then receives the adapter's whole list.
				adapter.changeItem(problemInfo,position);
				if (setEditActivityProblemsListener != null)
					setEditActivityProblemsListener.onSetEditActivityProblems(adapter.getList());
			}
		}
		
	}

	private void initListView() {
		adapter = new WorkOrderSecondaryItemEditUnQualifiedAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view,final int position,long id) {
				// The row index is captured as final so that the confirm handler, which runs
				// later, deletes the row that was long-pressed.
				CustomDialogUtil.showCustomerDialog(getActivity(),R.string.text_delete,R.string.text_confirm_delete_problem,R.string.text_apply_submit,R.string.text_apply_cancel,new ConfirmDialogListener() {

					//确认点击事件
					public void onPositive(DialogInterface dialog) {
						adapter.deleteItem(position);
						if (setEditActivityProblemsListener != null)
							setEditActivityProblemsListener.onSetEditActivityProblems(adapter.getList());
					}

					//取消点击事件
					public void onNegative(DialogInterface dialog) {
					}
				});
				// Returning true consumes the long click, so no ordinary click follows the dialog.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the row's current problem so the editor opens filled in, and the row
				// index so the result replaces that row.
				intentToAddProblemActivityForResult(position,adapter.getList().get(position));
			}
		});
	}

	/**
	 * Loads the problem list from the server in the background, then adds it to the adapter and
	 * passes it to the listener.
	 */
	class GetProblemsListTask
			extends
				HasHeadListWithoutListviewAsyncTask<WorkOrderCheckProblemInfo> {

		@SuppressWarnings("unused")
		public GetProblemsListTask() {
			super(getActivity(),R.string.text_loading,new WorkOrderCheckProblemInfo(),new DealListResultListener<WorkOrderCheckProblemInfo>() {
				@Override
				public void dealResult(List<WorkOrderCheckProblemInfo> result) {
					adapter.addAllProblems(result);
					if (setEditActivityProblemsListener != null)
						setEditActivityProblemsListener.onSetEditActivityProblems(result);
				}
			});
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			try {
				// Queries with the logged-in user id plus the work-order and secondary item ids
				// from result; an encoding failure while building the request is printed and
				// yields null instead of being thrown.
				return app.getApi().getProblemsList(app.getLoginUser().getU_id(),WorkOrderSecondaryItemEditUnQualifiedFragment.this.result.getW_id(),WorkOrderSecondaryItemEditUnQualifiedFragment.this.result.getSecondary_item_id());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}

	}
	public void setOnSetEditActivityProblemsListener(
			SetEditActivityProblems setEditActivityProblemsListenr) {
		this.setEditActivityProblemsListener = setEditActivityProblemsListenr;
	}

	/**
	 * Adds the given list to the adapter and hands that same list, not the adapter's full list, to
	 * the listener.
	 */
	public void updateByList(List<WorkOrderCheckProblemInfo> problems) {
		adapter.addAllProblems(problems);
		if (setEditActivityProblemsListener != null)
			setEditActivityProblemsListener.onSetEditActivityProblems(problems);
	}

	/**
	 * After clearing, the listener receives null rather than an empty list, so a host must handle
	 * null.
	 */
	public void clearData() {
		adapter.clearAllProblems();
		if (setEditActivityProblemsListener != null)
			setEditActivityProblemsListener.onSetEditActivityProblems(null);
	}
}
