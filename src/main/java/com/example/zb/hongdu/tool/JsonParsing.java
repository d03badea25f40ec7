package com.example.zb.hongdu.tool;

import com.example.zb.hongdu.model.Book;
import com.example.zb.hongdu.model.Dashang;
import com.example.zb.hongdu.model.Msg;
import com.example.zb.hongdu.model.Note;
import com.example.zb.hongdu.model.Page;
import com.example.zb.hongdu.model.Review;
import com.example.zb.hongdu.model.User;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every parser reports failure by returning null instead of throwing; only parseDate can throw.
 */
public class JsonParsing

{
    /**
     * Expects bare JSON array text such as [{...},{...}], which is wrapped as {lys:[...]} so
     * getJSONArray can read it. "[]" gives an empty array. Malformed text or a non-object element
     * gives null for the whole result.
     */
    public Msg[] parseMsgsJson(String msgsJSON) {

        Msg[] msgs = null;

        try {

        /* create a JSONObject to parse the resulting JSONString */
            JSONObject jsonContainer = new JSONObject("{lys:"+msgsJSON+"}");
        /* get the wrapper "lys" */
            JSONArray jsonArray = jsonContainer.getJSONArray("lys");
        /* create a new instance of the array of Msgs */
            msgs = new Msg[jsonArray.length()];
        /* iterate over the array's elements and parse them one by one */
            for (int i=0 ; i < jsonArray.length(); i++) {
                JSONObject jsonMsg = jsonArray.getJSONObject(i);
                // parseToMsg catches its own errors, so one bad element becomes a null entry
                // rather than failing the array; callers must check entries too.
                msgs[i] = parseToMsg(jsonMsg);
            }//for...

        }catch(Exception e) {
            msgs = null;
        }
        return msgs;
    }

    /**
     * Every key is required. A missing key, wrong type or undecodable text returns null.
     * URL-decoding turns '+' into a space and %XX sequences into UTF-8 characters.
     */
    public Msg parseToMsg(JSONObject jsonMsg) {
        Msg msg = null;
        try {
            msg = new Msg();
            msg.msgId = jsonMsg.getInt("lyId");  //消息id
            msg.heId = jsonMsg.getInt("heId");  //对方id
            msg.meId = jsonMsg.getInt("meId");  //我的id
            msg.text = URLDecoder.decode(jsonMsg.getString("text"), "UTF-8");  //消息内容
            msg.image = URLDecoder.decode(jsonMsg.getString("image"), "UTF-8");  //消息内图像
            msg.date = URLDecoder.decode(jsonMsg.getString("date"), "UTF-8");  //消息发出日期
            msg.readed = jsonMsg.getBoolean("readed");  //消息已读取
            msg.sendByMe = jsonMsg.getBoolean("sendByMe");  //消息是我发送的
            msg.hisPhone = URLDecoder.decode(jsonMsg.getString("phone"), "UTF-8");  //对方手机号
            msg.hisNickname = URLDecoder.decode(jsonMsg.getString("nickname"), "UTF-8");  //对方昵称
            msg.hisAvatar = URLDecoder.decode(jsonMsg.getString("avatar"), "UTF-8");  //对方头像
        }catch(Exception e) {msg = null;}
        return msg;
    }


    /**
     * Same wrapping and null rules as parseMsgsJson; isToMe is passed unchanged to every element.
     */
    public Dashang[] parseDashangsJson(String dashangsJSON, boolean isToMe) {

        Dashang[] dss = null;

        try {

        /* create a JSONObject to parse the resulting JSONString */
            JSONObject jsonContainer = new JSONObject("{dss:"+dashangsJSON+"}");
        /* get the wrapper "dss" */
            JSONArray jsonArray = jsonContainer.getJSONArray("dss");
        /* create a new instance of the array of Dashangs */
            dss = new Dashang[jsonArray.length()];
        /* iterate over the array's elements and parse them one by one */
            for (int i=0 ; i < jsonArray.length(); i++) {
                JSONObject jsonDS = jsonArray.getJSONObject(i);
                dss[i] = parseToDashang(jsonDS, isToMe);
            }//for...

        }catch(Exception e) {
            dss = null;
        }
        return dss;
    }

    public Dashang parseToDashang(JSONObject jsonDS, boolean isToMe) {
        Dashang ds = null;
        try {
            ds = new Dashang();
            ds.dsId = jsonDS.getInt("dsId");
            ds.dsSum = URLDecoder.decode(jsonDS.getString("sum"), "UTF-8");
            ds.tax = URLDecoder.decode(jsonDS.getString("tax"), "UTF-8");
            ds.dsDate = URLDecoder.decode(jsonDS.getString("date"), "UTF-8");
            // Only the key for the chosen direction is required; the other may be absent. Either
            // way the id lands in heId.
            if(isToMe){
                ds.heId = jsonDS.getInt("userIdOfToDs");
            }
            else{
                ds.heId = jsonDS.getInt("userIdOfBeDs");
            }
            ds.heNickname = URLDecoder.decode(jsonDS.getString("nickname"), "UTF-8");
            ds.heAvatar = URLDecoder.decode(jsonDS.getString("avatar"), "UTF-8");
        }catch(Exception e) {ds = null;}
        return ds;
    }

