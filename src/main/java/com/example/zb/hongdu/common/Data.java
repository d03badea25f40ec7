/*
 * Sends one kind of request per public method to the server address in R.string.url, and applies
 * each reply to the shared lists and views held as static fields of HDApplication. Every request
 * method follows the same steps. It builds a map with a model tag, an operation type and an id,
 * serialises it, passes it through Cryptography_Android.MyEncrypt, wraps the result as a single
 * parameter, and starts a fresh AsyncTask. Each task calls AccessNetwork.doAccess on a background
 * thread. In onPostExecute, on the UI thread, it parses the reply into a map and, when "result" is
 * "success", refills a list, sorts it newest first and notifies the RecyclerView adapter.
 * GetPageAccessNetwork also chains into getNotesOfCurrentPage once it has stored the new page id.
 */
package com.example.zb.hongdu.common;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.model.Book;
import com.example.zb.hongdu.model.Dashang;
import com.example.zb.hongdu.model.Msg;
import com.example.zb.hongdu.model.Note;
import com.example.zb.hongdu.model.Page;
import com.example.zb.hongdu.model.Review;
import com.example.zb.hongdu.model.User;
import com.example.zb.hongdu.tool.AccessNetwork;
import com.example.zb.hongdu.tool.CheckLogin;
import com.example.zb.hongdu.tool.Cryptography_Android;
import com.example.zb.hongdu.tool.JsonParsing;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds no fields, so any instance can issue any request. All results flow through HDApplication
 * statics, which the matching activities and RecyclerViews must already have set, or the task's
 * lookups fail inside its catch block.
 */
public class Data {

