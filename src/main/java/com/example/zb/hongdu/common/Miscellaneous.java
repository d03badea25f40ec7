/*
 * Static helpers that drive the app's screens by flipping visibility, colours and titles of views
 * reached through HDApplication's shared static fields (stored activities, bottom bar, recycler
 * views), plus two string helpers for display text. Views are looked up by id on the stored
 * activity at each call, so that activity must already hold its inflated layout. Room switching
 * runs switchRoom, then showMyRoom, then switchRoomNoSkip, which picks owner or visitor labels,
 * clears the desk and requests the room's books. On the desk, the menu-items bar and the note
 * toolbar take turns being shown.
 */
package com.example.zb.hongdu.common;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.model.Book;
import com.example.zb.hongdu.tool.CheckLogin;
import com.roughike.bottombar.BottomBarTab;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Miscellaneous {
    /**
     * Greys the previous-page label and makes it ignore taps; enablePrevPageBtn restores white
     * text and clickability, and the next-page pair below does the same for tvNextPage.
     */
    public static void disablePrevPageBtn() {
        HDApplication.tvPrevPage.setTextColor(Color.parseColor("#757575"));
        HDApplication.tvPrevPage.setClickable(false);
    }

    public static void disableNextPageBtn() {
        HDApplication.tvNextPage.setTextColor(Color.parseColor("#757575"));
        HDApplication.tvNextPage.setClickable(false);
    }

    public static void enablePrevPageBtn() {
        HDApplication.tvPrevPage.setTextColor(Color.parseColor("#ffffff"));
        HDApplication.tvPrevPage.setClickable(true);
    }

    public static void enableNextPageBtn() {
        HDApplication.tvNextPage.setTextColor(Color.parseColor("#ffffff"));
        HDApplication.tvNextPage.setClickable(true);
    }

    /**
     * Swaps the current page image for the loading image; GONE rather than INVISIBLE removes the
     * page image from layout, and hiddenPageInDeskLoading reverses both steps.
     */
    public static void showPageInDeskLoading() {
        ((ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivCurrentPageInBookdesk))
                .setVisibility(View.GONE);
        ((ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivPageInDeskLoading)).
                setVisibility(View.VISIBLE);
    }

    public static void hiddenPageInDeskLoading() {
        ((ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivCurrentPageInBookdesk))
                .setVisibility(View.VISIBLE);
        ((ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivPageInDeskLoading)).
                setVisibility(View.GONE);
    }

    /**
     * currentBookId is held as a string and parsed to int, so a non-numeric value throws
     * NumberFormatException; the bookcase list is scanned in order and the first book with an
     * equal bookId wins, e.g. "12" returns the entry whose bookId is 12. Returns null when no id
     * is set or no entry matches.
     */
    public static Book getCurrentBook() {
        if (HDApplication.currentBookId != null) {
            int currentBookId = Integer.valueOf(HDApplication.currentBookId);
            for(int i = 0; i < HDApplication.booksForBookcase.size(); i++) {
                if(HDApplication.booksForBookcase.get(i).bookId == currentBookId) {
                    return HDApplication.booksForBookcase.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Two gates apply in order: the user must be logged in, then a page must be open; each failure
     * shows its own toast and leaves the toolbars untouched.
     */
    public static void showNoteToolbar() {
        if(CheckLogin.hasLogined()) {
            if (HDApplication.currentPageId != null) {
                // 切换工具条
                ((FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flMenuItemsInBookdesk))
                        .setVisibility(View.GONE);

                LinearLayout llNoteToolbar = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llNoteToolbar);
                llNoteToolbar.setVisibility(View.VISIBLE);

                // 强制刷新一下
                LinearLayout llDeskToolbarWrapper = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llDeskToolbarWrapper);
                // forceLayout flags the wrapper so the next layout pass measures it again with the
                // toolbar swap applied.
                llDeskToolbarWrapper.forceLayout();
            } else {
                Toast.makeText(HDApplication.hdContext, "先有书页，才能做笔记哦", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(HDApplication.hdContext, "登录后才能添加笔记，请到 我的资料 登录", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The menu adapter is told its data changed before its bar is shown again, so the items
     * reflect any state altered while the note toolbar was up.
     */
    public static void showDeskToolbar() {
        HDApplication.menuItemsInDeskRV.getAdapter().notifyDataSetChanged();

        ((FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flMenuItemsInBookdesk))
                .setVisibility(View.VISIBLE);
        ((LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llNoteToolbar))
                .setVisibility(View.GONE);
    }

    /**
     * Runs the same steps as showDeskToolbar: refresh the menu adapter, show the menu bar, hide
     * the note toolbar.
     */
    public static void showReadOnlyDeskToolbar() {
        HDApplication.menuItemsInDeskRV.getAdapter().notifyDataSetChanged();

        ((FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flMenuItemsInBookdesk))
                .setVisibility(View.VISIBLE);
        ((LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llNoteToolbar))
                .setVisibility(View.GONE);
    }

    /**
     * Shows the room content together with the bottom bar; hiddenMyRoom hides both.
     */
    public static void showMyRoom() {
        HDApplication.bottomBar.setVisibility(View.VISIBLE);
        LinearLayout llRoom = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llRoom);
        llRoom.setVisibility(View.VISIBLE);
    }

    public static void hiddenMyRoom() {
        HDApplication.bottomBar.setVisibility(View.GONE);
        LinearLayout llRoom = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llRoom);
        llRoom.setVisibility(View.GONE);
    }

    /**
     * flNoteBig is shown or hidden by this pair only; nothing else here touches it.
     */
    public static void showNoteBig() {
        ((FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flNoteBig)).setVisibility(View.VISIBLE);
    }

    public static void hiddenNoteBig() {
        ((FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flNoteBig)).setVisibility(View.GONE);
    }

    /**
     * Puts the desk into its empty state: the empty tip replaces the reading area and both
     * toolbars are hidden, so neither reappears until showDeskToolbar or showNoteToolbar runs.
     */
    public static void resetDesk() {
        LinearLayout llDeskRead = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llDeskRead);
        FrameLayout flDeskEmptyTip = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flDeskEmptyTip);
        llDeskRead.setVisibility(View.GONE);
        flDeskEmptyTip.setVisibility(View.VISIBLE);

        // 隐藏系统工具条和笔记工具条
        FrameLayout flMenuItemsInBookdesk = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flMenuItemsInBookdesk);
        flMenuItemsInBookdesk.setVisibility(View.GONE);
        LinearLayout llNoteToolbar = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llNoteToolbar);
        llNoteToolbar.setVisibility(View.GONE);
    }

    public static void switchRoom() {
        // A room opened from a book's note list shows instead of that list.
        HDApplication.roomFragmentActivity.findViewById(R.id.llBrowseNotesOfABook).setVisibility(View.GONE);
        // The room and bottom bar are made visible before the labels and bookcase are refreshed.
        showMyRoom();
        switchRoomNoSkip();
        // Selects the home tab so the bottom bar matches the room now on screen.
        HDApplication.bottomBar.selectTabAtPosition(HDApplication.tab_home);
    }

    /**
     * Owner view: fixed own-room titles, the add-book control shown and the visitor toolbar
     * hidden.
     */
    private static void setRoomToMe() {
        TextView tvTitleOfBookcase = (TextView) HDApplication.roomFragmentActivity
                .findViewById(R.id.tvTitleOfBookcase);
        TextView tvTitleOfBookdesk = (TextView) HDApplication.roomFragmentActivity
                .findViewById(R.id.tvTitleOfBookdesk);
        TextView tvAddBook = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvAddBook);
        LinearLayout llOthersBookcaseToolbar = (LinearLayout) HDApplication.roomFragmentActivity
                .findViewById(R.id.llOthersBookcaseToolbar);
        BottomBarTab homeTab = HDApplication.bottomBar.getTabAtPosition(HDApplication.tab_home);
        tvTitleOfBookcase.setText("我的书橱");
        tvTitleOfBookdesk.setText("我的书桌");
        tvAddBook.setVisibility(View.VISIBLE);
        homeTab.setTitle("我的书屋");
        llOthersBookcaseToolbar.setVisibility(View.GONE);
    }

    /**
     * Visitor view: titles carry the room owner's nickname, adding books is hidden, and the
     * toolbar for acting on someone else's bookcase is shown.
     */
    private static void setRoomToHe() {
        TextView tvTitleOfBookcase = (TextView) HDApplication.roomFragmentActivity
                .findViewById(R.id.tvTitleOfBookcase);
        TextView tvTitleOfBookdesk = (TextView) HDApplication.roomFragmentActivity
                .findViewById(R.id.tvTitleOfBookdesk);
        TextView tvAddBook = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvAddBook);
        LinearLayout llOthersBookcaseToolbar = (LinearLayout) HDApplication.roomFragmentActivity
                .findViewById(R.id.llOthersBookcaseToolbar);
        BottomBarTab homeTab = HDApplication.bottomBar.getTabAtPosition(HDApplication.tab_home);

        // Nicknames of 8 chars or fewer are used whole.
        String nickname = HDApplication.currentBookRoomNickname;
        if(HDApplication.currentBookRoomNickname.length() > 8) {
            try {
                // substring counts non-ASCII chars double, so 10 Latin letters keep 8 but 10
                // Chinese chars keep 4 before the dots are added.
                nickname = Miscellaneous.substring(HDApplication.currentBookRoomNickname, 8) + "⋅⋅⋅";
            }catch (UnsupportedEncodingException e) {
                // Length is above 8 here, so at least 9 chars exist and substring(0, 9) stays in
                // range.
                nickname = HDApplication.currentBookRoomNickname.substring(0, 9) + "⋅⋅⋅";
            }
        }
        tvTitleOfBookcase.setText(nickname + " 的书橱");
        tvTitleOfBookdesk.setText(nickname + " 的书桌");
        tvAddBook.setVisibility(View.GONE);
        homeTab.setTitle("他的书屋");
        llOthersBookcaseToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the bookcase for whichever room currentBookRoomId names, without changing tabs or
     * the room's visibility. With no room id, the own-room labels are shown over an emptied
     * bookcase and a login toast.
     */
    public static void switchRoomNoSkip() {
        TextView emptyBookcaseTip = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvNoBookTip);

        if (HDApplication.currentBookRoomId != null) {
            emptyBookcaseTip.setVisibility(View.GONE);
            HDApplication.bookcaseRV.setVisibility(View.VISIBLE);

            // The room is the user's own exactly when its id equals uid.
            if (HDApplication.currentBookRoomId.equals(HDApplication.uid)) {
                setRoomToMe();
            } else {
                setRoomToHe();
            }

            resetDesk();
            // The desk is cleared first, then the room id is passed to Data.getMyBooks.
            new Data().getMyBooks(HDApplication.currentBookRoomId);
        } else {
            setRoomToMe();
            emptyBookcaseTip.setVisibility(View.VISIBLE);
            // The list is cleared and the adapter notified before the view is hidden, so the
            // adapter never keeps rows for removed books.
            HDApplication.booksForBookcase.clear();
            HDApplication.bookcaseRV.getAdapter().notifyDataSetChanged();
            HDApplication.bookcaseRV.setVisibility(View.GONE);
            resetDesk();
            Toast.makeText(HDApplication.hdContext, "登录后才能看到书籍", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the visitor toolbar for its loading image; hideOthersToolbarLoading reverses the swap.
     */
    public static void showOthersToolbarLoading() {
        LinearLayout llOthersBookcaseToolbar = (LinearLayout) HDApplication.roomFragmentActivity
                .findViewById(R.id.llOthersBookcaseToolbar);
        ImageView ivOthersActionLoading = (ImageView) HDApplication.roomFragmentActivity
                .findViewById(R.id.ivOthersActionLoading);
        llOthersBookcaseToolbar.setVisibility(View.GONE);
        ivOthersActionLoading.setVisibility(View.VISIBLE);
    }

    public static void hideOthersToolbarLoading() {
        LinearLayout llOthersBookcaseToolbar = (LinearLayout) HDApplication.roomFragmentActivity
                .findViewById(R.id.llOthersBookcaseToolbar);
        ImageView ivOthersActionLoading = (ImageView) HDApplication.roomFragmentActivity
                .findViewById(R.id.ivOthersActionLoading);
        llOthersBookcaseToolbar.setVisibility(View.VISIBLE);
        ivOthersActionLoading.setVisibility(View.GONE);
    }

    /**
     * Returns the wallet screen to its main panel: wallet and bottom bar visible, the list frame
     * hidden behind its open label.
     */
    public static void showWalletPanel() {
        LinearLayout llWallet = (LinearLayout) HDApplication.walletFragmentActivity.findViewById(R.id.llWallet);
        FrameLayout flDsList = (FrameLayout) HDApplication.walletFragmentActivity.findViewById(R.id.flDsList);
        TextView tvViewDsList = (TextView) HDApplication.walletFragmentActivity.findViewById(R.id.tvViewDsList);
        HDApplication.bottomBar.setVisibility(View.VISIBLE);
        llWallet.setVisibility(View.VISIBLE);
        tvViewDsList.setVisibility(View.VISIBLE);
        flDsList.setVisibility(View.GONE);
    }

    /**
     * The inverse of showWalletPanel: the list frame takes the screen and the bottom bar is
     * hidden.
     */
    public static void hideWalletPanel() {
        LinearLayout llWallet = (LinearLayout) HDApplication.walletFragmentActivity.findViewById(R.id.llWallet);
        FrameLayout flDsList = (FrameLayout) HDApplication.walletFragmentActivity.findViewById(R.id.flDsList);
        TextView tvViewDsList = (TextView) HDApplication.walletFragmentActivity.findViewById(R.id.tvViewDsList);
        llWallet.setVisibility(View.GONE);
        tvViewDsList.setVisibility(View.GONE);
        HDApplication.bottomBar.setVisibility(View.GONE);
        flDsList.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a timestamp string in the "M/d/yy H:m" shape into a short label against the current
     * time formatted the same way. Same day gives "HH:mm", another day in the same year gives
     * "MM月dd日 HH:mm", and another year prefixes "yy年". Any input that fails to split into these
     * parts, including null, ends in the catch and yields null.
     */
    public static String dateTimeTipTranslater(String dtStr) {
        try {
            Date dt = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            String nowStr = sdf.format(dt);
            // Date and time must be separated by one space; seconds, if present, are ignored.
            String[] dtArr = dtStr.split(" ");
            String[] nowArr = nowStr.split(" ");
            String[] dtMDYArr = dtArr[0].split("/");
            String[] nowMDYArr = nowArr[0].split("/");
            String[] dtHMArr = dtArr[1].split(":");
            String[] nowHMArr = nowArr[1].split(":");
            String dtY = dtMDYArr[2], dtM = dtMDYArr[0], dtD = dtMDYArr[1],
                    dtH = dtHMArr[0], dtMin = dtHMArr[1], nowY = nowMDYArr[2], nowM = nowMDYArr[0], nowD = nowMDYArr[1],
                    nowH = nowHMArr[0], nowMin = nowHMArr[1];

            boolean showYear = true;
            // Padding one-digit parts before comparing makes "5" and "05" equal.
            if(dtY.length() < 2) dtY = "0" + dtY;
            if(nowY.length() < 2) nowY = "0" + nowY;
            if(dtY.equals(nowY)) showYear = false;

            if(dtH.length() < 2) dtH = "0" + dtH;
            if(dtMin.length() < 2) dtMin = "0" + dtMin;
            // Hour and minute are always kept, e.g. "9:7" becomes "09:07".
            String result = dtH + ":" + dtMin;

            if(dtM.length() < 2) dtM = "0" + dtM;
            if(nowM.length() < 2) nowM = "0" + nowM;
            if(dtD.length() < 2) dtD = "0" + dtD;
            if(nowD.length() < 2) nowD = "0" + nowD;

            // The month and day are added whenever the year, month or day differs from now; the
            // year is added only when the year itself differs.
            if(showYear || !dtM.equals(nowM) || !dtD.equals(nowD)) {
                String mdStr = dtM + "月" + dtD + "日";
                if(showYear) {
                    result = dtY + "年" + mdStr + " " + result;
                }else {
                    result = mdStr + " " + result;
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true for any char whose UTF-8 encoding takes more than one byte, which covers all
     * non-ASCII chars, not only Chinese ones.
     */
    private static boolean isChineseChar(char c) {
        try {
            return String.valueOf(c).getBytes("UTF-8").length > 1;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Shortens a string to a display width of count, where ASCII chars use one unit and other
     * chars use two: each wide char appended also lowers count. Example "ab中文cd" with count 4: a
     * and b are taken, 中 drops count to 3, and the loop stops at i = 3, giving "ab中". The string
     * is returned unchanged when null, empty, count is 0 or less, or its UTF-8 byte length is at
     * most count.
     */
    public static String substring(String orignal, int count) throws UnsupportedEncodingException {
        if(orignal != null && !"".equals(orignal)) {
            orignal = new String(orignal.getBytes(), "UTF-8");
            // Wide chars lower count as the loop goes, so the loop also stops at the string's end.
            if(count > 0 && count < orignal.getBytes("UTF-8").length) {
                StringBuffer buff = new StringBuffer();
                char c;
                // Both bounds are needed: count limits the width taken and the length check stops
                // the index running past the last char.
                for(int i = 0; i < count && i < orignal.length(); ++i) {
                    System.out.println(count);
                    c = orignal.charAt(i);
                    buff.append(c);
                    if(isChineseChar(c)) {
                        --count;
                    }
                }
                orignal = new String(buff.toString().getBytes(), "UTF-8");
            }
        }
        return orignal;
    }

    /**
     * Hides the message list and bottom bar and shows the full-size image view. The image is
     * fetched from the server URL resource plus the getLyImg path with imgName as its query value;
     * Glide loads asynchronously, so the view is shown before the image arrives.
     */
    public static void showMsgImgBig(String imgName) {
        HDApplication.msgRV.setVisibility(View.GONE);
        HDApplication.bottomBar.setVisibility(View.GONE);

        ImageView ivMsgImgBig = (ImageView) HDApplication.msgFragmentActivity.findViewById(R.id.ivMsgImgBig);
        Glide.with(HDApplication.hdContext)
                .load(HDApplication.mainActivity.getString(R.string.url)
                        + "Home/getLyImg?lyImgName=" + imgName)
                .into(ivMsgImgBig);
        ivMsgImgBig.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a one-letter note type to its icon; a type matching no case leaves the ImageView as it
     * was, and a null type throws NullPointerException at the string switch.
     */
    public static void setNoteTypeImg(String type, ImageView iv) {
        switch (type) {
            case "C" :
                Glide.with(HDApplication.hdContext).load(R.drawable.ic_c).into(iv);
                break;
            case "K" :
                Glide.with(HDApplication.hdContext).load(R.drawable.ic_k).into(iv);
                break;
            case "E" :
                Glide.with(HDApplication.hdContext).load(R.drawable.ic_e).into(iv);
                break;
            case "A" :
                Glide.with(HDApplication.hdContext).load(R.drawable.ic_a).into(iv);
                break;
            case "G" :
                Glide.with(HDApplication.hdContext).load(R.drawable.ic_g).into(iv);
                break;
            case "?" :
                Glide.with(HDApplication.hdContext).load(R.drawable.ic_question_mark).into(iv);
                break;
            case "S" :
                Glide.with(HDApplication.hdContext).load(R.drawable.ic_s).into(iv);
                break;
        }
    }
}