    /**
     * Wrapped as {users:[...]}; null on malformed input, null entries for bad elements.
     */
    public User[] parseUsersJson(String usersJSON) {
        User[] users = null;
        try {
        /* create a JSONObject to parse the resulting JSONString */
            JSONObject jsonContainer = new JSONObject("{users:"+usersJSON+"}");
        /* get the wrapper "users" */
            JSONArray jsonArray = jsonContainer.getJSONArray("users");
        /* create a new instance of the array of Users */
            users = new User[jsonArray.length()];
            /* iterate over the array's elements and parse them one by one */
            for (int i=0 ; i < jsonArray.length(); i++) {
                JSONObject jsonUser = jsonArray.getJSONObject(i);
                users[i] = parseToUser(jsonUser);
            }//for...
        }catch(Exception e) {
            users = null;
        }
        return users;
    }
    /**
     * Requires all eight keys; booknum must be numeric. Any failure returns null.
     */
    public User parseToUser(JSONObject jsonUser) {
        User user = null;
        try {
            user = new User();
            user.userId = jsonUser.getInt("id");  //用户id
            user.phoneNum = URLDecoder.decode(jsonUser.getString("phone"), "UTF-8");  //用户手机号
            user.avatar = URLDecoder.decode(jsonUser.getString("avatar"), "UTF-8");  //用户头像
            user.nickname = URLDecoder.decode(jsonUser.getString("nickname"), "UTF-8");  //用户昵称
            user.booknum = jsonUser.getInt("booknum");  //用户书籍数量
            user.lastAddBookTime = URLDecoder.decode(jsonUser.getString("lastAddNewBookDate"), "UTF-8");  //用户添加最新一本书的时间
            user.lastAddPageTime = URLDecoder.decode(jsonUser.getString("lastAddPageDate"), "UTF-8");  //用户添加最新一页的时间
            user.lastAddNoteTime = URLDecoder.decode(jsonUser.getString("lastAddNoteDate"), "UTF-8");  //用户添加最新一条笔记的时间
        }catch(Exception e) {user = null;}
        return user;
    }






    /**
     * Wrapped as {books:[...]}; null on malformed input, null entries for bad elements.
     */
    public Book[] parseBooksJson(String booksJSON) {

        Book[] books = null;

        try {

        /* create a JSONObject to parse the resulting JSONString */
            JSONObject jsonContainer = new JSONObject("{books:"+booksJSON+"}");
        /* get the wrapper "books" */
            JSONArray jsonArray = jsonContainer.getJSONArray("books");
        /* create a new instance of the array of Books */
            books = new Book[jsonArray.length()];
        /* iterate over the array's elements and parse them one by one */
            for (int i=0 ; i < jsonArray.length(); i++) {
                JSONObject jsonBook = jsonArray.getJSONObject(i);
                books[i] = parseToBook(jsonBook);
            }//for...

        }catch(Exception e) {
            books = null;
        }
        return books;
    }

    public Book parseToBook(JSONObject jsonBook) {
        Book book = null;
        try {
            // bookcoverLoaded is left at its default false.
            book = new Book();
            book.bookId = jsonBook.getInt("id");
            book.ownerId = jsonBook.getInt("ownerId");
            book.bookcover = URLDecoder.decode(jsonBook.getString("bookCover"), "UTF-8");
            book.bookname = URLDecoder.decode(jsonBook.getString("bookName"), "UTF-8");
            book.authorname = URLDecoder.decode(jsonBook.getString("authorName"), "UTF-8");
            book.addDate = URLDecoder.decode(jsonBook.getString("addDate"), "UTF-8");
            book.lastReadDate = URLDecoder.decode(jsonBook.getString("lastReadDate"), "UTF-8");
        }catch(Exception e) {book = null;}
        return book;
    }

    /**
     * Unlike the array parsers, takes one JSON object directly, so no wrapping is done.
     */
    public Page parseToPage(String pageJSON) {
        Page page = null;

        try {
        /* create a JSONObject to parse the resulting JSONString */
            JSONObject jsonPage = new JSONObject(pageJSON);
            page = new Page();
            page.pageId = jsonPage.getInt("id");
            page.bookId = jsonPage.getInt("bookId");
            page.pageImg = URLDecoder.decode(jsonPage.getString("pageSnapshot"), "UTF-8");
            page.addDate = URLDecoder.decode(jsonPage.getString("addDate"), "UTF-8");
            page.lastReadDate = URLDecoder.decode(jsonPage.getString("lastReadDate"), "UTF-8");

        }catch(Exception e) {
            page = null;
        }
        return page;
    }

