/*
 * Shows an order passed in by Intent and, after the user confirms, posts it to Urls.CONFIRM.
 * initData fills the labels from the "orderinfo" extra. The submit button opens a confirmation
 * dialog, and its positive button calls confirm with the order id. A response that parses as JSON
 * with a status field leads to WkConfirmActivity.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketingSureActivity extends Activity implements OnClickListener{
	private ImageView back;
	private ProgressDialog mProgressDialog;
	private TextView submit,phone_tv,yzm_tv,name_tv,time_tv,count_tv;
	private String code="";
	private OrderInfo mOrderInfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ticketingsureactivity);
		initView();
		initListener();
		initData();
	}
	void initView(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		back=(ImageView)findViewById(R.id.back);
		submit=(TextView)findViewById(R.id.submit);
		phone_tv=(TextView)findViewById(R.id.phone_tv);
		yzm_tv=(TextView)findViewById(R.id.yzm_tv);
		name_tv=(TextView)findViewById(R.id.name_tv);
		time_tv=(TextView)findViewById(R.id.time_tv);
		count_tv=(TextView)findViewById(R.id.count_tv);
	}
	void initListener(){
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	void initData(){
		code=getIntent().getStringExtra("code");
		// The extra must be an OrderInfo with a non-null ticketInfo. The lines below dereference
		// both without checks, so a missing extra throws.
		mOrderInfo=(OrderInfo)getIntent().getSerializableExtra("orderinfo");
		phone_tv.setText("手机号：" + mOrderInfo.contactTel);
		yzm_tv.setText("兑换码：" + mOrderInfo.isvCode);
		name_tv.setText("名称:" + mOrderInfo.ticketInfo.refName);
		time_tv.setText("时间:" + mOrderInfo.ticketInfo.playDate);
		count_tv.setText("数量：" + mOrderInfo.ticketInfo.ticketCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			confirmDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is sent until the user taps the positive button.
	 */
	void confirmDialog(){
		new AlertDialogNotitle(this).builder().setTitle("提示")
		.setMsg("确认出票？").setPositiveButton("确认",new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(mOrderInfo.id);
			}
		}).show();
	}

	public void confirm(String id) {
		showProgressDialog(R.layout.loading);
		HttpRequestUtil httppost=new HttpRequestUtil(TicketingSureActivity.this);

		// The parameters follow CONFIRM's trailing "?", giving order/confirm?id=<id>&key=<userId>,
		// and the request body is empty.
		httppost.post(Urls.CONFIRM+"id="+id +"&"+"key="+UtilsAll.getStringData(TicketingSureActivity.this,"userId",""),
				"",new HttpRequestUtil.OnRequestListener(){
			@Override
			public void onSuccess(int statusCode, String s) {
				try{
					JSONObject jsonobject=new JSONObject(s);
					// A non-zero status shows the server's msg as a toast and then continues to
					// the navigation below. A missing status key, or a missing msg when status is
					// non-zero, throws JSONException and skips navigation.
					if (jsonobject.getInt("status") !=0) {
						Toast.makeText(TicketingSureActivity.this,jsonobject.getString("msg"),Toast.LENGTH_SHORT).show();
					}
					dissmissProgressDialog();
					//跳转到出票确认页面
					Intent intent= new Intent(TicketingSureActivity.this,WkConfirmActivity.class);
					// With CLEAR_TOP and SINGLE_TOP, if WkConfirmActivity is already in the task,
					// the activities above it, this one included, are finished. That existing
					// instance then receives the intent instead of a new one being created.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}catch (JSONException e){
					e.printStackTrace();
					dissmissProgressDialog();
				}
			}
			@Override
			public void onFailure(int statusCode, String s, Throwable throwable) {
				Toast.makeText(TicketingSureActivity.this,"网络出错，请稍后再试",Toast.LENGTH_SHORT).show();
				dissmissProgressDialog();
			}
		});
	}

	/**
	 * Same guard and show-then-setContentView order as in StatisticsActivity.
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
