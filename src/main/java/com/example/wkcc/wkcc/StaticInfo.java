/*
 * One statistics row: an organisation name with its ticket count, both kept as strings.
 */
package com.example.wkcc.wkcc;

/**
 * 统计的参观组织列表
 */
public class StaticInfo {

    public String ticketCount;     //表中该组织的票数
    public String refName;      //组织名称

}