    /**
     * Wrapped as {notes:[...]}; null on malformed input, null entries for bad elements.
     */
    public Note[] parseNotesJson(String notesJSON) {

        Note[] notes = null;

        try {

        /* create a JSONObject to parse the resulting JSONString */
            JSONObject jsonContainer = new JSONObject("{notes:"+notesJSON+"}");
        /* get the wrapper "notes" */
            JSONArray jsonArray = jsonContainer.getJSONArray("notes");
        /* create a new instance of the array of Notes */
            notes = new Note[jsonArray.length()];
        /* iterate over the array's elements and parse them one by one */
            for (int i=0 ; i < jsonArray.length(); i++) {
                JSONObject jsonNote = jsonArray.getJSONObject(i);
                notes[i] = parseToNote(jsonNote);
            }//for...

        }catch(Exception e) {
            notes = null;
        }
        return notes;
    }

    public Note parseToNote(JSONObject jsonNote) {
        Note note = null;
        try {
            note = new Note();
            note.noteId = jsonNote.getInt("id");
            note.pageId = jsonNote.getInt("pageId");
            note.text = URLDecoder.decode(jsonNote.getString("text"), "UTF-8");
            note.image = URLDecoder.decode(jsonNote.getString("image"), "UTF-8");
            note.type = URLDecoder.decode(jsonNote.getString("type"), "UTF-8");
            note.addDate = URLDecoder.decode(jsonNote.getString("addDate"), "UTF-8");
            note.hasUnreadRev = jsonNote.getBoolean("hasUnreadRev");
        }catch(Exception e) {note = null;}
        return note;
    }

    /**
     * Wrapped as {revs:[...]}; null on malformed input, null entries for bad elements.
     */
    public Review[] parseRevsJson(String revsJSON) {

        Review[] revs = null;

        try {

        /* create a JSONObject to parse the resulting JSONString */
            JSONObject jsonContainer = new JSONObject("{revs:"+revsJSON+"}");
        /* get the wrapper "revs" */
            JSONArray jsonArray = jsonContainer.getJSONArray("revs");
        /* create a new instance of the array of Reviews */
            revs = new Review[jsonArray.length()];
        /* iterate over the array's elements and parse them one by one */
            for (int i=0 ; i < jsonArray.length(); i++) {
                JSONObject jsonRev = jsonArray.getJSONObject(i);
                revs[i] = parseToRev(jsonRev);
            }//for...

        }catch(Exception e) {
            revs = null;
        }
        return revs;
    }

    /**
     * Requires all nine keys; hasReaded must be a JSON boolean. Any failure returns null.
     */
    public Review parseToRev(JSONObject jsonRev) {
        Review rev = null;
        try {
            rev = new Review();
            rev.revId = jsonRev.getInt("id");
            rev.userId = jsonRev.getInt("userId");
            rev.userAvatar = URLDecoder.decode(jsonRev.getString("userAvatar"), "UTF-8");
            rev.userNickname = URLDecoder.decode(jsonRev.getString("userNickname"), "UTF-8");
            rev.noteId = jsonRev.getInt("noteId");
            rev.text = URLDecoder.decode(jsonRev.getString("text"), "UTF-8");
            rev.image = URLDecoder.decode(jsonRev.getString("image"), "UTF-8");
            rev.hasReaded = jsonRev.getBoolean("hasReaded");
            rev.addDate = URLDecoder.decode(jsonRev.getString("addDate"), "UTF-8");
        }catch(Exception e) {rev = null;}
        return rev;
    }

    /**
     * Only the epoch milliseconds before '+' are kept and the offset is dropped. The result is
     * printed in the device's default time zone. Example: "/Date(1422567119264+0800)/" yields
     * millis 1422567119264. Input lacking '+' makes substring(0, -1) throw, and a null input
     * throws. Neither is caught here.
     */
    public static String parseDate(String relDate) {

        /* Original relDate formatting: /Date(1422567119264+0800)/" */
        String ackwardRipOff = relDate.replace("/Date(", "").replace(")/", "");
        /* separate the miliseconds from the offset to UTC */
        Long timeInMillis = Long.valueOf(ackwardRipOff.substring(0, ackwardRipOff.indexOf('+')));
        /* create new Date with the milliseconds in UTC */
        Date d = new Date(timeInMillis);
        /* Create a formatter for the date representation */
        SimpleDateFormat dformater = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        /* return the "correctly" formatted date */
        return (dformater.format(d));
    }

    /**
     * Reads the same MM/dd/yy HH:mm:ss pattern parseDate writes, in the same default zone, so a
     * round trip keeps the instant to the second. Unparsable or null input returns null.
     */
    public static Date parseToDate(String relDate) {

        Date date = null;
        /* Create a formatter for the date representation */
        SimpleDateFormat dformater = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

        try {
            date = dformater.parse(relDate);
        } catch (Exception e) {
        }
        return date;
    }
}
