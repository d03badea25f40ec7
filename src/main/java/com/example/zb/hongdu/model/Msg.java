package com.example.zb.hongdu.model;

/**
 * Filled by JsonParsing.parseToMsg; all string fields arrive URL-decoded as UTF-8.
 */
public class Msg {
        public int msgId;  //消息id

        public int heId;  //对方id

        public int meId;  //我的id

        public String text;  //消息内容

        public String image;  //消息内图像

        public String date;  //消息发出日期

        public boolean readed;  //消息已读取

        public boolean sendByMe;  //消息是我发送的

        public String hisPhone;  //对方手机号

        public String hisNickname;  //对方昵称

        public String hisAvatar;  //对方头像
}
