/*
 * Login screen that checks both fields, hashes the password and calls the login URL through
 * HttpRequestUtil. On success it saves the returned id under "userId". A saved id skips this
 * screen unless the launching intent carries the "timeout" extra that HttpRequestUtil sets on a -9
 * status. After such a timeout a successful login just finishes this activity; otherwise it opens
 * WkConfirmActivity. One ProgressDialog is shown for the request and dismissed in every callback
 * path.
 */
package com.example.wkcc.wkcc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public boolean timeout = false;
    private TextView login_btn;
    private EditText phone_et;
    private EditText pas_et;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();
        // Already logged in and not sent back because of a session timeout
        if (!getIntent().getBooleanExtra("timeout", false)
                && !TextUtils.isEmpty(UtilsAll.getStringData(MainActivity.this, "userId", ""))) {
            startActivity(new Intent(this, WkConfirmActivity.class));
            // finish does not return from onCreate, so initView and initLinstener still run
            // afterwards.
            finish();
        }

        initView();
        initLinstener();

    }

    void initView() {
        mProgressDialog = new ProgressDialog(this);
        // Keeps a tap outside the dialog from dismissing it while a request runs.
        mProgressDialog.setCanceledOnTouchOutside(false);
        login_btn = (TextView) findViewById(R.id.login_btn);
        phone_et = (EditText) findViewById(R.id.phone_et);
        pas_et = (EditText) findViewById(R.id.pas_et);
    }

    void initLinstener() {
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phone_et.getText().toString())) {
                    Toast.makeText(MainActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();

                    return;
                }
                if (TextUtils.isEmpty(pas_et.getText().toString())) {
                    Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();

                    return;
                }

                // The digest input is the typed password followed by a fixed suffix. MD5 already
                // yields lowercase hex, so toLowerCase leaves it unchanged.
                String epwd = MD5(pas_et.getText().toString() + ":examplecorp").toLowerCase();
                login(phone_et.getText().toString(), epwd);
            }
        });
    }

    /**
     * 显示进度条
     *
     * @param layoutId
     */
    protected void showProgressDialog(int layoutId) {
        // The isShowing guard means a repeated call shows only one dialog, and the layout replaces
        // the dialog's content once it is shown.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
            mProgressDialog.setContentView(layoutId);
        }
    }

    /**
     * 取消进度条
     */
    protected void dissmissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    public void login(final String userName, String password) {

        showProgressDialog(R.layout.loading);

        HttpRequestUtil httppost = new HttpRequestUtil(MainActivity.this);
        // Credentials go in the query string. The user name is URL-encoded, and the hex password
        // needs no encoding.
        final String url = Urls.LOGIN + "userName="
                + Uri.encode(userName) + "&password=" + password;

        httppost.post(url, "", new HttpRequestUtil.OnRequestListener() {

            @Override
            public void onSuccess(int i, String msg) {

                try {
                    JSONObject jsonobject = new JSONObject(msg);
                    if (jsonobject != null) {
                        int status = jsonobject.getInt("status");
                        if (status == 0) {
                            // Status 0 means success here, and "data" holds the id that
                            // SetActivity later sends as "key".
                            UtilsAll.savaData(MainActivity.this, "userId", jsonobject.getString("data"));
                            // After a session timeout, finishing returns to whatever activity lies
                            // below instead of starting a new WkConfirmActivity.
                            if (getIntent().getBooleanExtra("timeout", false)) {
                                finish();

                            } else {
                                startActivity(new Intent(MainActivity.this, WkConfirmActivity.class));
                                finish();
                            }
                        } else {

                            Toast.makeText(MainActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();

                        }

                    }
                    // The catch below repeats this call because an exception skips this line.
                    dissmissProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    dissmissProgressDialog();
                }

            }

            @Override
            public void onFailure(int i, String msg, Throwable throwable) {
                dissmissProgressDialog();

                Toast.makeText(MainActivity.this, "网络不好，再试下", Toast.LENGTH_SHORT).show();

            }

        });

    }

    public static String MD5(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a non-ASCII password hashes according
            // to the device's encoding.
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, so (byte)-1 becomes ff rather
            // than ffffffff.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Single-digit values get a leading zero so each byte takes two characters; for
            // example 0x0a becomes 0a, and a 16-byte digest gives 32 characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
