package com.example.zb.hongdu.model;

/**
 * Filled by JsonParsing.parseToRev.
 */
public class Review {
    public int revId;  //评论id

    public int userId;  //评论人id

    public String userAvatar;  //评论人头像

    public String userNickname;  //评论人昵称

    public int noteId;  //评论所属笔记id

    public String text;  //评论内容

    public String image;  //评论图像

    public boolean hasReaded;  //评论已读

    public String addDate;  //评论日期
}
