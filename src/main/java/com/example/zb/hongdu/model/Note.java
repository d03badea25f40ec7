package com.example.zb.hongdu.model;

/**
 * Filled by parseToNote; any missing key yields no Note at all.
 */
public class Note {
        public int noteId;  //笔记id

        public int pageId;  //笔记所在页id

        public String text;  //笔记内容

        public String image;  //笔记图像

        public String type;  //笔记类型

        public String addDate;

        public boolean hasUnreadRev;  //是否有未读评论
}
