/*
 * Exercises the 书屋 home tab: the user's own bookcase and desk, paging through a book with its page
 * notes, deleting, the overlays for a book's notes and a note's reviews, and other users' rooms.
 * Most tests start from asUser1WithBooks and open a book with openBook. Desk menu items are
 * addressed by index through menu(i), in the order listed at 622: 0 and 1 page back and forward,
 * and 3 opens the book's notes. pageToEnd and assertDisabled treat a page button that cannot be
 * used as unclickable and grey. openHisRoom enters another room by setting the room id and
 * nickname on HDApplication before calling switchRoom.
 */
package com.example.zb.hongdu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 书屋: bookcase, desk, paging, deleting, notes, reviews and others' rooms.
 */
public class RoomTest extends AppTestBase {

    /** Pages past the first or last page, which greys that button out. */
    private void pageToEnd(final int type) {
        // One click is expected to run off the end. The current page must therefore already be the
        // first or last in that direction, or the button never turns unclickable.
        menu(type).performClick();
        waitUntil("end of the book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !menu(type).isClickable();
            }
        });
        assertDisabled(menu(type));
    }

    /** Opens 贾宝玉's room, which holds one book, as a tap on his avatar does. */
    private void openHisRoom() {
        // Both the id and the nickname are set before switchRoom, and the wait then ends once the
        // room's one book has loaded.
        HDApplication.currentBookRoomId = "2";
        HDApplication.currentBookRoomNickname = "贾宝玉";
        com.example.zb.hongdu.common.Miscellaneous.switchRoom();
        waitUntil("his books", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.booksForBookcase.size() == 1;
            }
        });
    }

    private void assertDisabled(TextView button) {
        assertFalse(button.isClickable());
        // Disabled means both unclickable and grey #757575; either alone fails.
        assertEquals(Color.parseColor("#757575"), button.getCurrentTextColor());
    }

    @Test
    public void bookcaseListsMyBooksNewestReadFirst() {
        asUser1WithBooks();
        // Books are ordered by last reading. 空白之书, third, has no pages and is used as the empty
        // book below.
        assertEquals("唐诗三百首", HDApplication.booksForBookcase.get(0).bookname);
        assertEquals("空白之书", HDApplication.booksForBookcase.get(2).bookname);
        assertEquals("我的书橱", text(R.id.tvTitleOfBookcase));
        assertEquals("我的书桌", text(R.id.tvTitleOfBookdesk));
        assertShown(R.id.tvAddBook);
        assertShown(R.id.rvBooklistInBookcase);
        assertFalse(shown(R.id.tvNoBookTip));
    }

    @Test
    public void emptyBookcaseShowsItsTips() {
        // User 4 owns no books, so both the bookcase tip and the desk's empty tip show.
        loggedInAs(4, "13800000004", "史湘云", null);
        startApp();
        waitUntil("empty bookcase", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(R.id.tvNoBookTip);
            }
        });
        assertEquals(activity.getString(R.string.empty_desk_tip), text(R.id.tvDeskEmptyTip));
    }

    @Test
    public void opensABookAndPagesThrough() throws Exception {
        asUser1WithBooks();
        openBook(1, "page3.png");
        View cover = item(R.id.rvBooklistInBookcase, 1).findViewById(R.id.ivBookcoverInBookcase);
        // The open book's cover in the list is marked with a yellow background.
        assertEquals(Color.YELLOW, ((ColorDrawable) cover.getBackground()).getColor());
        assertShown(R.id.flMenuItemsInBookdesk);
        String[] menuTexts = {"上一页", "下一页", "写笔记", "读笔记", "上传新页", "修改书籍"};
        for (int i = 0; i < menuTexts.length; i++) {
            assertEquals(menuTexts[i], menu(i).getText().toString());
        }
        assertShown(R.id.llDeskRead);
        waitForPageNotes(2);
        assertEquals("都云作者痴，谁解其中味", itemText(R.id.rvNotesOfPage, 0, R.id.tvNoteText));

        // the newest page is the last one
        pageToEnd(1);
        assertEquals("page3.png", text(R.id.tvHiddenPageImgName));

        // Going back from page3 reaches page2, with no notes, then page1, with one note. Paging
        // back past page1 greys the back button, and paging forward again re-enables it.
        page(0, "page2.png");
        waitForPageNotes(0);
        page(0, "page1.png");
        waitForPageNotes(1);
        pageToEnd(0);
        page(1, "page2.png");
        assertTrue(menu(0).isClickable());

        // a page that can't be had leaves no loading picture behind
        stopServer();
        menu(1).performClick();
        waitForToast("服务器无响应，请稍后重试");
        assertFalse(shown(R.id.ivPageInDeskLoading));
        assertShown(R.id.ivCurrentPageInBookdesk);
    }

    @Test
    public void bookWithoutPagesShowsTheEmptyBookText() {
        asUser1WithBooks();
        // For the book with no pages, no page id is set, the reading area stays hidden and both
        // page buttons are disabled.
        item(R.id.rvBooklistInBookcase, 2).findViewById(R.id.ivBookcoverInBookcase).performClick();
        waitForText(R.id.tvDeskEmptyTip, activity.getString(R.string.empty_book_tip));
        assertFalse(shown(R.id.llDeskRead));
        assertNull(HDApplication.currentPageId);
        assertDisabled(menu(0));
        assertDisabled(menu(1));
    }

    @Test
    public void deletesOwnBooksOnly() {
        asUser1WithBooks();
        // Long-pressing one of your own books asks for confirmation, and the positive button
        // deletes it, leaving 红楼梦 second of two.
        item(R.id.rvBooklistInBookcase, 2).findViewById(R.id.ivBookcoverInBookcase).performLongClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要删除这本书吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("bookcase without it", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.booksForBookcase.size() == 2;
            }
        });
        assertEquals("红楼梦", HDApplication.booksForBookcase.get(1).bookname);

        openHisRoom();
        // In another user's room a long press opens no dialog, so the latest dialog is still the
        // same object.
        Dialog before = ShadowDialog.getLatestDialog();
        item(R.id.rvBooklistInBookcase, 0).findViewById(R.id.ivBookcoverInBookcase).performLongClick();
        idle();
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void readsTheNotesOfABook() {
        asUser1WithBooks();
        openBook(1, "page3.png");
        // The book's notes replace the room, and they list 都云作者痴 first and 开卷第一回 last. Closing
        // them restores the room and the bottom bar.
        menu(3).performClick();
        idle();
        assertFalse(shown(R.id.llRoom));
        assertShown(R.id.llBrowseNotesOfABook);
        waitUntil("notes of the book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.notesForABook.size() == 3 && shown(R.id.rvNotesOfABook);
            }
        });
        assertEquals("都云作者痴，谁解其中味", itemText(R.id.rvNotesOfABook, 0, R.id.tvNoteText));
        assertEquals("开卷第一回", itemText(R.id.rvNotesOfABook, 2, R.id.tvNoteText));
        click(R.id.tvCloseNotesOfABook);
        assertShown(R.id.llRoom);
        assertEquals(View.VISIBLE, HDApplication.bottomBar.getVisibility());

        // Book 0 has no notes, so its list shows the no_notes tip.
        openBook(0, "page4.png");
        menu(3).performClick();
        waitForText(R.id.tvTipReadNotsForABook, activity.getString(R.string.no_notes));
    }

    @Test
    public void opensANoteItsReviewsAndAReviewersRoom() {
        asUser1WithBooks();
        openBook(1, "page3.png");
        waitForPageNotes(2);
        // The enlarged note's review count arrives after the note opens, hence the wait before
        // tapping it.
        item(R.id.rvNotesOfPage, 1).performClick();
        idle();
        assertShown(R.id.flNoteBig);
        assertEquals("满纸荒唐言，一把辛酸泪", text(R.id.tvNoteTextBig));
        waitForText(R.id.tvRevNumOfNote, "2");
        click(R.id.tvRevNumOfNote);
        assertShown(R.id.flRevList);
        assertEquals("薛宝钗爱读书也爱写笔记", itemText(R.id.rvRevList, 0, R.id.tvReviewerNickname));
        final View withPicture = item(R.id.rvRevList, 1);
        assertEquals("说得好", ((TextView) withPicture.findViewById(R.id.tvRevText)).getText().toString());
        // The review picture loads after the list shows, so the test waits before tapping it.
        waitUntil("review picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withPicture.findViewById(R.id.ivRevImg).isShown();
            }
        });
        withPicture.findViewById(R.id.ivRevImg).performClick();
        idle();
        assertShown(R.id.ivRevImgBig);
        assertFalse(shown(R.id.flRevList));
        click(R.id.ivRevImgBig);
        assertShown(R.id.flRevList);
        click(R.id.tvRevReadClose);
        assertFalse(shown(R.id.flRevList));
        // Each overlay closes with its own button, the review list before the note.
        click(R.id.tvNoteBigClose);
        assertFalse(shown(R.id.flNoteBig));

        // from the book's note list
        menu(3).performClick();
        waitUntil("notes of the book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.notesForABook.size() == 3;
            }
        });
        // The same note reached from the book's note list. Tapping a reviewer's avatar closes both
        // overlays and opens 贾宝玉's room, id 2.
        item(R.id.rvNotesOfABook, 1).performClick();
        waitForText(R.id.tvRevNumOfNote, "2");
        click(R.id.tvRevNumOfNote);
        item(R.id.rvRevList, 1).findViewById(R.id.ivReviewerAva).performClick();
        idle();
        assertFalse(shown(R.id.flNoteBig));
        assertFalse(shown(R.id.llBrowseNotesOfABook));
        assertShown(R.id.llRoom);
        assertEquals("2", HDApplication.currentBookRoomId);
        assertEquals("贾宝玉 的书橱", text(R.id.tvTitleOfBookcase));
    }

    @Test
    public void othersRoomHidesOwnerActionsAndFavourites() {
        asUser1WithBooks();
        tab(HDApplication.tab_favorites);
        // Picks whichever of index 1 or 2 holds user 3.
        int other = HDApplication.usersAll.get(1).userId == 3 ? 1 : 2;
        item(R.id.rvUserList, other).performClick();
        idle();
        assertEquals("薛宝钗爱⋅⋅⋅ 的书橱", text(R.id.tvTitleOfBookcase));
        assertEquals("他的书屋", text(R.id.tab_home));
        // In another user's room, adding a book is hidden and the toolbar with the favourite
        // button is shown.
        assertFalse(shown(R.id.tvAddBook));
        assertShown(R.id.llOthersBookcaseToolbar);

        // Each tap flips the label and leaves the toolbar shown without its loading picture. The
        // favourites list refreshes from one to two and back.
        click(R.id.tvShoucang);
        waitForText(R.id.tvShoucang, "取消收藏");
        assertShown(R.id.llOthersBookcaseToolbar);
        assertFalse(shown(R.id.ivOthersActionLoading));
        waitUntil("favourites refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.favorites.size() == 2;
            }
        });
        click(R.id.tvShoucang);
        waitForText(R.id.tvShoucang, "收藏");
        waitUntil("favourites refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.favorites.size() == 1;
            }
        });

        // in 贾宝玉's room the desk menu keeps only the reading items
        openHisRoom();
        openBook(0, "page5.png");
        // Of the writing items, only 读笔记 stays visible: 写笔记, 上传新页 and 修改书籍 are hidden.
        assertTrue(menu(3).isShown());
        assertFalse(menu(2).isShown());
        assertFalse(menu(4).isShown());
        assertFalse(menu(5).isShown());
    }
}
