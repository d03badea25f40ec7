package com.example.zb.hongdu.model;

/**
 * Filled by JsonParsing.parseToPage.
 */
public class Page {
    public int pageId;  //页id

    public int bookId;  //页所在书id

    public String pageImg;  //页图像

    public String addDate;  //加入日期

    public String lastReadDate;  //最后阅读日期
}
