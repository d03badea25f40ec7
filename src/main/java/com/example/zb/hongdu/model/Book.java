package com.example.zb.hongdu.model;

public class Book {
    public int bookId;  //书id

    public int ownerId;  //书所有人id

    public String bookcover;  //书封面

    public String bookname;  //书名字

    public String authorname;  //作者名字

    public String addDate;  //加入日期

    public String lastReadDate;  //最后阅读日期

    /**
     * Never set by parseToBook, so every parsed book starts false.
     */
    public boolean bookcoverLoaded;
}
