package com.example.zb.hongdu.model;

/**
 * Filled by JsonParsing.parseToUser; all string fields arrive URL-decoded as UTF-8.
 */
public class User {
    public int userId;  //用户id

    public String phoneNum;  //用户手机号

    public String avatar;  //用户头像

    public String nickname;  //用户昵称

    public int booknum;  //用户书籍数量

    public String lastAddBookTime;  //用户添加最新一本书的时间

    public String lastAddPageTime;  //用户添加最新一页的时间

    public String lastAddNoteTime;  //用户添加最新一条笔记的时间
}
