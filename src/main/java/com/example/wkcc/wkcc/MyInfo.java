/*
 * Plain holder for the profile strings that SetActivity copies one by one from the "data" object
 * of the profile reply.
 */
package com.example.wkcc.wkcc;

/**
 * 我的信息
 */
public class MyInfo {

    public String account;

    public String createDate;

    public String createUserId;

    public String id;

    public String email;

    public String mobile;

    public String password;

    public String sex;

    public String status;

    public String updateDate;

    public String updateUserId;

    public String userPhoto;
}
