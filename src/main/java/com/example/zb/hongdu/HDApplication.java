/*
 * Holds process-wide state in static fields: the application and its context, the activities and
 * fragments' activities, screen metrics, the lists that back each RecyclerView together with the
 * views themselves, preference keys, and the ids of the book, page and note in use. onCreate
 * stores the instance first and then fills hdContext and sharedPreferences, so those stay null
 * until the Application has been created. Other classes read and write these fields directly:
 * MainActivity sets mainActivity, bottomBar and the screen metrics, and each fragment empties its
 * list and publishes its RecyclerView here before loading data.
 */
package com.example.zb.hongdu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.zb.hongdu.activity.MainActivity;
import com.example.zb.hongdu.model.Book;
import com.example.zb.hongdu.model.Dashang;
import com.example.zb.hongdu.model.DeskMenuItem;
import com.example.zb.hongdu.model.Msg;
import com.example.zb.hongdu.model.Note;
import com.example.zb.hongdu.model.NoteButton;
import com.example.zb.hongdu.model.Review;
import com.example.zb.hongdu.model.User;
import com.roughike.bottombar.BottomBar;

import java.util.ArrayList;

public class HDApplication extends Application {
    /**
     * Set in onCreate before initializeInstance runs.
     */
    public static HDApplication hdApplication;
    public static Context hdContext;

    public static MainActivity mainActivity;
    public static FragmentActivity roomFragmentActivity;
    public static FragmentActivity msgFragmentActivity;
    public static FragmentActivity walletFragmentActivity;
    /**
     * Tab positions 0 to 4 used by MainActivity for displayFragment, switchFragmentTag and the
     * saved tab; they are distinct from the BottomBar's view ids such as R.id.tab_home.
     */
    public static final int tab_home = 0;
    public static final int tab_favorites = 1;
    public static final int tab_messages = 2;
    public static final int tab_wallet = 3;
    public static final int tab_me = 4;

    // 设备参数
    public static float screenDensity;
    public static int screenWidthInPx;
    public static int screenHeightInPx;

    // 鸿读菜单
    public static RecyclerView menuItemsInDeskRV;

    // 搜索
    public static TextView tvBrowseNotesOfABook;
    public static TextView tvNextPage;
    public static TextView tvPrevPage;

    // 图片上传
    public static final int REQUEST_MOUNT_AND_WRITE = 1; // 请求获取文件读写权限的 request code
    public static String folderNameOfTakePhoto = "hdPhotoTmp"; // 拍照时临时照片存放的文件夹名称
    public static String prefixOfPhotoName = "hd"; // 每个拍照得到的图片的前缀
    public static Uri photoCapturedUri; // 通过拍照得到的图片的uri
    public static final int request_code_uploadAva = 1; // 上传头像activity，请求上传相册图片
    public static final int request_code_uploadBookcover = 2; // 上传书籍界面，请求上传相册图片，书籍封面
    public static final int request_code_uploadBookPage = 3; // 上传书籍界面，请求上传相册图片，书籍版页
    public static final int request_code_uploadNoteImg = 4; // 上传笔记界面，请求上传相册图片
    public static final int request_code_uploadRevImg = 5; // 上传评论界面，请求上传相册图片
    public static final int request_code_uploadMsgImg = 6; // 上传消息界面，请求上传相册图片


    public static BottomBar bottomBar;
    public static ArrayList<Book> booksForBookcase = new ArrayList<>();
    public static RecyclerView bookcaseRV;
    public static ArrayList<Note> notesForAPage = new ArrayList<>();
    public static ArrayList<Note> notesForABook = new ArrayList<>();
    public static ArrayList<DeskMenuItem> DeskMenuItems = new ArrayList<DeskMenuItem>();
    public static ArrayList<NoteButton> noteButtons = new ArrayList<NoteButton>();

    public static RecyclerView noteTypeButtonsRV;
    public static ArrayList<Review> revsForANote = new ArrayList<>();
    public static ArrayList<User> usersAll = new ArrayList<User>();
    public static ArrayList<User> favorites = new ArrayList<User>();
    public static ArrayList<Dashang> dsToMeList = new ArrayList<>();
    public static ArrayList<Dashang> dsFromMeList = new ArrayList<>();
    public static ArrayList<Msg> msgsList = new ArrayList<>();

    // SharedPreferences tags
    public static final String spUIDtag = "uid";
    public static final String spPhoneTag = "phone";
    public static final String spNicknameTag = "nickname";
    public static final String spAvatarTag = "avatar";
    public static final String spLoginedTag = "logined";
    public static final String spPasswordTag = "password";

    // shared preferences
    public static SharedPreferences sharedPreferences;

    // 验证码，及收到它的手机号
    public static String verificationCode = null;
    public static String verificationPhone = null;

    // 点击书籍时，标记是新出版书籍，还是书架已有
    public static boolean isAddNewBook = false;

    // 全局变量，存放当前用户的uid
    public static String uid = null;

    // 当前打开书的id
    public static String currentBookId = null;

    // 当前页的id
    public static String currentPageId = null;

    // 当前打开笔记的id
    public static String currentNoteId = null;

    // 上传书/段图片，关于书籍的id
    public static String currentBookRoomId = null;
    public static String currentBookRoomNickname = null;
    public static String currentBookRoomPhone = null;
    public static String currentBookRoomAvatar = null;

    // 上传图片 拍照获得/从现有图片选出的 的图片类型
    public static String imgMimeType = null;

    // 上传笔记界面，笔记类型的newtype
    public static String currentNotenewType;

    // 上传图片
    public static int imgBoundaryToCompress = 150 * 1024;
    public static int imgMaxSize = 150 * 1024;
    public static long progressValue = 0;
    public static long totalSize = 0;
    public static String tmpImgName = null;


    // 画架界面，点击笔记button，获得所有笔记信息
    public static RecyclerView notesForABookRV;

    public static RecyclerView favoritesRV;
    public static RecyclerView revListRV;
    public static RecyclerView dashangFromMeRV;
    public static RecyclerView dashangToMeRV;
    public static RecyclerView msgRV;
    public static RecyclerView noteListRV;
    public static RecyclerView userListRV;
    /**
     * Runs once per process before any activity is created, which is what lets activities and
     * fragments use these statics.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        hdApplication = this;
        hdApplication.initializeInstance();
    }

    private void initializeInstance() {
        // The application context outlives any single activity, so fragments can keep using it for
        // layout managers and toasts.
        hdContext = getApplicationContext();
        // MODE_PRIVATE keeps the "HDSP" file readable only by this app.
        sharedPreferences = getSharedPreferences("HDSP", MODE_PRIVATE);
    }

    /**
     * Keeps the newest MainActivity, so that a recreated activity replaces the destroyed one.
     */
    public static void setMainActivity(MainActivity aMainActivity) {
        // As a static field it keeps the activity reachable until the next call replaces it.
        mainActivity = aMainActivity;
    }
}
