/*
 * Lists one name and ticket count per row for the date range given in the launching intent's
 * "starttime" and "endtime" extras. onCreate binds the adapter to an empty list and then posts the
 * query. The response callback refills the shared staticInfos list and notifies the adapter, which
 * reads the same list for each row. A non-zero status shows the server's message and does not
 * change the rows.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计列表：起止日期内各组织的票数
 */
public class StatisticsListActivity extends Activity {
	private ImageView back;
	private ListView list;
	/**
	 * Filled by the response callback and read by the adapter. It starts empty, so the list has no
	 * rows until an answer arrives.
	 */
	private List<StaticInfo> staticInfos = new ArrayList<StaticInfo>();
	private StatisticsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statisticslistactivity);
		back = (ImageView) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new StatisticsAdapter();
		list.setAdapter(adapter);
		// A missing extra arrives as null, and string concatenation sends it as the text "null" in
		// the query.
		statistics(getIntent().getStringExtra("starttime"), getIntent().getStringExtra("endtime"));
	}

	public void statistics(String starttime, String endtime) {
		HttpRequestUtil httppost = new HttpRequestUtil(this);
		// All parameters go in the URL query and the body is empty. The key is the saved userId,
		// or empty when none is stored.
		httppost.post(Urls.STATISTICSLIST + "starttime=" + starttime + "&endtime=" + endtime + "&key="
				+ UtilsAll.getStringData(StatisticsListActivity.this, "userId", ""), "",
				new HttpRequestUtil.OnRequestListener() {

			@Override
			public void onSuccess(int statusCode, String value) {
				try {
					JSONObject jsonobject = new JSONObject(value);
					// Any non-zero status stops here and shows the server's msg in a toast.
					if (jsonobject.getInt("status") != 0) {
						Toast.makeText(StatisticsListActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray data = jsonobject.getJSONArray("data");
					// Clearing first means a later answer replaces the earlier rows rather than
					// appending to them.
					staticInfos.clear();
					for (int i = 0; i < data.length(); i++) {
						StaticInfo mStaticInfo = new StaticInfo();
						mStaticInfo.refName = data.getJSONObject(i).getString("refName");
						// The count is kept as the server's text and shown with 张 appended, so no
						// number parsing happens.
						mStaticInfo.ticketCount = data.getJSONObject(i).getString("ticketCount");
						staticInfos.add(mStaticInfo);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String s, Throwable throwable) {
				// Every failure shows the same fixed toast; the status code and the throwable are
				// not used.
				Toast.makeText(StatisticsListActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	class StatisticsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return staticInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return staticInfos.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id because rows carry no identifier of their own.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Recycled rows are reused, and both texts are rewritten on every call so no stale
			// values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(StatisticsListActivity.this).inflate(R.layout.statisticslistadapter, null);
			}
			StaticInfo mStaticInfo = staticInfos.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(mStaticInfo.refName);
			((TextView) convertView.findViewById(R.id.count)).setText(mStaticInfo.ticketCount + "张");
			return convertView;
		}
	}
}
