/*
 * Checks the 钱包, 消息 and 收藏 tabs against data the server holds for user 1 (林黛玉) and user 4 (史湘云).
 * User 4 has no tips, messages or favourites. The tests log in with loggedInAs, switch tabs, and
 * wait with waitUntil for the lists on HDApplication to fill. They then read recycler items and
 * follow taps into another user's room, which assertInRoomOf checks.
 */
package com.example.zb.hongdu;

import android.support.v7.widget.CardView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 钱包, 消息 and 收藏 against the seeded users, tips and messages.
 */
public class OtherTabsTest extends AppTestBase {

    /**
     * Seeds the login before the app starts, so it opens already logged in as user 1.
     */
    private void asUser1() {
        loggedInAs(1, "13800000001", "林黛玉", "ava1.png");
        startApp();
    }

    /**
     * A room opened from another tab lands on the home tab, which is kept first in the bottom bar
     * and selected. The titles are the nickname followed by " 的书橱" and " 的书桌". shoucang is the
     * expected favourite-button label: "取消收藏" when the owner is already a favourite, otherwise
     * "收藏".
     */
    private void assertInRoomOf(String title, String shoucang) {
        assertEquals(0, HDApplication.bottomBar.indexOfChild(view(R.id.tab_home)));
        assertTrue(view(R.id.tab_home).isSelected());
        assertShown(R.id.llRoom);
        assertEquals(title + " 的书橱", text(R.id.tvTitleOfBookcase));
        assertEquals(title + " 的书桌", text(R.id.tvTitleOfBookdesk));
        assertEquals("他的书屋", text(R.id.tab_home));
        assertEquals(shoucang, text(R.id.tvShoucang));
    }

    @Test
    public void walletShowsBalanceWithdrawAndTopUp() throws Exception {
        startApp();
        tab(HDApplication.tab_wallet);
        // Logged out, the balance reads 0.00 and a toast asks for login. Withdrawing with that
        // balance gets the under-50 tip, and the wallet stays on screen.
        assertEquals("0.00", text(R.id.tvQianbaoSum));
        assertTrue(ShadowToast.showedToast("登录后才能看到钱包金额"));
        click(R.id.tvTixian);
        assertEquals("钱包余额满50元才能提现哦", ShadowToast.getTextOfLatestToast());
        click(R.id.tvChongzhi);
        assertEquals("先用呗，以后再充值啦", ShadowToast.getTextOfLatestToast());
        click(R.id.tvViewDsList);
        assertEquals("登录后才能看到明细", ShadowToast.getTextOfLatestToast());
        assertShown(R.id.llWallet);

        // returning to the tab asks again
        loggedInAs(1, "13800000001", "林黛玉", "ava1.png");
        tab(HDApplication.tab_me);
        tab(HDApplication.tab_wallet);
        waitForText(R.id.tvQianbaoSum, "88.50");
        click(R.id.tvTixian);
        assertEquals("等等哦，提现功能正在开发中呢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipListsOpenTheOtherUsersRoom() {
        asUser1();
        tab(HDApplication.tab_favorites);
        tab(HDApplication.tab_wallet);
        // The tip list covers the wallet and hides the bottom bar.
        click(R.id.tvViewDsList);
        assertFalse(shown(R.id.llWallet));
        assertEquals(View.GONE, HDApplication.bottomBar.getVisibility());
        assertShown(R.id.flDsList);
        waitUntil("tips", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.dsToMeList.size() == 2 && HDApplication.dsFromMeList.size() == 1;
            }
        });
        assertEquals("薛宝钗爱读书也爱写笔记", itemText(R.id.rvDashangToMe, 0, R.id.tvHeNicknameInList));
        // Tips to me come newest first: 12月09日 before 12月03日.
        assertTrue(itemText(R.id.rvDashangToMe, 0, R.id.tvDsSumAndDate).endsWith("12月09日 12:00 打赏 2.50 元"));
        assertTrue(itemText(R.id.rvDashangToMe, 1, R.id.tvDsSumAndDate).endsWith("12月03日 12:00 打赏 5.00 元"));
        assertEquals("贾宝玉", itemText(R.id.rvDashangFromMe, 0, R.id.tvHeNicknameInList));

