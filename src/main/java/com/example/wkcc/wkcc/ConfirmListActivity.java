/*
 * Shows the user's history entries (name, play date, check date, ticket count) as an expandable
 * list grouped by check day, with pull-to-refresh paging. initData attaches the adapter to the
 * empty listAll2 and requests page 0. A pull-down reloads page 0 and a pull-up asks for
 * currentPager. historylist posts the request and turns the JSON data array into one group per
 * day. It then replaces or appends to listAll2 depending on isRefresh, sorts the groups newest
 * first and expands them all. The adapter reads listAll2 directly, so the list must be fully
 * updated before notifyDataSetChanged is called.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmListActivity extends Activity implements View.OnClickListener {
	private PullToRefreshExpandableListView mPullRefreshListView;
	private MyAdapter adapter;
	private ImageView back;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Next page to request. It is set to page + 1 once the response body parses as a JSON object,
	 * so a failed request leaves it unchanged. Example: loading page 0 sets it to 1, and the next
	 * pull-up asks for page 1.
	 */
	private int currentPager = 0;
	/**
	 * Backing list for the adapter, with one element per day group, each holding that day's
	 * entries; created in initData before the first request.
	 */
	List<OrderListAllInfo> listAll2 = null;
	/**
	 * When false, the next successful response replaces listAll2; when true, it appends. The pull
	 * listeners set it just before each request.
	 */
	public boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirmlistactivity);
		// Order matters: views must exist before initListener attaches to the list, and initData
		// runs last because it issues the first request, which uses mProgressDialog.
		initView();
		initListener();
		initData();
	}

	void initView() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void initListener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// A pull-down always restarts from page 0 and replaces the current list.
						isRefresh = false;
						historylist(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						 // A pull-up fetches the next page and appends its groups to the existing
						 // ones.
						 isRefresh = true;
						 historylist(currentPager);
					}
				});
	}

	void initData() {
		listAll2=new ArrayList<OrderListAllInfo>();
		adapter = new MyAdapter();
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		mPullRefreshListView.getRefreshableView().setGroupIndicator(null);
		// This loop runs zero times here because listAll2 is still empty; groups are expanded
		// again after every successful load in historylist.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mPullRefreshListView.getRefreshableView().expandGroup(i);
		}
		// Groups stay expanded; clicks on group headers are swallowed
		mPullRefreshListView.getRefreshableView().setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		// The first load uses page 0 with isRefresh false, so its result replaces the empty list.
		historylist(currentPager);
	}

	/**
	 * Adapts listAll2 to the expandable list: each group is one day with its time string as the
	 * header, and each child is one entry from that day's list. Every method indexes listAll2
	 * directly, so positions are valid only for the list as last notified.
	 */
	class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listAll2.get(groupPosition).mOrderListInfo
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child and group ids are simply their positions.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			OrderListInfo orderListInfo = listAll2.get(groupPosition).mOrderListInfo
					.get(childPosition);

			// Inflate only when no recycled view is passed in; a recycled view is refilled below
			// with the current entry's values.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.child_view, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView play_time = (TextView) convertView
					.findViewById(R.id.play_time);
			TextView yz_time = (TextView) convertView
					.findViewById(R.id.yz_time);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			title.setText(orderListInfo.refName);
			play_time.setText(orderListInfo.playDate);
			yz_time.setText(orderListInfo.checkDate);
			count.setText(orderListInfo.ticketCount + "张");
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listAll2.get(groupPosition).mOrderListInfo.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listAll2.get(groupPosition).time;
		}

		@Override
		public int getGroupCount() {
			return listAll2.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.confirmlistadapter,
						null);
			}
			TextView time = (TextView) convertView.findViewById(R.id.time);
			time.setText(listAll2.get(groupPosition).time);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reduces a yyyy-MM-dd HH:mm:ss timestamp to its yyyy-MM-dd day, so entries checked at
	 * different times on the same day share one group key. If the text does not match, it prints
	 * the stack trace and returns null.
	 */
	public String dateFormat(String time) {
		String date = null;
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dt2 = format1.parse(time);
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			date = format2.format(dt2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Posts a request for one history page, keyed by the stored userId (an empty string if none is
	 * stored), and shows the loading dialog until a callback runs. Whether the result replaces or
	 * appends is decided by isRefresh, not by an argument.
	 */
	public void historylist(int page) {
		showProgressDialog(R.layout.loading);
		HttpRequestUtil httppost = new HttpRequestUtil(this);
		httppost.post(Urls.HISTORYLIST+"page="+page+"&key="
				+ UtilsAll.getStringData(ConfirmListActivity.this, "userId",
						""), "", new HttpRequestUtil.OnRequestListener() {

			@Override
			public void onSuccess(int statusCode, String value) {
				// Stops the pull indicator first, so it clears even when parsing below throws.
				mPullRefreshListView.onRefreshComplete();
				try {
					JSONObject jsonobject = new JSONObject(value);
					Map<String, List<OrderListInfo>> map = new HashMap<String, List<OrderListInfo>>();
					List<OrderListInfo> mlist = new ArrayList<OrderListInfo>();
					currentPager = page + 1;
					// Every field is read with getString, so a single element missing any field
					// throws JSONException. That abandons the whole page and leaves listAll2
					// unchanged.
					for (int i = 0; i < jsonobject.getJSONArray("data")
							.length(); i++) {
						JSONObject mJSONObject = jsonobject
								.getJSONArray("data").getJSONObject(i);
						OrderListInfo mOrderListInfo = new OrderListInfo();
						mOrderListInfo.bizUserId = mJSONObject
								.getString("bizUserId");
						mOrderListInfo.checkDate = mJSONObject
								.getString("checkDate");
						mOrderListInfo.checkIp = mJSONObject
								.getString("checkIp");
						mOrderListInfo.id = mJSONObject.getString("id");
						mOrderListInfo.optionInt = mJSONObject
								.getString("optionInt");
						mOrderListInfo.optionVarchar = mJSONObject
								.getString("optionVarchar");
						mOrderListInfo.orderId = mJSONObject
								.getString("orderId");
						mOrderListInfo.playDate = mJSONObject
								.getString("playDate");
						mOrderListInfo.refName = mJSONObject
								.getString("refName");
						mOrderListInfo.ticketCount = mJSONObject
								.getString("ticketCount");
						mlist.add(mOrderListInfo);
						// Group entries by the day they were checked
						String key = dateFormat(mOrderListInfo.checkDate);
						if (map.containsKey(key)) {
							List<OrderListInfo> orderListInfos = map.get(key);
							orderListInfos.add(mOrderListInfo);
							map.put(key, orderListInfos);
						} else {
							List<OrderListInfo> orderListInfos = new ArrayList<OrderListInfo>();
							orderListInfos.add(mOrderListInfo);
							map.put(key, orderListInfos);
						}
					}
					// HashMap iteration order is not defined, so the groups come out in no
					// particular order here; the sort below sets the final order.
					List<OrderListAllInfo> listAll = new ArrayList<OrderListAllInfo>();
					Iterator<Map.Entry<String, List<OrderListInfo>>> iter = map
							.entrySet().iterator();
					while (iter.hasNext()) {
						OrderListAllInfo mOrderListAllInfo = new OrderListAllInfo();
						Map.Entry<String, List<OrderListInfo>> entry = iter.next();
						mOrderListAllInfo.time = entry.getKey();
						mOrderListAllInfo.mOrderListInfo = entry.getValue();
						listAll.add(mOrderListAllInfo);
					}
					// Entries are merged by day only within one response, so appended groups are
					// not joined with existing groups that have the same key.
					if(!isRefresh){
						listAll2.clear();
					}
					listAll2.addAll(listAll);
					// Newest day first
					Collections.sort(listAll2, new Comparator<OrderListAllInfo>(){

						@Override
						public int compare(OrderListAllInfo lhs,
								OrderListAllInfo rhs) {
							Date date1 = stringTodata(lhs.time);
							Date date2 = stringTodata(rhs.time);
							if(date1.before(date2)){
								return 1;
							}
							else{
								return date1.equals(date2) ? 0 : -1;
							}
						}
						
					});
					// After notifying, every group is expanded again, so newly added groups also
					// show their entries.
					dissmissProgressDialog();
					adapter.notifyDataSetChanged();
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						mPullRefreshListView.getRefreshableView()
								.expandGroup(i);
					}
				} catch (JSONException e) {
					// On malformed JSON the list keeps its previous contents and only the dialog
					// is closed.
					e.printStackTrace();
					dissmissProgressDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, String msg, Throwable throwable) {
				// On network failure the list and currentPager stay as they were; the user gets a
				// toast and can pull again.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ConfirmListActivity.this, "网络出错，请稍后再试",
						Toast.LENGTH_SHORT).show();
				dissmissProgressDialog();
			}
		});
	}

	/**
	 * 将一个时间String转换成时间date
	 * 
	 * @param strDate
	 *            时间字符串
	 * @return 时间date
	 */
	public Date stringTodata(String strDate) {
		// The ParsePosition overload of parse returns null instead of throwing when the text
		// cannot be parsed.
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yy-MM-dd");
		Date date = mSimpleDateFormat.parse(strDate, position);
		return date;
	}

	/** 刚刚开始请求数据的等待对话框 */
	protected void showProgressDialog(int layoutid) {
		// The isShowing check lets overlapping requests share one dialog instead of showing it
		// twice.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
			// The content view is set after show, so the custom layout replaces the one the
			// progress dialog installs when it is first shown.
			mProgressDialog.setContentView(layoutid);
		}
	}

	protected void dissmissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
