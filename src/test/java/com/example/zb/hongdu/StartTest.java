package com.example.zb.hongdu;

import android.support.v7.widget.RecyclerView;

import com.example.zb.hongdu.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startsOnTheRoomAndOpensEveryTab() {
        startApp();
        assertShown(R.id.llRoom);
        assertShown(R.id.tvNoBookTip);
        assertTrue(ShadowToast.showedToast("登录后才能看到书籍"));

        tab(HDApplication.tab_favorites);
        assertShown(R.id.rvFavorites);
        assertShown(R.id.rvUserList);
        assertTrue(ShadowToast.showedToast("登录后才能看到藏品"));

        tab(HDApplication.tab_messages);
        assertShown(R.id.rvMsg);
        assertTrue(ShadowToast.showedToast("登录后才能看到消息"));

        tab(HDApplication.tab_wallet);
        assertShown(R.id.llWallet);
        assertEquals("0.00", text(R.id.tvQianbaoSum));

        tab(HDApplication.tab_me);
        assertShown(R.id.meHome);
        assertShown(R.id.btnRegYourself);
        assertEquals("登录", text(R.id.btnLoginInOrOut));
    }

    @Test
    public void aRecreatedActivityReplacesTheDestroyedOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        controller.recreate();
        idle();
        assertSame(controller.get(), HDApplication.mainActivity);
    }
}
