/*
 * Scans QR codes with the camera, lets the user confirm the decoded text in a dialog, then looks
 * up the matching order on the server and opens TicketingSureActivity with it. onQRCodeRead fills
 * and shows one reused AlertDialogNotitle, and its confirm button calls getDetail. getDetail posts
 * the URL-encoded code with the stored userId and turns a status-0 reply into an OrderInfo passed
 * as the orderinfo extra. Camera preview runs only between onResume and onPause.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DecoderActivity extends Activity implements
		QRCodeReaderView.OnQRCodeReadListener {
	private QRCodeReaderView mydecoderview;
	private ImageView line_image, back;
	private AlertDialogNotitle dialog = null;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_decoder);
		mProgressDialog = new ProgressDialog(DecoderActivity.this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);

		line_image = (ImageView) findViewById(R.id.red_line_image);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Scan line moving up and down over the upper half of the view
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
		// Each pass takes 1000 ms. An infinite repeat in REVERSE mode sweeps the line down and
		// back continuously, and the linear interpolator keeps the speed constant.
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		// setAnimation only attaches the animation, which then starts when the view is next drawn.
		line_image.setAnimation(mAnimation);
		// Built once and reused for every scan; onQRCodeRead refills its text and buttons each
		// time.
		dialog = new AlertDialogNotitle(this).builder();

	}

	@Override
	public void onQRCodeRead(final String text, PointF[] points) {
		
			// The reader reports every frame it decodes. This check keeps repeated reads of the
			// same code from opening new dialogs while one is already shown.
			if(!dialog.isShow()){
			dialog.setTitle("");
			dialog.setMsg("您的验证码为" + text);
			dialog.setPositiveButton("确定验证", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getDetail(text);
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	public void cameraNotFound() {

	}

	@Override
	public void QRCodeNotFoundOnCamImage() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preview is tied to the activity lifecycle, so the camera is not previewing while the
		// screen is paused.
		mydecoderview.getCameraManager().startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mydecoderview.getCameraManager().stopPreview();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// Only request code 2 is handled: it passes result code 1 back to this activity's caller
		// and closes it.
		if (2 == requestCode) {
			setResult(1);
			finish();
		}
	}

	public void getDetail(String value) {
		showProgressDialog(R.layout.loading);
		String code;
		try {
			// Encoding keeps characters such as & or = in the scanned text from breaking the query
			// string; for example, a&b is sent as a%26b. UTF-8 is always supported by Java, so the
			// fallback to the raw text is not expected to run.
			code = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			code = value;
		}
		HttpRequestUtil httppost = new HttpRequestUtil(this);
		httppost.post(
				Urls.GETDETAIL
						+ "code=" + code + "&key="
						+ UtilsAll.getStringData(DecoderActivity.this, "userId", ""), "",
				new HttpRequestUtil.OnRequestListener() {
					@Override
					public void onSuccess(int statusCode, String value) {
						// The dialog is closed before parsing, so it goes away whatever the reply
						// contains.
						dissmissProgressDialog();
						try {
							JSONObject jsonobject = new JSONObject(value);
							if (jsonobject != null) {
								// On status 0, only the first element of ticketInfo is read. A
								// missing field throws JSONException, which is caught below
								// without opening any screen.
								if (jsonobject.getInt("status") == 0) {
									OrderInfo orderInfo = new OrderInfo();
									JSONObject jsonobject2 = jsonobject
											.getJSONObject("data");
									orderInfo.id = jsonobject2
											.getString("id");
									orderInfo.contactTel = jsonobject2
											.getString("contactTel");
									orderInfo.isvCode = jsonobject2
											.getString("isvCode");
									orderInfo.offFlag = jsonobject2
											.getString("offFlag");
									JSONObject ticketObject = jsonobject2
											.getJSONArray("ticketInfo")
											.getJSONObject(0);
									TicketInfo ticketInfo = new TicketInfo();
									ticketInfo.playDate = ticketObject
											.getString("playDate");
									ticketInfo.refName = ticketObject
											.getString("refName");
									ticketInfo.ticketCount = ticketObject
											.getString("ticketCount");
									orderInfo.ticketInfo = ticketInfo;
									// Passing the object through putExtra requires OrderInfo to be
									// Serializable or Parcelable.
									startActivity(new Intent(
											DecoderActivity.this, TicketingSureActivity.class).putExtra("orderinfo", orderInfo));
								} else{
									// For any non-zero status, the server's msg text is shown as a
									// toast.
									Toast.makeText(
											DecoderActivity.this,
											jsonobject
													.getString("msg"),
											Toast.LENGTH_SHORT)
											.show();
									// -9: session timed out, go back to login
									if(jsonobject.getInt("status")==-9){
										startActivity(new Intent(DecoderActivity.this, MainActivity.class).putExtra("timeout", true));
									}else if(jsonobject.getInt("status")==-1){
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dissmissProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, String msg,
							Throwable throwable) {
						dissmissProgressDialog();
						Toast.makeText(DecoderActivity.this, "网络不好，再试下",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void showProgressDialog(int layoutid) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setContentView(layoutid);
		}
	}

	protected void dissmissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
