package com.example.zb.hongdu.model;

/**
 * Filled by JsonParsing.parseToDashang; heId is the other user, whichever way the tip went.
 */
public class Dashang {
    public int dsId;  //打赏id

    public String dsSum;  //打赏金额

    public String tax;  //手续费

    public String dsDate;  //打赏日期

    public int heId;  //对方id

    public String heNickname;  //对方昵称

    public String heAvatar;  //对方头像
}