    // 查找当前用户的所有书籍
    public void getMyBooks(String uid) {
        // A null uid sends nothing and only shows a toast; booksForBookcase keeps whatever it held
        // before.
        if (uid != null) {
            HashMap<String, String> dm = new HashMap<String, String>();
            // The model tag and operation type keys and values are read from string resources, so
            // they must match what the server expects for the book model's "get books" operation.
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_book));
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_book_operation_tag_get_books));
            dm.put("uid", uid);

            // The inner map becomes one post string, which is then handed whole to MyEncrypt along
            // with the application context.
            String dataStr = AccessNetwork.getPostDataString(dm);

            String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

            HashMap<String, String> dataMapPostParam = new HashMap<>();
            // The processed string becomes the only value of the outer parameter named by
            // server_index_action_param_name; this outer map is serialised again to form the
            // request body.
            dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
            String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

            // A new task is created per call because an AsyncTask instance can be executed only
            // once; a second execute on the same object throws IllegalStateException.
            GetBooksAccessNetwork getBooksAccessNetwork = new GetBooksAccessNetwork();
            // Argument order matters: doInBackground reads the URL from strings[0] and the post
            // body from strings[1].
            getBooksAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
        } else {
            Toast.makeText(HDApplication.hdContext, "登录后才能看到书籍", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delegates with String.valueOf(Integer.MAX_VALUE), which is "2147483647", as the current page
     * id and nextPage set to "1"; which page comes back is decided by the server's reply.
     */
    public void getNewestPage(String curBookId) {
        getNextOrPrevPage(curBookId, String.valueOf(Integer.MAX_VALUE), true);
    }

    // 获取当前页的前/后 一页
    public void getNextOrPrevPage(String curBookId, String curPageId, boolean nextPage) {
        HashMap<String, String> dm = new HashMap<String, String>();
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_page));
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_page_operation_tag_get_page));
        dm.put("bookId", curBookId);
        dm.put("pageId", curPageId);
        // Direction is sent as the string "1" for next and "0" for previous. The reply's pressNext
        // key uses the same "0" convention when the task decides which button to disable at the
        // end of the book.
        if (nextPage) {
            dm.put("nextPage", "1");
        } else {
            dm.put("nextPage", "0");
        }

        String dataStr = AccessNetwork.getPostDataString(dm);

        String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

        HashMap<String, String> dataMapPostParam = new HashMap<>();
        dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
        String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

        // This task's onPreExecute shows the desk loading indicator before the request starts;
        // every exit path of onPostExecute hides it again, directly or through the Glide
        // callbacks.
        GetPageAccessNetwork getPageAccessNetwork = new GetPageAccessNetwork();
        getPageAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
    }

    /**
     * The id sent is read from HDApplication.currentPageId, so that field must hold the wanted
     * page before this runs; GetPageAccessNetwork sets it right before calling here.
     */
    public void getNotesOfCurrentPage(String curPageId) {
        HashMap<String, String> dm = new HashMap<String, String>();
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_note));
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_note_operation_tag_get_notes));
        // If currentPageId is null, for example after an empty-book reply, the map carries a null
        // value for pageId.
        dm.put("pageId", HDApplication.currentPageId);

        String dataStr = AccessNetwork.getPostDataString(dm);

        String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

        HashMap<String, String> dataMapPostParam = new HashMap<>();
        dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
        String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

        // The reply refills notesForAPage and toggles tvNotesEmptyTip in the room activity.
        GetNotesAccessNetwork getNotesAccessNetwork = new GetNotesAccessNetwork();
        getNotesAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
    }

    /**
     * Works like the page-notes request but for a whole book, keyed on
     * HDApplication.currentBookId, which must be set beforehand.
     */
    public void getNotesOfCurrentBook(String curBookId) {
        HashMap<String, String> dm = new HashMap<String, String>();
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_note));
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_note_operation_tag_get_notes_of_a_book));
        // The id sent comes from the static field, so the argument does not affect the request.
        dm.put("bookId", HDApplication.currentBookId);

        String dataStr = AccessNetwork.getPostDataString(dm);

        String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

        HashMap<String, String> dataMapPostParam = new HashMap<>();
        dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
        String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

        // The reply refills notesForABook; this is the one task here that shows a toast when the
        // server answers without success.
        GetNotesOfABookAccessNetwork getNotesOfABookAccessNetwork = new GetNotesOfABookAccessNetwork();
        getNotesOfABookAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
    }

    /**
     * Requests every user other than meId. A null id skips the network and empties the shown list
     * instead.
     */
    public void getAllUsersExceptMe(String meId) {
        if (meId != null) {
            HashMap<String, String> dm = new HashMap<String, String>();
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_user));
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_user_operation_tag_user_list));
            dm.put("meId", meId);

            String dataStr = AccessNetwork.getPostDataString(dm);

            String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

            HashMap<String, String> dataMapPostParam = new HashMap<>();
            dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
            String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

            GetUsersAccessNetwork getUsersAccessNetwork = new GetUsersAccessNetwork();
            getUsersAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
        } else {
            // Clearing the shared list and notifying the adapter keeps a previous login's users
            // from staying on screen; the adapter is only touched when the RecyclerView already
            // exists, since userListRV may still be null.
            HDApplication.usersAll.clear();
            if (HDApplication.userListRV != null) {
                HDApplication.userListRV.getAdapter().notifyDataSetChanged();
            }
            Toast.makeText(HDApplication.hdContext, "登录后才能看到藏品", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as getAllUsersExceptMe but for the favourites list, targeting the shoucang model's
     * get-all operation.
     */
    public void getAllFavs(final String meId) {
        if (meId != null) {
            HashMap<String, String> dm = new HashMap<String, String>();
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_shoucang));
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_shoucang_operation_tag_get_all));
            dm.put("meId", meId);

            String dataStr = AccessNetwork.getPostDataString(dm);

            String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

            HashMap<String, String> dataMapPostParam = new HashMap<>();
            dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
            String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

            GetFavsAccessNetwork getFavsAccessNetwork = new GetFavsAccessNetwork();
            getFavsAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
        } else {
            // A null id silently empties favourites and refreshes favoritesRV if it exists; unlike
            // the user and message lists, no toast is shown here.
            HDApplication.favorites.clear();
            if (HDApplication.favoritesRV != null) {
                HDApplication.favoritesRV.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing at all unless the wallet activity is registered in HDApplication, because both
     * branches need its tvQianbaoSum view.
     */
    public void getQianbaoSum() {

        if (HDApplication.walletFragmentActivity != null) {
            // Looked up once, before the login check, so the logged-in branch can hand the view to
            // the task and the logged-out branch can reset it.
            TextView tvQianbaoSum = (TextView) HDApplication.walletFragmentActivity.findViewById(R.id.tvQianbaoSum);

            SharedPreferences sharedPreferences = HDApplication.sharedPreferences;
            // Login state comes from CheckLogin.hasLogined() rather than from a passed id; the
            // request identifies the user by phone.
            if (CheckLogin.hasLogined()) {
                HashMap<String, String> dm = new HashMap<String, String>();
                dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_user));
                dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_user_operation_tag_qianbao_sum));
                // The phone is read from shared preferences with a null default, so a missing
                // entry sends a null phone value.
                dm.put("phone", HDApplication.sharedPreferences.getString("phone", null));

                String dataStr = AccessNetwork.getPostDataString(dm);

                String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

                HashMap<String, String> dataMapPostParam = new HashMap<>();
                dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
                String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

                // The view is passed through the constructor so onPostExecute writes the sum into
                // the same TextView found here.
                GetWalletAccessNetwork getWalletAccessNetwork = new GetWalletAccessNetwork(tvQianbaoSum);
                getWalletAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
            } else {
                // When logged out the sum is shown as "0.00"; the toast appears only when the view
                // was found.
                if (tvQianbaoSum != null) {
                    tvQianbaoSum.setText("0.00");
                    Toast.makeText(HDApplication.hdContext, "登录后才能看到钱包金额", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks for rewards sent to the current user. There is no login check, so a null
     * HDApplication.uid is put into the map as is.
     */
    public void getDsToMe() {
        HashMap<String, String> dm = new HashMap<String, String>();
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_dashang));
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_dashang_operation_tag_get_to_me));
        dm.put("uid", HDApplication.uid);

        String dataStr = AccessNetwork.getPostDataString(dm);

        String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

        HashMap<String, String> dataMapPostParam = new HashMap<>();
        dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
        String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);
        // The reply fills dsToMeList and toggles the wallet activity's to-me empty tip.
        GetDsToMeAccessNetwork getDsToMeAccessNetwork = new GetDsToMeAccessNetwork();
        getDsToMeAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
    }
    /**
     * Mirror of getDsToMe with the from-me operation; its reply fills dsFromMeList instead.
     */
    public void getDsFromMe() {
        HashMap<String, String> dm = new HashMap<String, String>();
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_dashang));
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_dashang_operation_tag_get_from_me));
        dm.put("uid", HDApplication.uid);

        String dataStr = AccessNetwork.getPostDataString(dm);

        String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

        HashMap<String, String> dataMapPostParam = new HashMap<>();
        dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
        String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);
        GetDsFromMeAccessNetwork getDsFromMeAccessNetwork = new GetDsFromMeAccessNetwork();
        getDsFromMeAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
    }

    /**
     * Guarded on HDApplication.uid, which is sent under the key meId; a null uid empties msgsList
     * and shows a login toast.
     */
    public void getAllMsgs() {
        if (HDApplication.uid != null) {
            HashMap<String, String> dm = new HashMap<String, String>();
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_msg));
            dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_msg_operation_tag_get_msgs));
            dm.put("meId", HDApplication.uid);

            String dataStr = AccessNetwork.getPostDataString(dm);

            String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

            HashMap<String, String> dataMapPostParam = new HashMap<>();
            dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
            String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

            GetMsgsAccessNetwork getMsgsAccessNetwork = new GetMsgsAccessNetwork();
            getMsgsAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
        } else {
            // Clearing first keeps messages from an earlier session out of view; msgRV is only
            // notified when it has been created.
            HDApplication.msgsList.clear();
            if (HDApplication.msgRV != null) {
                HDApplication.msgRV.getAdapter().notifyDataSetChanged();
            }
            Toast.makeText(HDApplication.hdContext, "登录后才能看到消息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The note id sent is HDApplication.currentNoteId, so that field must be set before calling.
     */
    public void getRevsOfCurrentNote(String curNoteId) {
        HashMap<String, String> dm = new HashMap<String, String>();
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_model_tag), HDApplication.hdApplication.getString(R.string.server_index_model_review));
        dm.put(HDApplication.hdApplication.getString(R.string.server_index_tag_operation_type), HDApplication.hdApplication.getString(R.string.server_rev_operation_tag_get_revs));
        dm.put("noteId", HDApplication.currentNoteId);

        String dataStr = AccessNetwork.getPostDataString(dm);

        String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

        HashMap<String, String> dataMapPostParam = new HashMap<>();
        dataMapPostParam.put(HDApplication.hdApplication.getString(R.string.server_index_action_param_name), encrptDataStr);
        String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

        // The reply refills revsForANote and writes the review count into tvRevNumOfNote.
        GetRevsAccessNetwork getRevsAccessNetwork = new GetRevsAccessNetwork();
        getRevsAccessNetwork.execute(HDApplication.hdApplication.getString(R.string.url), postParamStr);
    }

    /**
     * Applies the from-me reward reply to dsFromMeList and to dashangFromMeRV in the wallet
     * activity.
     */
    private class GetDsFromMeAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];

            // Runs off the UI thread; its return value, possibly null or empty, is handed to
            // onPostExecute on the UI thread.
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null or empty reply leaves the list and views untouched and shows no message,
            // unlike the list tasks further down.
            if (s != null) {
                if (!s.equals("")) {
                    try {
                        // If the parsed map has no "result" key, the equals call throws, and the
                        // catch below ends the update without any change.
                        HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                        if (hm.get("result").equals("success")) {
                            // The wallet activity must still be registered; otherwise the lookup
                            // throws and is caught, leaving the list unchanged.
                            FrameLayout flEmptyDsFromMeTip = (FrameLayout) HDApplication.walletFragmentActivity.findViewById(R.id.flEmptyDsFromMeTip);
                            // The reply's dsFromMe value is parsed with the flag false, while the
                            // to-me task passes true for its own key.
                            Dashang[] dss = new JsonParsing().parseDashangsJson(hm.get("dsFromMe"), false);
                            // The list is only replaced when at least one record came back, and
                            // the empty branch clears it explicitly.
                            if (dss.length > 0) {
                                HDApplication.dsFromMeList.clear();
                                for (int i = 0; i < dss.length; i++) {
                                    HDApplication.dsFromMeList.add(dss[i]);
                                }
                                // Sorts newest first by dsDate. With d1 at time 100 and d2 at time
                                // 200, compare returns d2.compareTo(d1), which is positive, so d1
                                // is placed after d2.
                                Collections.sort(HDApplication.dsFromMeList, new Comparator<Dashang>() {
                                    @Override
                                    public int compare(Dashang d1, Dashang d2) {
                                        Date d1Date = JsonParsing.parseToDate(d1.dsDate);
                                        Date d2Date = JsonParsing.parseToDate(d2.dsDate);
                                        // If either date fails to parse, the pair compares as
                                        // equal, so those records keep their relative order from
                                        // the reply.
                                        if (d1Date != null && d2Date != null) {
                                            return d2Date.compareTo(d1Date);
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                // With records present the list is shown and the empty-tip frame
                                // hidden; the else branch swaps the two.
                                HDApplication.dashangFromMeRV.setVisibility(View.VISIBLE);
                                flEmptyDsFromMeTip.setVisibility(View.GONE);
                            } else {
                                HDApplication.dsFromMeList.clear();
                                HDApplication.dashangFromMeRV.setVisibility(View.GONE);
                                flEmptyDsFromMeTip.setVisibility(View.VISIBLE);
                            }
                            // Runs for both branches so the adapter always reflects the refilled
                            // or cleared list.
                            HDApplication.dashangFromMeRV.getAdapter().notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Same handling as the from-me task, but for dsToMe, dsToMeList, dashangToMeRV and
     * flEmptyDsToMeTip.
     */
    private class GetDsToMeAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];

            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                if (!s.equals("")) {
                    try {
                        HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                        if (hm.get("result").equals("success")) {
                            FrameLayout flEmptyDsToMeTip = (FrameLayout) HDApplication.walletFragmentActivity.findViewById(R.id.flEmptyDsToMeTip);
                            // The dsToMe value is parsed with the flag set to true.
                            Dashang[] dss = new JsonParsing().parseDashangsJson(hm.get("dsToMe"), true);
                            if (dss.length > 0) {

                                HDApplication.dsToMeList.clear();
                                for (int i = 0; i < dss.length; i++) {
                                    HDApplication.dsToMeList.add(dss[i]);
                                }
                                // Newest first by dsDate, and pairs with unparseable dates compare
                                // as equal, exactly as in the from-me task.
                                Collections.sort(HDApplication.dsToMeList, new Comparator<Dashang>() {
                                    @Override
                                    public int compare(Dashang d1, Dashang d2) {
                                        Date d1Date = JsonParsing.parseToDate(d1.dsDate);
                                        Date d2Date = JsonParsing.parseToDate(d2.dsDate);
                                        if (d1Date != null && d2Date != null) {
                                            return d2Date.compareTo(d1Date);
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                HDApplication.dashangToMeRV.setVisibility(View.VISIBLE);
                                flEmptyDsToMeTip.setVisibility(View.GONE);
                            } else {
                                HDApplication.dsToMeList.clear();
                                HDApplication.dashangToMeRV.setVisibility(View.GONE);
                                flEmptyDsToMeTip.setVisibility(View.VISIBLE);
                            }
                            HDApplication.dashangToMeRV.getAdapter().notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Writes the wallet sum from the reply into the TextView it was built with.
     */
    private class GetWalletAccessNetwork extends AsyncTask<String, String, String> {
        /**
         * The view may be null when the layout lacks tvQianbaoSum; onPostExecute checks before
         * writing.
         */
        private TextView tvQianbaoSum;

        public GetWalletAccessNetwork(TextView tv) {
            this.tvQianbaoSum = tv;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];

            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                if (!s.equals("")) {
                    try {
                        HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                        if (hm.get("result").equals("success")) {
                            // The qianbaoSum string is shown exactly as the server sent it, with
                            // no parsing or formatting.
                            String qianbaoSum = hm.get("qianbaoSum");
                            if (this.tvQianbaoSum != null) {
                                this.tvQianbaoSum.setText(qianbaoSum);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Refills HDApplication.favorites from the reply's users value and toggles the favourites
     * empty tip in the room activity.
     */
    private class GetFavsAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // A null or empty reply shows the "server not responding" toast; a reply without
                // success changes nothing.
                if (s != null && !s.equals("")) {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        // The room activity must be registered, and the lookup runs before
                        // parsing, so a missing activity stops the update inside the catch.
                        FrameLayout flEmptyFavsTip = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flEmptyFavsTip);
                        User[] users = new JsonParsing().parseUsersJson(hm.get("users"));
                        if (users.length > 0) {
                            HDApplication.favorites.clear();
                            for (int i = 0; i < users.length; i++) {
                                HDApplication.favorites.add(users[i]);
                            }
                            // Newest first by each user's lastAddNoteTime; users whose time fails
                            // to parse compare as equal.
                            Collections.sort(HDApplication.favorites, new Comparator<User>() {
                                @Override
                                public int compare(User u1, User u2) {
                                    Date u1Date = JsonParsing.parseToDate(u1.lastAddNoteTime);
                                    Date u2Date = JsonParsing.parseToDate(u2.lastAddNoteTime);
                                    if (u1Date != null && u2Date != null) {
                                        return u2Date.compareTo(u1Date);
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // Non-empty results hide the tip and show favoritesRV; the empty
                            // branch does the reverse after clearing.
                            flEmptyFavsTip.setVisibility(View.GONE);
                            HDApplication.favoritesRV.setVisibility(View.VISIBLE);
                        } else {
                            HDApplication.favorites.clear();
                            flEmptyFavsTip.setVisibility(View.VISIBLE);
                            HDApplication.favoritesRV.setVisibility(View.GONE);
                        }
                        // Notified in both branches after the list change.
                        HDApplication.favoritesRV.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Refills msgsList from the reply's lys value and toggles tvMsgEmptyTip in the message
     * activity.
     */
    private class GetMsgsAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (s != null && !s.equals("")) {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        // Requires HDApplication.msgFragmentActivity to be set; otherwise the task
                        // stops inside the catch.
                        TextView tvMsgEmptyTip = (TextView) HDApplication.msgFragmentActivity.findViewById(R.id.tvMsgEmptyTip);
                        Msg[] msgs = new JsonParsing().parseMsgsJson(hm.get("lys"));
                        if (msgs.length > 0) {
                            HDApplication.msgsList.clear();
                            for (int i = 0; i < msgs.length; i++) {
                                HDApplication.msgsList.add(msgs[i]);
                            }
                            // Newest first by each message's date, with unparseable dates treated
                            // as equal.
                            Collections.sort(HDApplication.msgsList, new Comparator<Msg>() {
                                @Override
                                public int compare(Msg m1, Msg m2) {
                                    Date m1Date = JsonParsing.parseToDate(m1.date);
                                    Date m2Date = JsonParsing.parseToDate(m2.date);
                                    if (m1Date != null && m2Date != null) {
                                        return m2Date.compareTo(m1Date);
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // Non-empty results hide the empty tip and show msgRV; the empty
                            // branch shows the tip and hides the list.
                            tvMsgEmptyTip.setVisibility(View.GONE);
                            HDApplication.msgRV.setVisibility(View.VISIBLE);
                        } else {
                            HDApplication.msgsList.clear();
                            tvMsgEmptyTip.setVisibility(View.VISIBLE);
                            HDApplication.msgRV.setVisibility(View.GONE);
                        }
                        HDApplication.msgRV.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Refills usersAll from the reply's users value; this handler shows no empty tip and changes
     * no visibility.
     */
    private class GetUsersAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (s != null && !s.equals("")) {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        User[] users = new JsonParsing().parseUsersJson(hm.get("users"));
                        if (users.length > 0) {
                            HDApplication.usersAll.clear();
                            for (int i = 0; i < users.length; i++) {
                                HDApplication.usersAll.add(users[i]);
                            }
                            // Newest first by lastAddNoteTime, matching the favourites order.
                            Collections.sort(HDApplication.usersAll, new Comparator<User>() {
                                @Override
                                public int compare(User u1, User u2) {
                                    Date u1Date = JsonParsing.parseToDate(u1.lastAddNoteTime);
                                    Date u2Date = JsonParsing.parseToDate(u2.lastAddNoteTime);
                                    if (u1Date != null && u2Date != null) {
                                        return u2Date.compareTo(u1Date);
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                        } else {
                            HDApplication.usersAll.clear();
                        }
                        // Notified in both branches; userListRV must already exist, or the call
                        // throws and is caught.
                        HDApplication.userListRV.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Refills revsForANote and shows how many reviews came back.
     */
    private class GetRevsAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (s != null && !s.equals("")) {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        Review[] revs = new JsonParsing().parseRevsJson(hm.get("revs"));
                        if (revs.length > 0) {
                            HDApplication.revsForANote.clear();
                            for (int i = 0; i < revs.length; i++) {
                                HDApplication.revsForANote.add(revs[i]);
                            }
                            // Newest first by addDate, with unparseable dates compared as equal.
                            Collections.sort(HDApplication.revsForANote, new Comparator<Review>() {
                                @Override
                                public int compare(Review r1, Review r2) {
                                    Date r1Date = JsonParsing.parseToDate(r1.addDate);
                                    Date r2Date = JsonParsing.parseToDate(r2.addDate);
                                    if (r1Date != null && r2Date != null) {
                                        return r2Date.compareTo(r1Date);
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                        } else {
                            HDApplication.revsForANote.clear();
                        }

                        // The count comes from the parsed array, so an empty reply shows "0".
                        TextView tvRevNumOfNote= (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvRevNumOfNote);
                        tvRevNumOfNote.setText(String.valueOf(revs.length));


                        // Refreshes the review list after the count is written.
                        HDApplication.revListRV.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Refills notesForABook and switches the room view between the book's note list and its tip
     * text.
     */
    private class GetNotesOfABookAccessNetwork extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Looked up before the reply is checked; a missing room activity ends the whole
                // update inside the catch, including the toasts.
                TextView tvTipReadNotsForABook = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvTipReadNotsForABook);
                if (s != null && !s.equals("")) {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        Note[] notes = new JsonParsing().parseNotesJson(hm.get("notes"));
                        // Cleared before the length check, so a successful reply never leaves an
                        // earlier book's notes behind.
                        HDApplication.notesForABook.clear();
                        if (notes.length > 0) {
                            for (int i = 0; i < notes.length; i++) {
                                HDApplication.notesForABook.add(notes[i]);
                            }
                            // Newest first by addDate, with unparseable dates compared as equal.
                            Collections.sort(HDApplication.notesForABook, new Comparator<Note>() {
                                @Override
                                public int compare(Note n1, Note n2) {
                                    Date n1Date = JsonParsing.parseToDate(n1.addDate);
                                    Date n2Date = JsonParsing.parseToDate(n2.addDate);
                                    if (n1Date != null && n2Date != null) {
                                        return n2Date.compareTo(n1Date);
                                    } else {
                                        return 0;
                                    }
                                }
                            });

                            // With notes present, the bottom bar is hidden and the note list shown
                            // in place of the tip.
                            HDApplication.bottomBar.setVisibility(View.GONE);
                            HDApplication.notesForABookRV.setVisibility(View.VISIBLE);
                            tvTipReadNotsForABook.setVisibility(View.GONE);
                        } else {
                            HDApplication.notesForABook.clear();
                            // With no notes, only the tip's text changes to R.string.no_notes; the
                            // tip, list and bottom bar keep their current visibility.
                            tvTipReadNotsForABook.setText(HDApplication.mainActivity.getString(R.string.no_notes));
                        }

                        HDApplication.notesForABookRV.getAdapter().notifyDataSetChanged();
                    } else {
                        // A reply without success shows a failure toast; none of the other tasks
                        // here report that case.
                        Toast.makeText(HDApplication.hdContext, "获取笔记失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Refills notesForAPage after a page is shown and toggles tvNotesEmptyTip.
     */
    private class GetNotesAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Looked up before the reply check, so a missing room activity stops the update
                // inside the catch.
                TextView tvNotesEmptyTip= (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvNotesEmptyTip);
                if (s != null && !s.equals("")) {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        Note[] notes = new JsonParsing().parseNotesJson(hm.get("notes"));
                        if (notes.length > 0) {
                            HDApplication.notesForAPage.clear();
                            for (int i = 0; i < notes.length; i++) {
                                HDApplication.notesForAPage.add(notes[i]);
                            }
                            // Newest first by addDate, with unparseable dates compared as equal.
                            Collections.sort(HDApplication.notesForAPage, new Comparator<Note>() {
                                @Override
                                public int compare(Note n1, Note n2) {
                                    Date n1Date = JsonParsing.parseToDate(n1.addDate);
                                    Date n2Date = JsonParsing.parseToDate(n2.addDate);
                                    if (n1Date != null && n2Date != null) {
                                        return n2Date.compareTo(n1Date);
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // Only the tip's visibility changes here; noteListRV itself is never
                            // hidden.
                            tvNotesEmptyTip.setVisibility(View.GONE);
                        } else {
                            tvNotesEmptyTip.setVisibility(View.VISIBLE);
                            HDApplication.notesForAPage.clear();
                        }

                        // Notified in both branches after the list is refilled or cleared.
                        HDApplication.noteListRV.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows one desk page. On success it loads the page image and then the page's notes; at the
     * ends of a book it disables the matching page button.
     */
    private class GetPageAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. Every later path must end in
            // hiddenPageInDeskLoading, either directly or from a Glide callback.
            Miscellaneous.showPageInDeskLoading();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String urlParam = strings[1];
            String result = AccessNetwork.doAccess(url, urlParam);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null && !s.equals("")) {
                    final HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        // When the reply has no pressNext key, it counts as a next-page request;
                        // only the exact value "0" means previous.
                        boolean pressNext = true;
                        if (hm.get("pressNext") != null) {
                            if (hm.get("pressNext").equals("0")) {
                                pressNext = false;
                            }
                        }

                        // A null page value means no page exists in the requested direction, or
                        // the book is empty, as the emptyBook key tells.
                        String pageStr = hm.get("page");
                        LinearLayout llDeskRead = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llDeskRead);
                        FrameLayout flDeskEmptyTip = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flDeskEmptyTip);
                        TextView tvHiddenPageImgName = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvHiddenPageImgName);

                        if (pageStr != null) {

                            // A page arrived, so both buttons are enabled again in case an earlier
                            // end-of-book reply had disabled one.
                            Miscellaneous.enablePrevPageBtn();
                            Miscellaneous.enableNextPageBtn();

                            llDeskRead.setVisibility(View.VISIBLE);
                            flDeskEmptyTip.setVisibility(View.GONE);
                            Page page = new JsonParsing().parseToPage(pageStr);
                            // Converted to a string and stored before the notes request at the end
                            // of this branch, which reads this field rather than its argument.
                            HDApplication.currentPageId = page.pageId + "";
                            // The image name is kept in a hidden TextView so other code can read
                            // it from the layout.
                            tvHiddenPageImgName.setText(page.pageImg);

                            // The image address is the server base URL plus
                            // "Home/getPage?pageName=" plus the page's image name, appended as is.
                            String pageImgPath = HDApplication.mainActivity.getString(R.string.url) + "Home/getPage?pageName=" + page.pageImg;
                            // Glide delivers the bitmap later, on the main thread. The image view
                            // is looked up inside the callback rather than captured here. On this
                            // path the loading indicator shown in onPreExecute is hidden when the
                            // bitmap is ready or fails to load.
                            Glide.with(HDApplication.roomFragmentActivity)
                                    .load(pageImgPath)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // Looked up at delivery time, so the bitmap goes to
                                            // the view present when loading ends.
                                            ImageView ivCurrentPageInBookdesk = (ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivCurrentPageInBookdesk);
                                            ivCurrentPageInBookdesk.setImageBitmap(resource);

                                            // On success the loading indicator is hidden only
                                            // after the bitmap is set.
                                            Miscellaneous.hiddenPageInDeskLoading();
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            // A failed image load also hides the indicator, so it
                                            // never stays on screen; the image view keeps its
                                            // previous bitmap.
                                            Miscellaneous.hiddenPageInDeskLoading();
                                        }
                                    });

                            // Starts the notes request right away, in parallel with the image
                            // load; it depends on the currentPageId value set above.
                            getNotesOfCurrentPage(HDApplication.currentPageId);
                        } else {
                            // An emptyBook value of "true" means the book has no pages: the desk
                            // shows the empty-book tip, both buttons are disabled and
                            // currentPageId is cleared.
                            if (hm.get("emptyBook") != null) {
                                if (hm.get("emptyBook").equals("true")) {
                                    TextView tvDeskEmptyTip = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvDeskEmptyTip);
                                    tvDeskEmptyTip.setText(HDApplication.mainActivity.getString(R.string.empty_book_tip));
                                    flDeskEmptyTip.setVisibility(View.VISIBLE);
                                    llDeskRead.setVisibility(View.GONE);

                                    Miscellaneous.disablePrevPageBtn();
                                    Miscellaneous.disableNextPageBtn();

                                    // Cleared so that later page or note requests do not reuse an
                                    // id from the previous book.
                                    HDApplication.currentPageId = null;
                                } else {
                                    // 已到首页或末页，禁用对应方向的翻页按钮
                                    if (pressNext) {
                                        Miscellaneous.disableNextPageBtn();
                                    } else {
                                        Miscellaneous.disablePrevPageBtn();
                                    }
                                }
                            }

                            // Covers every no-page path, since no Glide callback runs to hide the
                            // indicator there.
                            Miscellaneous.hiddenPageInDeskLoading();

                        }
                    } else {
                        // A reply without success re-enables both buttons and hides the indicator
                        // so the user can try again.
                        Miscellaneous.enablePrevPageBtn();
                        Miscellaneous.enableNextPageBtn();
                        Miscellaneous.hiddenPageInDeskLoading();
                    }
                } else {
                    // A null or empty reply restores the buttons, hides the indicator and shows
                    // the "server not responding" toast.
                    Miscellaneous.enablePrevPageBtn();
                    Miscellaneous.enableNextPageBtn();
                    Miscellaneous.hiddenPageInDeskLoading();
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception, including a missing result key or a failed view lookup, also
                // restores both buttons and hides the indicator, so the desk is never left locked.
                Miscellaneous.enablePrevPageBtn();
                Miscellaneous.enableNextPageBtn();
                Miscellaneous.hiddenPageInDeskLoading();
            }
        }
    }

    /**
     * Refills booksForBookcase from the reply. With no books, it also switches the desk area to
     * its empty state and hides the note toolbar and desk menu.
     */
    private class GetBooksAccessNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            String result;
            String url = strings[0];
            String urlParam = strings[1];
            result = AccessNetwork.doAccess(url, urlParam);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Looked up first, inside the try, so a missing room activity ends the update with
                // no toast.
                TextView emptyBookcaseTip = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvNoBookTip);
                if (s != null && !s.equals("")) {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(s);
                    if (hm.get("result").equals("success")) {
                        Book[] books = new JsonParsing().parseBooksJson(hm.get("books"));
                        if (books.length > 0) {
                            HDApplication.booksForBookcase.clear();
                            for (int i = 0; i < books.length; i++) {
                                // Each book's cover flag is reset before it enters the shared
                                // list, so any cover state from an earlier list is not carried
                                // over.
                                books[i].bookcoverLoaded = false;
                                HDApplication.booksForBookcase.add(books[i]);
                            }

                            // Most recently read first by lastReadDate; books whose date fails to
                            // parse compare as equal and keep their reply order.
                            Collections.sort(HDApplication.booksForBookcase, new Comparator<Book>() {
                                @Override
                                public int compare(Book b1, Book b2) {
                                    Date b1Date = JsonParsing.parseToDate(b1.lastReadDate);
                                    Date b2Date = JsonParsing.parseToDate(b2.lastReadDate);
                                    if (b1Date != null && b2Date != null) {
                                        return b2Date.compareTo(b1Date);
                                    } else {
                                        return 0;
                                    }
                                }
                            });

                            emptyBookcaseTip.setVisibility(View.GONE);
                        } else {
                            // No books: the bookcase loading image is hidden, the empty-bookcase
                            // tip is shown and the shared list is cleared.
                            ImageView ivBookcaseLoading = (ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivBookcaseLoading);
                            ivBookcaseLoading.setVisibility(View.GONE);
                            emptyBookcaseTip.setVisibility(View.VISIBLE);
                            HDApplication.booksForBookcase.clear();

                            // The desk also switches to its empty tip, with the text
                            // R.string.empty_desk_tip, because there is no book to read.
                            LinearLayout llDeskRead = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llDeskRead);
                            FrameLayout flDeskEmptyTip = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flDeskEmptyTip);
                            TextView tvDeskEmptyTip = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvDeskEmptyTip);
                            tvDeskEmptyTip.setText(HDApplication.mainActivity.getString(R.string.empty_desk_tip));
                            llDeskRead.setVisibility(View.GONE);
                            flDeskEmptyTip.setVisibility(View.VISIBLE);
                            // The note toolbar and the desk menu are hidden too, since they only
                            // apply to an open page.
                            LinearLayout llNoteToolbar = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llNoteToolbar);
                            FrameLayout flMenuItemsInBookdesk = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flMenuItemsInBookdesk);
                            flMenuItemsInBookdesk.setVisibility(View.GONE);
                            llNoteToolbar.setVisibility(View.GONE);
                        }
                        // Notified in both branches after the list is refilled or cleared.
                        HDApplication.bookcaseRV.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }
}
