/*
 * Static helpers shared by the activities: screen width, current time, and the private "account"
 * SharedPreferences store that holds userId. They also cover date-string conversion, price
 * formatting, hiding the keyboard and Glide image loading. StringToLong reads the same yyyy-MM-dd
 * form that the date pickers produce.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 常用方法封装
 */
public class UtilsAll {
	
	/**
	 * 获取屏幕宽
	 * @param activity
	 * @return 宽度 px
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;

		return mScreenWidth;
	}
	/**
	 * 获取东八区系统时间
	 * @return
	 */
	public static long get8Time() {
		Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		long currenttime = instance.getTimeInMillis();
		return currenttime;
	}

	/**
	 * 保存数据到应用程序目录
	 * @param c
	 * @param key
	 * @param value
	 */
	public static void savaData(Context c,String key,String value){
		SharedPreferences preferences = c.getSharedPreferences("account", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously before it returns.
		editor.commit();
	}
	/**
	 * 获取应用程序目录的数据
	 * @param c
	 * @param key
	 * @param value
	 */
	public static String getStringData(Context c,String key,String value){
		SharedPreferences preferences =  c.getSharedPreferences("account", Context.MODE_PRIVATE);
		// A missing key yields an empty string.
		return preferences.getString(key, "");
	}
	/**
	 * 清除用户缓存
	 */
	public static void clear(Context context){
		SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Removes every key in the "account" store, userId included, so later requests send an
		// empty key.
		editor.clear();
		editor.commit();
	}
	/**
	 * 时间格式转换
	 *
	 */
	public static String getDate(String date){
		// 输出字符串格式
		SimpleDateFormat new_format = new SimpleDateFormat("yyyy-MM-dd");
		// 将该字符串转换为Date类型
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date d = null;
		String local_date = "";
		try {
			// Input must follow MM/dd/yyyy and is reordered into yyyy-MM-dd. A parse failure
			// leaves local_date as the empty string.
			d = sdf.parse(date);
			local_date = new_format.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return local_date;
	}
	/**
	 * 价格小数点后两位
	 *
	 */
	public static String getTwoDot(Double p) {
		DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
		// Always gives two decimals and at least one integer digit; for example, 3.5 becomes
		// "3.50" and 0.5 becomes "0.50".
		String mPrice = mDecimalFormat.format(p);

		return mPrice;
	}
	/**
	 * 软键盘隐藏
	 *
	 */
	public static void hideKeyboard(Context mContext,EditText edit) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token ties the request to the window that holds edit; flag 0 sets no extra hide
		// conditions.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

	}
	/**
	 * Glide显示图片
	 */
	public static void display(Context context,String url,ImageView imageView){
		// A null context skips loading. R.mipmap.wk shows while loading and on error.
		if (context!=null) {
			Glide.with(context)
					.load(url)
					.error( R.mipmap.wk)
					.placeholder( R.mipmap.wk)
					.into(imageView);
		}
	}
	/**
	 * Glide显示图片圆角
	 */
	public static void display_circle(Context context,String url,ImageView imageView){
		if (context!=null) {
			// Same as display, but with GlideCircleTransform applied to the loaded image.
			Glide.with(context)
					.load(url)
					.error( R.mipmap.wk)
					.placeholder( R.mipmap.wk)
					.transform(new GlideCircleTransform(context))
					.into(imageView);
		}
	}
	/**
	 * Glide显示图片
	 */
	public static void display(Context context,String url,ImageView imageView,int resId){
		if (context!=null) {
			// resId replaces R.mipmap.wk as both the placeholder and the error image.
			Glide.with(context)
					.load(url)
					.error(resId)
					.placeholder(resId)
					.into(imageView);
		}
	}
	/**
	 * Parses yyyy-MM-dd in the device's default time zone into epoch milliseconds. An unparseable
	 * string, such as one using slashes, prints the stack trace and returns 0.
	 */
	public static long StringToLong(String timestr) {
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd");
		long prestart = 0;
		try {
			Date presttr = df.parse(timestr);
			prestart = presttr.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return prestart;
	}
}
