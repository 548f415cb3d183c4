/*
 * Serializable record of one redemption entry, with every field, including ticket count and dates,
 * kept as a string.
 */
package com.example.wkcc.wkcc;

import java.io.Serializable;

/**
 * 核销的队列(一条)
 */
public class OrderListInfo implements Serializable {
    public String optionVarchar;
    public String id;          //id
    public String checkIp;     //ip
    public String orderId;     //订单id
    public String checkDate;   //时间
    public String optionInt;
    public String ticketCount; //票数
    public String refName;
    public String bizUserId;
    public String playDate;

}
