/*
 * Pairs a time string with a list of redemption entries.
 */
package com.example.wkcc.wkcc;

import java.util.List;

/**
 * 核销的队列
 */
public class OrderListAllInfo {
    public String time;        //时间
    public List<OrderListInfo> mOrderListInfo; //表队列
}
