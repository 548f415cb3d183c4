/*
 * Wraps a Dialog built from a custom layout as a chainable builder. builder() must run first,
 * because it creates the dialog and binds the title, message and two button views that every
 * setter and show() use. Setters return this so calls can chain before show(). A click on either
 * configured button runs the caller's listener and then dismisses the dialog.
 */
package com.example.wkcc.wkcc;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 无标题栏的提示对话框：标题、内容和设置过的按钮
 */
public class AlertDialogNotitle {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;

	public AlertDialogNotitle(Context context) {
		this.context = context;
	}

	/**
	 * Each call creates a new dialog and rebinds all four views, so settings made before a second
	 * call are lost with the old dialog.
	 */
	public AlertDialogNotitle builder() {
		dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(R.layout.alertdialog_notitle);
		txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);
		btn_neg = (Button) dialog.findViewById(R.id.btn_neg);
		btn_pos = (Button) dialog.findViewById(R.id.btn_pos);
		return this;
	}

	public AlertDialogNotitle setTitle(String title) {
		txt_title.setText(title);
		// A null or empty title hides the title view, leaving only the message.
		txt_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialogNotitle setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialogNotitle setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialogNotitle setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialogNotitle setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		// Configuring a button makes it visible; a button never configured keeps the visibility
		// its layout gives it.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs while the dialog is still showing, and the dialog
				// closes after the listener returns.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public boolean isShow() {
		return dialog.isShowing();
	}
}
