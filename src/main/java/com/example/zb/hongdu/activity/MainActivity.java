/*
 * Hosts the five bottom-bar tabs, each backed by a fragment created on first use and shown in
 * R.id.mainContainer. A tab selection goes through displayFragment, then switchContent (hide the
 * old fragment, add or show the new one), then switchFragmentTag, which records the active tab in
 * five boolean flags. onSaveInstanceState turns those flags back into a tab position, and
 * initFragment reads that position the first time the home tab is handled. The favorites, messages
 * and wallet tabs also start Data loads. On creation the activity registers itself in
 * HDApplication, records screen metrics, and posts an update check that needs write-storage
 * permission; the permission answer arrives in onRequestPermissionsResult.
 */
package com.example.zb.hongdu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Data;
import com.example.zb.hongdu.tool.Permission;
import com.example.zb.hongdu.tool.SMS;
import com.example.zb.hongdu.tool.UpdateManager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private SharedPreferences sp;

    private Fragment roomFragment;
    private Fragment favoritesFragment;
    private Fragment msgFragment;
    private Fragment walletFragment;
    private Fragment meFragment;
    /**
     * The fragment now in the container. It stays null until the first tab is handled, and
     * switchContent compares it with the target to skip redundant transactions.
     */
    private Fragment currentFragment;
    /**
     * switchFragmentTag clears all five flags and then sets at most one, so onSaveInstanceState
     * can derive a single tab from them.
     */
    private boolean isRoomFragment;
    private boolean isFavoritesFragment;
    private boolean isMsgFragment;
    private boolean isWalletFragment;
    private boolean isMeFragment;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this instance first, so HDApplication.mainActivity points at the newest
        // activity before any tab code runs.
        HDApplication.setMainActivity(MainActivity.this);

        // Stored globally so fragments can toggle its visibility; MsgFragment makes it visible
        // again when the large image closes.
        HDApplication.bottomBar = (BottomBar) findViewById(R.id.bottomBar);

        HDApplication.bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.tab_home:
                        // initFragment runs only while currentFragment is null. It puts the
                        // restored fragment, or the room fragment, into the container, and
                        // displayFragment(tab_home) then switches to the room fragment.
                        if (currentFragment == null) {
                            // savedInstanceState is the final onCreate parameter captured by this
                            // listener, so a restore reads the bundle the activity was created
                            // with.
                            initFragment(savedInstanceState);
                        }
                        displayFragment(HDApplication.tab_home);
                        break;

                    case R.id.tab_favorites:
                        // If currentFragment is still null here, switchContent adds the fragment
                        // without hiding anything.
                        displayFragment(HDApplication.tab_favorites);
                        new Data().getAllFavs(HDApplication.uid);
                        new Data().getAllUsersExceptMe(HDApplication.uid);
                        break;

                    case R.id.tab_messages:
                        displayFragment(HDApplication.tab_messages);
                        new Data().getAllMsgs();
                        break;

                    case R.id.tab_wallet:
                        displayFragment(HDApplication.tab_wallet);
                        new Data().getQianbaoSum();
                        break;

                    case R.id.tab_me:
                        displayFragment(HDApplication.tab_me);
                        break;

                    // Unknown tab ids fall back to home, but they skip the initFragment step.
                    default:
                        displayFragment(HDApplication.tab_home);
                        break;
                }
            }
        });

        // 获得屏幕尺寸信息
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // The metrics are stored as raw pixels plus density, so dp values can be derived as px /
        // density; for example, 1080 px at density 3.0 gives 360 dp.
        HDApplication.screenWidthInPx = metrics.widthPixels;
        HDApplication.screenHeightInPx = metrics.heightPixels;
        HDApplication.screenDensity = metrics.density;

        // 自动检测更新
        Handler autoUpdateHandler = new Handler();
        autoUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                UpdateManager um = new UpdateManager(MainActivity.this);

                // 检查文件读写权限
                Boolean hasWriteStoragePermission = Permission.permissionChecker(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission) {
                    um.checkUpdate(); // 检查更新
                } else {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    um.requestPermission(permissions);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one initFragment reads. For example, isMsgFragment true saves
        // tab_messages (2), and all flags false saves tab_home (0).
        outState.putInt("STATE_CURRENT_SELECTED_TAB", isFavoritesFragment ? HDApplication.tab_favorites : isMsgFragment ? HDApplication.tab_messages
                : isWalletFragment ? HDApplication.tab_wallet : isMeFragment ? HDApplication.tab_me : HDApplication.tab_home);
    }


    /**
     * Each tab fragment is created at most once per activity instance and then reused, so its view
     * and state survive switching between tabs.
     */
    private void displayFragment(int pos) {

        switch (pos) {
            case HDApplication.tab_home:
                if (roomFragment == null) {
                    roomFragment = new RoomFragment();
                }
                switchContent(currentFragment, roomFragment);
                break;
            case HDApplication.tab_favorites:
                if (favoritesFragment == null) {
                    favoritesFragment = new FavoritesFragment();
                }
                switchContent(currentFragment, favoritesFragment);
                break;
            case HDApplication.tab_messages:
                if (msgFragment == null) {
                    msgFragment = new MsgFragment();
                }
                switchContent(currentFragment, msgFragment);
                break;
            case HDApplication.tab_wallet:
                if (walletFragment == null) {
                    walletFragment = new WalletFragment();
                }
                switchContent(currentFragment, walletFragment);
                break;
            case HDApplication.tab_me:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                }
                switchContent(currentFragment, meFragment);
                break;

            // An unknown position changes nothing here, but switchFragmentTag below still clears
            // every flag.
            default:
                break;
        }

        // 更新Fragment标记
        switchFragmentTag(pos);
    }

    /**
     * Only the first visit to a fragment adds it; later visits show it. For example, home then
     * wallet for the first time runs hide(room).add(wallet), and wallet back to home runs
     * hide(wallet).show(room). currentFragment is updated before the commit, so a repeated
     * selection of the same tab is a no-op.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                if (ft != null) {
                    if (!to.isAdded()) {
                        // from is null only on the first switch, when nothing is in the container
                        // to hide.
                        if (from != null) {
                            ft.hide(from).add(R.id.mainContainer, to).commit();
                        } else {
                            ft.add(R.id.mainContainer, to).commit();
                        }
                    } else {
                        if (from != null) {
                            ft.hide(from).show(to).commit();
                        } else {
                            ft.show(to).commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the starting fragment from the saved tab position (home when there is no bundle).
     * replace then clears whatever fragments already sit in mainContainer and puts that fragment
     * there.
     */
    private void initFragment(Bundle savedInstanceState) {
        int currentFragmentPos = HDApplication.tab_home;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {
            if (roomFragment == null) {
                roomFragment = new RoomFragment();
            }
            currentFragment = roomFragment;
        } else {
            // getInt returns 0, which is tab_home, when the key is absent.
            currentFragmentPos = savedInstanceState.getInt("STATE_CURRENT_SELECTED_TAB");
            switch (currentFragmentPos) {
                case HDApplication.tab_home:
                    if (roomFragment == null) {
                        roomFragment = new RoomFragment();
                    }
                    currentFragment = roomFragment;
                    break;

                case HDApplication.tab_favorites:
                    if (favoritesFragment == null) {
                        favoritesFragment = new FavoritesFragment();
                    }
                    currentFragment = favoritesFragment;
                    break;

                case HDApplication.tab_messages:
                    if (msgFragment == null) {
                        msgFragment = new MsgFragment();
                    }
                    currentFragment = msgFragment;
                    break;
                case HDApplication.tab_wallet:
                    if (walletFragment == null) {
                        walletFragment = new WalletFragment();
                    }
                    currentFragment = walletFragment;
                    break;
                case HDApplication.tab_me:
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                    }
                    currentFragment = meFragment;
                    break;

                default:
                    break;
            }
        }

        // The flags are updated in the same step as the commit, so the saved tab matches the
        // fragment that was placed in the container.
        if (ft != null) {
            ft.replace(R.id.mainContainer, currentFragment).commit();
            switchFragmentTag(currentFragmentPos);
        }
    }


    private void switchFragmentTag(int pos) {
        isRoomFragment = false;
        isFavoritesFragment = false;
        isMsgFragment = false;
        isWalletFragment = false;
        isMeFragment = false;

        switch (pos) {
            case HDApplication.tab_home:
                isRoomFragment = true;
                break;
            case HDApplication.tab_favorites:
                isFavoritesFragment = true;
                break;
            case HDApplication.tab_messages:
                isMsgFragment = true;
                break;
            case HDApplication.tab_wallet:
                isWalletFragment = true;
                break;
            case HDApplication.tab_me:
                isMeFragment = true;
                break;

            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case HDApplication.REQUEST_MOUNT_AND_WRITE:
                // verifyPermissions checks the grantResults of this request before the update
                // check is retried with a new UpdateManager.
                if (Permission.verifyPermissions(grantResults)) {
                    new UpdateManager(MainActivity.this).checkUpdate(); // 检查更新
                } else {
                    // Without the permission the update check is not run, and a short Snackbar on
                    // the decor view explains why.
                    Snackbar.make(getWindow().getDecorView(),
                            R.string.permission_mount_write_storage_not_granted,
                            Snackbar.LENGTH_SHORT).show();
                }
                break;
            default:
                // The SEND_SMS answer goes on to the sender that asked for it.
                if (SMS.waitingForPermission != null) {
                    SMS.waitingForPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call forwards results to fragments that started the request; the activity
        // itself handles none.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
