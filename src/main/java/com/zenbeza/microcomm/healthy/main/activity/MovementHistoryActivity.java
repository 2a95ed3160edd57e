/*
 * Lists the user's past workouts in an expandable list, loaded page by page from DbManager on an
 * IO thread and delivered on the main thread. onResume resets to page 1 and replaces the list,
 * while the footer link increments the page and appends to it. page, pagesize and isMore are
 * shared state for the load path, so isMore must be set before each getMoreData call. Tapping a
 * child row opens MovementTrackActivity with that MovementInfo.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.HistroyMovementInfo;
import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.main.adapter.ExpandListViewAdapter;
import com.zenbeza.microcomm.healthy.net.CatchExceptionUtil;
import com.zenbeza.microcomm.healthy.util.DbManager;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.view.LoadingDialogUtil;
import com.zenbeza.microcomm.healthy.view.TitleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动历史记录界面
 * 
 */
public class MovementHistoryActivity extends BaseActivity {
	private String TAG = this.getClass().toString();
	private TitleView titleView;
	private ExpandableListView mExpandableListView;
	private ExpandListViewAdapter adapter;
	private MovementInfo details;
	private Dialog mLoadingDialog;
	private HistroyMovementInfo historyRecord;
	private TextView friendFootText;
	private List<MovementInfo> positions;
	private List<HistroyMovementInfo> histroyMovementInfos = new ArrayList<HistroyMovementInfo>();
	/**
	 * page is 1-based; isMore tells updateListData whether to append (true) or replace (false).
	 */
	private int page = 1;
	private int pagesize = 10;
	private boolean isMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lug.i(TAG, "-----------------------onCreate--------------------------");
		setContentView(R.layout.activity_movement_history);
		initView();
		// Must follow initView, which assigns mExpandableListView for addFooterView.
		initFooterView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 先加载10条数据
		page = 1;
		isMore = false;
		getMoreData(page, pagesize);

	}

	/**
	 * 初始化底部
	 */
	private void initFooterView() {
		try {
			View footview = LayoutInflater.from(mContext).inflate(R.layout.friend_list_footview, null);
			friendFootText = (TextView) footview.findViewById(R.id.friend_footview_tv);
			friendFootText.setText(getResources().getString(R.string.click_more));
			// Added as a non-selectable footer; each tap hides it until the next page shows
			// whether more rows exist.
			mExpandableListView.addFooterView(footview, null, false);
			friendFootText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					friendFootText.setVisibility(View.GONE);
					page++;
					isMore = true;
					getMoreData(page, pagesize);
				}
			});
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			CatchExceptionUtil.uploadCatchException("initFooterView", TAG, e, null);
		}
	}

	private void initView() {
		try {
			titleView = (TitleView) findViewById(R.id.titleview);
			titleView.setTitle(getString(R.string.movement_history_title));
			mExpandableListView = (ExpandableListView) findViewById(R.id.movement_history_record);
			adapter = new ExpandListViewAdapter(mContext, histroyMovementInfos);
			mExpandableListView.setAdapter(adapter);
			mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
					historyRecord = (HistroyMovementInfo) adapter.getGroup(groupPosition);
					details = (MovementInfo) adapter.getChild(groupPosition, childPosition);
					if (mLoadingDialog == null) {
						mLoadingDialog = LoadingDialogUtil.createLoadingDialog(MovementHistoryActivity.this,
								getString(R.string.loading), false);
					}
					mLoadingDialog.show();

					Intent intent = new Intent(MovementHistoryActivity.this, MovementTrackActivity.class);
					// Only the child MovementInfo is passed on, under the movementInfo key.
					intent.putExtra("movementInfo", details);
					startActivity(intent);
					mLoadingDialog.dismiss();
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			CatchExceptionUtil.uploadCatchException("initView", TAG, e, null);
		}
	}

	private List<HistroyMovementInfo> getMoreHistroyData(int page, int pagesize) {
		// Queries one page for the current user id; it runs on the IO scheduler via getMoreData.
		return DbManager.get().getHistroyMovementInfoByGroup(page, pagesize, HwApiUtil.getUserId());
	}

	/**
	 * 更新列表数据
	 */
	private void updateListData(List<HistroyMovementInfo> list) {
		// A page of exactly pagesize rows keeps the footer, fewer hides it; e.g. 10 rows show it,
		// 7 hide it. An empty page hides it and leaves the adapter unchanged, even on a reload.
		if (list.size() > 0) {
			if (isMore) {
				adapter.addList(list);
			} else {
				adapter.setList(list);
			}
			adapter.notifyDataSetChanged();
			friendFootText.setVisibility(list.size() == pagesize ? View.VISIBLE : View.GONE);
		} else {
			friendFootText.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取分页数据
	 */
	private void getMoreData(final int page, final int pagesize) {
		// Emits one list and never calls onComplete; an exception from the query reaches onError,
		// which only logs it.
		Observable.create(new ObservableOnSubscribe<List<HistroyMovementInfo>>() {
			@Override
			public void subscribe(ObservableEmitter<List<HistroyMovementInfo>> e) throws Exception {
				e.onNext(getMoreHistroyData(page, pagesize));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<HistroyMovementInfo>>() {
					@Override
					public void onSubscribe(Disposable d) {
						Log.i(TAG, "onSubscribe");
					}

					@Override
					public void onNext(List<HistroyMovementInfo> infos) {
						updateListData(infos);
					}

					@Override
					public void onError(Throwable e) {
						Log.i(TAG, "onError" + e.toString());
					}

					@Override
					public void onComplete() {
						Log.i(TAG, "onComplete");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