        item(R.id.rvDashangFromMe, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.llWallet).getVisibility());
        assertEquals(View.VISIBLE, HDApplication.bottomBar.getVisibility());
        assertInRoomOf("贾宝玉", "取消收藏");
        waitUntil("his books", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.booksForBookcase.size() == 1;
            }
        });
        assertEquals("西游记", HDApplication.booksForBookcase.get(0).bookname);
    }

    @Test
    public void emptyTipListsShowTheirTips() {
        // User 4 has neither received nor given tips, so both empty tips appear. Closing the list
        // brings the wallet back.
        loggedInAs(4, "13800000004", "史湘云", null);
        startApp();
        tab(HDApplication.tab_wallet);
        click(R.id.tvViewDsList);
        waitUntil("empty tips", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(R.id.flEmptyDsToMeTip) && shown(R.id.flEmptyDsFromMeTip);
            }
        });
        click(R.id.tvCloseDsList);
        assertShown(R.id.llWallet);
        assertFalse(shown(R.id.flDsList));
    }

    @Test
    public void messagesShowNewestFirstWithPicturesAndRooms() {
        asUser1();
        tab(HDApplication.tab_messages);
        waitUntil("messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.msgsList.size() == 3;
            }
        });
        // Messages come newest first. Item 1 is user 1's own message and item 2 is the other
        // party's. They differ in card colour, and on which avatar is visible.
        assertEquals("我也想看", itemText(R.id.rvMsg, 0, R.id.tvMsgTxt));
        assertEquals("好呀，明天给你", itemText(R.id.rvMsg, 1, R.id.tvMsgTxt));
        View mine = item(R.id.rvMsg, 1), theirs = item(R.id.rvMsg, 2);
        assertEquals(0xff44633f, ((CardView) mine.findViewById(R.id.cvMsg)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0xff515151, ((CardView) theirs.findViewById(R.id.cvMsg)).getCardBackgroundColor().getDefaultColor());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ivMyAva).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.ivHisAva).getVisibility());
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.ivHisAva).getVisibility());

        // The enlarged picture replaces the list and hides the bottom bar; tapping it restores
        // both.
        theirs.findViewById(R.id.ivMsgImg).performClick();
        idle();
        assertShown(R.id.ivMsgImgBig);
        assertFalse(shown(R.id.rvMsg));
        assertEquals(View.GONE, HDApplication.bottomBar.getVisibility());
        click(R.id.ivMsgImgBig);
        assertShown(R.id.rvMsg);
        assertEquals(View.VISIBLE, HDApplication.bottomBar.getVisibility());

        // Tapping the sender's avatar opens room 3. The long nickname 薛宝钗爱读书也爱写笔记 is cut to
        // 薛宝钗爱⋅⋅⋅ in the title.
        item(R.id.rvMsg, 0).findViewById(R.id.ivHisAva).performClick();
        idle();
        assertEquals("3", HDApplication.currentBookRoomId);
        assertShown(R.id.llRoom);
        assertEquals("薛宝钗爱⋅⋅⋅ 的书橱", text(R.id.tvTitleOfBookcase));
    }

    @Test
    public void noMessagesShowsTheEmptyTip() {
        // User 4 has no messages, so the list stays hidden behind the empty tip.
        loggedInAs(4, "13800000004", "史湘云", null);
        startApp();
        tab(HDApplication.tab_messages);
        waitUntil("empty tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(R.id.tvMsgEmptyTip);
            }
        });
        assertFalse(shown(R.id.rvMsg));
    }

    @Test
    public void favouritesAndUsersOpenTheirRooms() {
        asUser1();
        tab(HDApplication.tab_favorites);
        waitUntil("favourites and users", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.favorites.size() == 1 && HDApplication.usersAll.size() == 3;
            }
        });
        assertFalse(shown(R.id.flEmptyFavsTip));
        // 贾宝玉 is user 1's one favourite and first in the user list, with one book.
        assertEquals("贾宝玉", itemText(R.id.rvFavorites, 0, R.id.tvUserNicknameInList));
        assertEquals("贾宝玉", itemText(R.id.rvUserList, 0, R.id.tvUserNicknameInList));
        assertEquals("书橱中共有 1 本书", itemText(R.id.rvUserList, 0, R.id.tvBooknum));

        item(R.id.rvFavorites, 0).performClick();
        idle();
        assertInRoomOf("贾宝玉", "取消收藏");

        tab(HDApplication.tab_favorites);
        // Beyond the first entry, the user list is not assumed to be in a fixed order. This picks
        // index 1 or 2, whichever holds user 4, whose room shows "收藏" because user 1 has not
        // favourited her.
        int other = HDApplication.usersAll.get(1).userId == 4 ? 1 : 2;
        item(R.id.rvUserList, other).performClick();
        idle();
        assertInRoomOf("史湘云", "收藏");
    }

    @Test
    public void noFavouritesShowsTheEmptyTip() {
        // With no favourites, the empty tip shows, while the user list still loads all three
        // users.
        loggedInAs(4, "13800000004", "史湘云", null);
        startApp();
        tab(HDApplication.tab_favorites);
        waitUntil("empty tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(R.id.flEmptyFavsTip) && HDApplication.usersAll.size() == 3;
            }
        });
    }
}
