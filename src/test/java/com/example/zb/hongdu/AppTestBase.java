/*
 * Base for Robolectric tests that drive MainActivity against a local server process started before
 * and stopped after every test. setUp first resets HDApplication's static state and Glide, then
 * launches the server and waits for its port. Helpers seed a login, start the app and poll the
 * main looper until a view, toast or list state appears. Shared steps open books, desk menu items
 * and page notes.
 */
package com.example.zb.hongdu;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.zb.hongdu.activity.MainActivity;
import com.example.zb.hongdu.tool.MyTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stand-in server (stubs/server) for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * One process per test; stopServer must run before the next startServer uses port 8088 again.
     */
    private static Process server;
    protected MainActivity activity;

    public static void startServer() throws Exception {
        // Runs Server.java with this JVM's java launcher, which compiles and runs a single source
        // file directly; its combined output goes to a log file under target.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/Server.java")
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
        // Polls port 8088 every 100 ms for up to 60 s; a dead process fails at once instead of
        // waiting out the minute.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket ignored = new Socket("localhost", 8088)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) {
                    throw new IllegalStateException("stand-in server did not start, see target/stand-in-server.log");
                }
                Thread.sleep(100);
            }
        }
    }

    public static void stopServer() throws Exception {
        server.destroy();
        // Waiting for exit frees the port before the next test starts another server.
        server.waitFor();
    }

    @Before
    public void setUp() throws Exception {
        // Statics are reset before the server starts, so no test sees values left by the previous
        // one.
        setUpStatics();
        startServer();
    }

    /** HDApplication's statics outlive a test; a new test starts as a new process would. */
    protected void setUpStatics() throws Exception {
        // For public static non-final fields, lists are emptied in place and other object fields
        // are set to null, except the named ones the app sets up once; primitives are kept.
        for (Field f : HDApplication.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                if (f.get(null) instanceof ArrayList) {
                    ((ArrayList<?>) f.get(null)).clear();
                } else if (!f.getType().isPrimitive() && !f.getName().matches("hdApplication|hdContext|sharedPreferences|folderNameOfTakePhoto|prefixOfPhotoName")) {
                    f.set(null, null);
                }
            }
        }
        // Set explicitly after the loop so each test starts with this flag false.
        HDApplication.isAddNewBook = false;
        // Also clears HDApplication.verificationCode and stops any countdown.
        MyTimer.cancelTimer();
        // Called reflectively to drop the Glide singleton, so each test gets a new one.
        Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    protected void grantSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /** Logs in as a seeded user the way a former login leaves it in the preferences. */
    protected void loggedInAs(int uid, String phone, String nickname, String avatar) {
        SharedPreferences.Editor editor = HDApplication.sharedPreferences.edit();
        // commit writes synchronously, so the entries exist before the app starts.
        editor.putString("uid", String.valueOf(uid)).putString("phone", phone).putString("nickname", nickname)
                .putString("avatar", avatar).putString("logined", "true").commit();
    }

    protected MainActivity startApp() {
        // setup drives the activity through create, start and resume before the first idle.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Lets the main looper and the app's background requests run for a moment. */
    protected void idle() {
        // Twenty rounds of 16 ms looper time plus 5 ms real sleep, about 320 ms of looper time,
        // giving background threads real time to answer.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            sleep(5);
        }
    }

    protected void waitUntil(String what, Callable<Boolean> condition) {
        // Polls for up to 20 s; a condition that throws, such as on a view not yet created, counts
        // as not met yet. On success, idle() runs once more so follow-up work settles.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                if (condition.call()) {
                    idle();
                    return;
                }
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    protected void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The item view at a position of a list, once the list has laid it out. */
    protected View item(final int listId, final int position) {
        ((RecyclerView) view(listId)).scrollToPosition(position);
        // Scrolling first makes the list lay out the item; findViewHolderForAdapterPosition stays
        // null until it does.
        waitUntil("item " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position) != null;
            }
        });
        return ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    protected String itemText(int listId, int position, int id) {
        return ((TextView) item(listId, position).findViewById(id)).getText().toString();
    }

    protected void waitForText(final int id, final String expected) {
        waitUntil(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(id).equals(expected);
            }
        });
    }

    protected void tab(int position) {
        HDApplication.bottomBar.getTabAtPosition(position).performClick();
        idle();
    }

    protected boolean shown(int id) {
        // A missing view counts as not shown.
        return view(id) != null && view(id).isShown();
    }

    protected void assertShown(int id) {
        assertEquals(true, shown(id));
    }
    protected void asUser1WithBooks() {
        loggedInAs(1, "13800000001", "林黛玉", "ava1.png");
        startApp();
        // Waits for three books in the bookcase list, the count seeded user 1 is expected to have.
        waitUntil("my books", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.booksForBookcase.size() == 3;
            }
        });
    }

    protected void openBook(int position, final String pageImg) {
        item(R.id.rvBooklistInBookcase, position).findViewById(R.id.ivBookcoverInBookcase).performClick();
        // A book counts as open when the hidden page-image label shows the expected file name.
        waitForText(R.id.tvHiddenPageImgName, pageImg);
    }

    protected TextView menu(int type) {
        // The item at position type of the desk menu list; the returned text view is what tests
        // click.
        return (TextView) item(R.id.rvMenuItemsInDesk, type).findViewById(R.id.tvTextOfDeskMenuItem);
    }

    protected void page(int type, String pageImg) {
        menu(type).performClick();
        waitForText(R.id.tvHiddenPageImgName, pageImg);
    }

    protected void waitForPageNotes(final int count) {
        waitUntil(count + " notes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list size and the empty tip must agree: the tip shows only when count is 0.
                return HDApplication.notesForAPage.size() == count && shown(R.id.tvNotesEmptyTip) == (count == 0);
            }
        });
    }
}
