/*
 * Endpoint URLs built from one base, which the system property wkcc.base.url can override. Each
 * ends in "?" so callers can append query parameters such as key=.
 */
package com.example.wkcc.wkcc;

public class Urls {
	public final static String BASE_URL=System.getProperty("wkcc.base.url", "http://203.0.113.5:6635/ticketing/servapi/partner/");
	//检票登陆
	public final static String LOGIN=BASE_URL+"login?";
	//扫码出票
	public final static String GETDETAIL=BASE_URL+"order/detail?";
	//出票确认
	public final static String CONFIRM=BASE_URL+"order/confirm?";
	//出票历史记录
	public final static String HISTORYLIST=BASE_URL+"his/list?";
	//统计
	public final static String STATISTICSLIST=BASE_URL+"his/statistics?";
	//获取检票员信息
	public final static String ME=BASE_URL+"me?";
}
