/*
 * Lets the user pick a start and end date and, once both are set and in order, opens
 * StatisticsListActivity with them as the "starttime" and "endtime" extras. onCreate finds the
 * views, attaches listeners, then calls getMe, which posts to Urls.ME behind a modal progress
 * dialog. Each date row opens a DialogDatePicker whose confirm handler writes a zero-padded
 * yyyy-MM-dd string into the matching TextView. UtilsAll.StringToLong parses that same pattern
 * when the two dates are compared.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.simonvt.datepicker.DialogDatePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends Activity implements OnClickListener {
	private ImageView back;
	private RelativeLayout start,end;
	private TextView tongji,start_time,end_time;
	private ProgressDialog mProgressDialog;
	MyInfo mMyInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statisticsactivity);
		// Order matters: initListener and getMe use the views and the progress dialog that
		// initView looks up and creates.
		initView();
		initListener();
		initData();
	}
	void initView(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		start=(RelativeLayout)findViewById(R.id.start);
		end=(RelativeLayout)findViewById(R.id.end);
		tongji=(TextView)findViewById(R.id.tongji);
		start_time=(TextView)findViewById(R.id.start_time);
		end_time=(TextView)findViewById(R.id.end_time);
		back=(ImageView)findViewById(R.id.back);
	}
	void initListener(){
		//返回按钮监听
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击开始时间生成日历
		start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog(0);
			}
		});
		//点击结束时间生成日历
		end.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(1);
			}
		});
		//跳转统计列表
		tongji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//输入条件判断
				if ("请选择起始统计日期".equals(start_time.getText().toString())) {
					Toast.makeText(StatisticsActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
				}else if ("请选择结束统计日期".equals(end_time.getText().toString())) {
					Toast.makeText(StatisticsActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
				}else if(UtilsAll.StringToLong(start_time.getText().toString())>UtilsAll.StringToLong(end_time.getText().toString())){
					Toast.makeText(StatisticsActivity.this, "开始时间不能比结束时间晚",Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(StatisticsActivity.this,StatisticsListActivity.class)
					.putExtra("starttime", start_time.getText().toString())
					.putExtra("endtime", end_time.getText().toString()));
				}
			}
		});
	}
	//日历生成
	void showTimeDialog(final int type){
		// A type of 0 targets start_time and any other value targets end_time. The dialog is shown
		// before its listeners are attached. Each button dismisses it, but only the confirm button
		// writes a date.
		final DialogDatePicker dialogDatePicker = new DialogDatePicker(this,R.style.custom_dialog);
		dialogDatePicker.show();
		dialogDatePicker.setOnCancleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDatePicker.dismiss();
			}
		});
		dialogDatePicker.setOnConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int month=dialogDatePicker.getMonth();
				int day=dialogDatePicker.getDay();
				String month_s, day_s;
				// Pads one-digit values so the text matches yyyy-MM-dd; for example, month 3 and
				// day 7 become "03" and "07".
				if (month < 10) {
					month_s="0"+month;
				}else{
					month_s=""+month;
				}
				if (day < 10) {
					day_s="0"+day;
				}else{
					day_s=""+day;
				}
				String date=dialogDatePicker.getYear()+"-"+month_s+"-"+day_s;
				if (type==0) {
					start_time.setText(date);
				}else{
					end_time.setText(date);
				}
				dialogDatePicker.dismiss();
			}
		});
	}

	void initData() {
		getMe();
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
	 * Adapter over a list of OrderListInfo. orderList must be non-null, because getCount and
	 * getItem call it directly. Item ids are just the positions.
	 */
	class ConfirmListAdapter extends BaseAdapter {

		List<OrderListInfo> orderList;
		Context mContext;

		public ConfirmListAdapter(Context mContext, List<OrderListInfo> orderList) {
			this.orderList = orderList;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int i) {
			return orderList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			ViewHolder viewHolder;
			// A row is inflated only when the list supplies no recycled view. The ViewHolder is
			// stored as the view's tag, so a recycled row gets its holder back without another
			// lookup.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.confirmlistadapter, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}

		class ViewHolder {

			private RelativeLayout rl;
			private TextView device_name;
			private ImageView device_img;
			private ImageView device_sel;
		}
	}
	/**
	 * Shows the loading dialog, then posts to Urls.ME with key set to the saved userId, which is
	 * empty if none was saved. The dialog is dismissed on success, on a JSON parse error and on
	 * failure.
	 */
	public void getMe() {

		showProgressDialog(R.layout.loading);
		HttpRequestUtil httppost = new HttpRequestUtil(StatisticsActivity.this);

		httppost.post(Urls.ME + "key=" + UtilsAll.getStringData(StatisticsActivity.this,"userId",""), "", new HttpRequestUtil.OnRequestListener() {
			@Override
			public void onSuccess(int statusCode, String value) {
				try {
					new JSONObject(value);
					mMyInfo=new MyInfo();
					dissmissProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					dissmissProgressDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, String s, Throwable throwable) {
				dissmissProgressDialog();
			}
		});
	}

	/**
	 * The isShowing guard stops a second call from re-showing an open dialog. setContentView comes
	 * after show() so the given layout replaces the content the dialog builds when it is first
	 * shown.
	 */
	protected void showProgressDialog(int layoutId) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setContentView(layoutId);
		}
	}

	protected void dissmissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}	
}
