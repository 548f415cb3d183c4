/*
 * Shows an on-screen digit keypad that edits a code field at the cursor, then sends the code to a
 * server to look up an order. Clicks from every registered view go through the single onClick
 * switch: digit keys insert text, tv10 deletes the character before the cursor, and tv12 checks
 * that the field is not empty before calling getDetail. getDetail shows a shared loading dialog
 * and posts the request. On status 0 it copies the order and its first ticket into an OrderInfo
 * and opens TicketingSureActivity; on any other status it shows the server's message. A static MD5
 * helper hex-encodes digests.
 */
package com.example.wkcc.wkcc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WkConfirmActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView set;
    private EditText code_et;
    private TextView smyz;
    private TextView lsyz;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;
    private TextView tv10;
    private TextView tv11;
    private TextView tv12;
    private String strCode = "";
    /**
     * The single loading dialog used by getDetail. The show and dismiss helpers check isShowing,
     * so repeated calls neither stack dialogs nor dismiss one that is not showing.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wkconfirmactivity);
        getSupportActionBar().hide();
        // initView must run before initLinstener, because the listeners are attached to the fields
        // it assigns.
        initView();
        initLinstener();
    }

    void initView() {
        mProgressDialog = new ProgressDialog(this);
        // Keeps the loading dialog up while a request is in flight, so a tap outside it cannot
        // hide the dialog early.
        mProgressDialog.setCanceledOnTouchOutside(false);
        set = (TextView) findViewById(R.id.set);
        code_et = (EditText) findViewById(R.id.code_et);
        smyz = (TextView) findViewById(R.id.smyz);
        lsyz = (TextView) findViewById(R.id.lsyz);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv9 = (TextView) findViewById(R.id.tv9);
        tv10 = (TextView) findViewById(R.id.tv10);
        tv11 = (TextView) findViewById(R.id.tv11);
        tv12 = (TextView) findViewById(R.id.tv12);

    }

    void initLinstener() {
        set.setOnClickListener(this);
        smyz.setOnClickListener(this);
        lsyz.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        tv6.setOnClickListener(this);
        tv7.setOnClickListener(this);
        tv8.setOnClickListener(this);
        tv9.setOnClickListener(this);
        tv10.setOnClickListener(this);
        tv11.setOnClickListener(this);
        tv12.setOnClickListener(this);
        // Tapping the field itself goes to UtilsAll.hideKeyboard instead of leaving the field to
        // normal editing.
        code_et.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The cursor position is read once per click and used by every key, so digits land at the
        // cursor rather than always at the end. For example, with "123" and the cursor at 1,
        // pressing tv5 gives "1523".
        int index = code_et.getSelectionStart();
        Editable editable = code_et.getText();
        switch (v.getId()) {
            case R.id.set:
                startActivityForResult(new Intent(this, SetActivity.class), 1);
                break;
            case R.id.code_et:
                UtilsAll.hideKeyboard(this, code_et);
                break;
            case R.id.smyz:
                startActivity(new Intent(this, DecoderActivity.class));
                break;
            case R.id.lsyz:
                startActivity(new Intent(this, ConfirmListActivity.class));
                break;
            case R.id.tv1:
                editable.insert(index, "1");
                break;
            case R.id.tv2:
                editable.insert(index, "2");
                break;
            case R.id.tv3:
                editable.insert(index, "3");
                break;
            case R.id.tv4:
                editable.insert(index, "4");
                break;
            case R.id.tv5:
                editable.insert(index, "5");
                break;
            case R.id.tv6:
                editable.insert(index, "6");
                break;
            case R.id.tv7:
                editable.insert(index, "7");
                break;
            case R.id.tv8:
                editable.insert(index, "8");
                break;
            case R.id.tv9:
                editable.insert(index, "9");
                break;
            case R.id.tv10:
                // Backspace removes the single character before the cursor and does nothing at
                // position 0. With "1523" and the cursor at 2, delete(1, 2) leaves "123".
                if (index - 1 >= 0)
                    editable.delete(index - 1, index);
                break;
            case R.id.tv11:
                editable.insert(index, "0");
                break;
            case R.id.tv12:
                // An empty field shows a toast and sends no request.
                if (TextUtils.isEmpty(code_et.getText().toString())) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    getDetail(code_et.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result from SetActivity (request 1) carrying result code 2 closes this screen;
        // any other result leaves it open.
        if (1 == requestCode) {
            if (2 == resultCode) {
                finish();
            }
        }
    }

    /**
     * The layout is set after show(), so it replaces the dialog's default content. Nothing happens
     * if the dialog is already showing.
     */
    protected void showProgressDialog(int layout) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
            mProgressDialog.setContentView(layout);
        }
    }

    protected void dissmissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The code and the stored userId (default "") are appended to Urls.GETDETAIL as query
     * parameters, and the post body is an empty string.
     */
    public void getDetail(String code) {
        showProgressDialog(R.layout.loading);
        HttpRequestUtil httppost = new HttpRequestUtil(this);
        httppost.post(Urls.GETDETAIL + "code=" + code
                + "&key="
                + UtilsAll.getStringData(this, "userId", ""), "",
                new HttpRequestUtil.OnRequestListener() {

                    @Override
                    public void onSuccess(int statusCode, String value) {
                        // The dialog is dismissed before parsing, so a malformed response does not
                        // leave it on screen.
                        dissmissProgressDialog();
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = new JSONObject(value);
                            // The field is cleared once the response parses as JSON, whatever its
                            // status. If parsing fails, the typed code stays.
                            code_et.setText("");
                            if (jsonobject != null) {
                                // Status 0 is the only case that builds an order and moves on. Any
                                // other status goes to the toast branch below.
                                if (jsonobject.getInt("status") == 0) {
                                    OrderInfo orderInfo = new OrderInfo();
                                    JSONObject jsonobject2 = jsonobject.getJSONObject("data");

                                    orderInfo.id = jsonobject2.getString("id");
                                    orderInfo.contactTel = jsonobject2.getString("contactTel");
                                    orderInfo.isvCode = jsonobject2.getString("isvCode");
                                    orderInfo.offFlag = jsonobject2.getString("offFlag");

                                    JSONArray jsonarray = jsonobject2.getJSONArray("ticketInfo");
                                    // Only the first ticketInfo element is read. An empty array or
                                    // a missing key throws JSONException, which is caught below,
                                    // so no screen opens.
                                    JSONObject ticketObject = jsonarray.getJSONObject(0);

                                    TicketInfo mTicketInfo = new TicketInfo();

                                    mTicketInfo.playDate = ticketObject.getString("playDate");
                                    mTicketInfo.refName = ticketObject.getString("refName");
                                    mTicketInfo.ticketCount = ticketObject.getString("ticketCount");

                                    orderInfo.ticketInfo = mTicketInfo;

                                    // putExtra accepts the object only as Serializable or
                                    // Parcelable, so OrderInfo must be one of these.
                                    startActivity(new Intent(WkConfirmActivity.this, TicketingSureActivity.class)
                                            .putExtra("orderinfo", orderInfo));

                                } else {
                                    // The toast text comes from the response's msg field.
                                    Toast.makeText(WkConfirmActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();

                                    if (jsonobject.getInt("status") == -9) {

                                    } else if (jsonobject.getInt("status") == -1) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged and shows the user no message. The
                            // dismiss call that follows does nothing if the dialog was already
                            // closed at the top.
                            e.printStackTrace();
                            dissmissProgressDialog();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg, Throwable throwable) {
                        // Any transport failure closes the dialog and shows a retry toast; the
                        // status and throwable are not used.
                        dissmissProgressDialog();
                        Toast.makeText(WkConfirmActivity.this, "网络不好，再试下", Toast.LENGTH_SHORT).show();
                    }

                });
    }


    /**
     * MD5 digest of the string as 32 lowercase hex characters
     *
     * @param origin text to hash
     * @return hex encoded digest
     */
    public static String MD5(String origin) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII text.
            md.update(origin.getBytes());
            md5 = bytesToHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm on Java platforms, so this case is rethrown unchecked
            // rather than passed to callers.
            throw new RuntimeException(e);
        }
        return md5;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255. Byte -1 becomes 255 and then
            // "ff", where toHexString(-1) alone would give "ffffffff".
            String s = Integer.toHexString(0xff & bytes[i]);
            // A leading zero pads single-digit values, so byte 10 becomes "0a" rather than "a".
            // This keeps two characters per byte, which is 32 for a 16-byte MD5 digest.
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
