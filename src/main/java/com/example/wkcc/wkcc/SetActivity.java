/*
 * Settings screen that, on creation, fetches the user's profile using the saved "userId" as key.
 * It shows the account name and photo and keeps the parsed MyInfo for the call row. The other rows
 * open further screens. Logout clears stored data, restarts MainActivity and sets result 2 before
 * finishing. The progress dialog is shown before the profile request and dismissed in each
 * callback branch.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private TextView name;
    private ProgressDialog mProgressDialog;

    private PullToRefreshListView mPullRefreshListView;
    private int currentPager = 0;
    /**
     * Stays null until a profile reply arrives. Each reply replaces it, even when the status is
     * not 0, which leaves its fields null, and the call row checks for both cases.
     */
    MyInfo mMyInfo = null;
    private ImageView img;
    private RelativeLayout call;
    private RelativeLayout yzls;
    private TextView loginout_btn;
    private RelativeLayout about;
    private RelativeLayout tj;
    private RelativeLayout download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //无title

        setContentView(R.layout.setactivity);
        initView();
        initListener();
        // initData runs last because the profile callback writes to name and img, which initView
        // must have looked up first.
        initData();
    }

    /**
     * 初始化控件
     */
    void initView() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        back = (ImageView) findViewById(R.id.back);
        name = (TextView) findViewById(R.id.name);
        img = (ImageView) findViewById(R.id.img);
        call = (RelativeLayout) findViewById(R.id.call);
        yzls = (RelativeLayout) findViewById(R.id.yzls);
        tj = (RelativeLayout) findViewById(R.id.tj);
        loginout_btn = (TextView) findViewById(R.id.loginout_btn);
        about = (RelativeLayout) findViewById(R.id.about);
        download = (RelativeLayout) findViewById(R.id.download);
    }

    /**
     * 监听
     */
    void initListener() {
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, SetupActivity.class);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing happens until a profile with a mobile number has been loaded.
                if (mMyInfo == null || mMyInfo.mobile == null) {
                    return;
                }
                // ACTION_CALL dials at once and needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMyInfo.mobile));
                startActivity(intent);
            }
        });
        yzls.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, ConfirmListActivity.class);
                startActivity(intent);
            }
        });
        loginout_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stored data is cleared before MainActivity starts, so its check for a saved
                // "userId" runs against the cleared store.
                UtilsAll.clear(SetActivity.this);
                Intent i1 = new Intent(SetActivity.this, MainActivity.class);
                // CLEAR_TOP finishes activities above an existing MainActivity in the task. The
                // intent has no "timeout" extra, so that screen behaves as a normal login.
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                // Set before finish so that a caller that used startActivityForResult receives
                // code 2.
                setResult(2);
                finish();
            }
        });

        tj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, StatisticsActivity.class);
                startActivity(intent);
            }
        });

        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, DownLoadActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    void initData() {
        getMe();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * List adapter over OrderListInfo rows using the view-holder pattern. A row is inflated only
     * when no recycled view is passed in, and its holder travels in the view's tag.
     */
    class ConfirmListAdapter extends BaseAdapter {

        Context mContext;

        List<OrderListInfo> orderList;

        public ConfirmListAdapter(Context context, List<OrderListInfo> orderList) {

            this.orderList = orderList;
            this.mContext = context;

        }

        @Override
        public int getCount() {
            // orderList must be non-null, since its size is read directly.
            return orderList.size();
        }

        @Override
        public Object getItem(int i) {
            return orderList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list order changes.
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder = null;
            if (view == null) {

                mViewHolder = new ViewHolder();
                // Inflating with a null parent drops the layout params of the row's root element.
                view = LayoutInflater.from(mContext).inflate(R.layout.confirmlistadapter, null);
                view.setTag(mViewHolder);
            } else {
                // Recycled rows reuse the holder stored in their tag instead of creating a new
                // one.
                mViewHolder = (ViewHolder) view.getTag();
            }


            return view;
        }

        class ViewHolder {
            private TextView device_name;
            private RelativeLayout rl;
            private ImageView device_img;
            private ImageView device_sel;

        }
    }

    /**
     * 得到个人信息
     */
    public void getMe() {

        // The dialog is shown before the request, and each callback branch below dismisses it.
        showProgressDialog(R.layout.loading);

        HttpRequestUtil httppost = new HttpRequestUtil(SetActivity.this);

        // The saved user id is sent as "key", which is empty when nothing is saved.
        final String url = Urls.ME + "key="
                + UtilsAll.getStringData(SetActivity.this, "userId", "");

        httppost.post(url, "", new HttpRequestUtil.OnRequestListener() {
            @Override
            public void onSuccess(int i, String msg) {

                try {
                    JSONObject jsonobject = new JSONObject(msg);

                    mMyInfo = new MyInfo();

                    int status = jsonobject.getInt("status");

                    if (status == 0) {

                        // Every field uses getString, so a missing key throws into the catch. The
                        // name and photo then stay unset, and the partly filled MyInfo remains.
                        JSONObject mJSONObject = jsonobject.getJSONObject("data");

                        mMyInfo.account = mJSONObject.getString("account");

                        mMyInfo.createDate = mJSONObject.getString("createDate");

                        mMyInfo.createUserId = mJSONObject.getString("createUserId");

                        mMyInfo.id = mJSONObject.getString("id");

                        mMyInfo.email = mJSONObject.getString("email");

                        mMyInfo.mobile = mJSONObject.getString("mobile");

                        mMyInfo.password = mJSONObject.getString("password");

                        mMyInfo.sex = mJSONObject.getString("sex");

                        mMyInfo.status = mJSONObject.getString("status");

                        mMyInfo.updateDate = mJSONObject.getString("updateDate");

                        mMyInfo.updateUserId = mJSONObject.getString("updateUserId");

                        mMyInfo.userPhoto = mJSONObject.getString("userPhoto");

                        name.setText(mMyInfo.account);
                        UtilsAll.display_circle(SetActivity.this, mMyInfo.userPhoto, img);
                    } else {
                        // A non-zero status shows the server's "msg" text.
                        Toast.makeText(SetActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                    dissmissProgressDialog();

                } catch (JSONException e) {
                    // Dismisses here too, since the exception skipped the call in the try block.
                    e.printStackTrace();
                    dissmissProgressDialog();
                }

            }

            @Override
            public void onFailure(int i, String msg, Throwable throwable) {

                // Network or HTTP errors show a fixed message, and the status code and body passed
                // in are ignored.
                Toast.makeText(SetActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                dissmissProgressDialog();


            }

        });


    }

    /**
     * 显示进度条
     *
     * @param layoutId
     */
    protected void showProgressDialog(int layoutId) {
        // The isShowing guard keeps overlapping requests down to one visible dialog.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
            mProgressDialog.setContentView(layoutId);
        }
    }

    /**
     * 取消进度条
     */
    protected void dissmissProgressDialog() {
        // Does nothing when the dialog is not showing, so both the normal path and the catch can
        // call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
