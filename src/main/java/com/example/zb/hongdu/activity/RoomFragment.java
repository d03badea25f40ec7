/*
 * Sets up the book room screen: the bookcase, the desk menu, the note type toolbar, and the
 * page-note, book-note and review lists. Each is a RecyclerView whose list and view live as
 * statics in HDApplication. It then wires the buttons of the forms that add books, pages and
 * notes, and of the button that favourites another room. A submit builds a request map, encrypts
 * it into one form field and posts it through RoomAccessNetwork, whose success hook closes the
 * form and reloads data. A picked picture arrives in onActivityResult, is uploaded by
 * UploadImgAccessNetwork, and its stored name waits in HDApplication.tmpImgName for the next
 * submit.
 */
package com.example.zb.hongdu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.adapter.BookcaseAdapter;
import com.example.zb.hongdu.adapter.DeskMenuItemAdapter;
import com.example.zb.hongdu.adapter.NoteAdapter;
import com.example.zb.hongdu.adapter.NoteButtonAdapter;
import com.example.zb.hongdu.adapter.RevListAdapter;
import com.example.zb.hongdu.common.Data;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.DeskMenuItem;
import com.example.zb.hongdu.model.NoteButton;
import com.example.zb.hongdu.tool.AccessNetwork;
import com.example.zb.hongdu.tool.CheckLogin;
import com.example.zb.hongdu.tool.Picture;
import com.example.zb.hongdu.tool.SelectPicPopupWindow;
import com.example.zb.hongdu.tool.Upload;

import java.util.HashMap;

import static com.example.zb.hongdu.tool.Cryptography_Android.MyEncrypt;

/**
 * 书屋：书橱、书桌，以及读笔记、上传新页、书籍、写笔记和放大笔记的几层界面
 */
public class RoomFragment extends Fragment {
    /**
     * Passed as both the width and the height bound when a picked picture is read for upload.
     */
    private static final int picMaxSizeInPixels = 1024;
    /**
     * Set first thing in onCreateView; every helper below looks views up under it, so none of them
     * may run before that.
     */
    private View rootView;

    public RoomFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_room, container, false);
        // Note card and note button clicks find the room's views through this activity.
        HDApplication.roomFragmentActivity = getActivity();

        // 已登录时恢复用户id，书屋默认是自己的
        if (CheckLogin.hasLogined()) {
            // The shown room starts as the user's own; the favourite button later sends
            // currentBookRoomId as the other user's id.
            HDApplication.uid = HDApplication.sharedPreferences.getString(HDApplication.spUIDtag, null);
            HDApplication.currentBookRoomId = HDApplication.uid;
        }

        // 书橱
        HDApplication.booksForBookcase.clear();
        // The list cleared just above outlives the view, so it is emptied before its new adapter
        // attaches; the RecyclerView is kept in HDApplication for code elsewhere to refresh.
        HDApplication.bookcaseRV = setUpRV(R.id.rvBooklistInBookcase, LinearLayoutManager.HORIZONTAL, new BookcaseAdapter());

        // 书桌菜单和笔记工具条
        HDApplication.DeskMenuItems.clear();
        // Each label's index becomes its type, 0 for 上一页 through 5 for 修改书籍, so reordering the
        // array changes the type each label carries.
        String[] menuTexts = {"上一页", "下一页", "写笔记", "读笔记", "上传新页", "修改书籍"};
        for (int i = 0; i < menuTexts.length; i++) {
            HDApplication.DeskMenuItems.add(new DeskMenuItem(menuTexts[i], i));
        }
        HDApplication.menuItemsInDeskRV = setUpRV(R.id.rvMenuItemsInDesk, LinearLayoutManager.HORIZONTAL, new DeskMenuItemAdapter());
        HDApplication.noteButtons.clear();
        // Seven note types, shown by NoteButtonAdapter in this order; the tapped button's type is
        // what a new note is saved with.
        for (String type : new String[]{"C", "K", "E", "A", "G", "?", "S"}) {
            HDApplication.noteButtons.add(new NoteButton(type));
        }
        HDApplication.noteTypeButtonsRV = setUpRV(R.id.rvNoteTypeButtons, LinearLayoutManager.HORIZONTAL, new NoteButtonAdapter());

        // 笔记和评论
        HDApplication.notesForAPage.clear();
        // Both note lists use NoteAdapter, each bound to its own shared list, so page notes and
        // book notes refresh independently.
        HDApplication.noteListRV = setUpRV(R.id.rvNotesOfPage, LinearLayoutManager.VERTICAL, new NoteAdapter(HDApplication.notesForAPage));
        HDApplication.notesForABook.clear();
        HDApplication.notesForABookRV = setUpRV(R.id.rvNotesOfABook, LinearLayoutManager.VERTICAL, new NoteAdapter(HDApplication.notesForABook));
        HDApplication.revsForANote.clear();
        HDApplication.revListRV = setUpRV(R.id.rvRevList, LinearLayoutManager.VERTICAL, new RevListAdapter());

        // Handlers are attached once per created view, after every list is in place.
        setUpHandlers();

        // 视图加入界面后，才能显示书屋
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Miscellaneous.switchRoomNoSkip();
            }
        });
        return rootView;
    }

    /**
     * Looks up id under rootView, gives it a non-reversed linear layout in the given orientation
     * plus the adapter, and returns it for storing in HDApplication.
     */
    private RecyclerView setUpRV(int id, int orientation, RecyclerView.Adapter adapter) {
        RecyclerView rv = (RecyclerView) rootView.findViewById(id);
        rv.setLayoutManager(new LinearLayoutManager(HDApplication.hdContext, orientation, false));
        rv.setAdapter(adapter);
        return rv;
    }

    private void onClick(int id, View.OnClickListener listener) {
        rootView.findViewById(id).setOnClickListener(listener);
    }

    /**
     * GONE rather than INVISIBLE, so hidden panels take no room in the layout.
     */
    private void show(int id, boolean visible) {
        rootView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Works for any TextView under rootView, EditText included.
     */
    private String text(int id) {
        return ((TextView) rootView.findViewById(id)).getText().toString();
    }

    /**
     * Hides the form and brings the room and the bottom bar back.
     */
    private void closeForm(int formId) {
        show(formId, false);
        Miscellaneous.showMyRoom();
    }

    /**
     * The result comes back to onActivityResult with the same requestCode, which picks the preview
     * image and progress label for the upload.
     */
    private void pickPic(int requestCode) {
        startActivityForResult(new Intent(getActivity(), SelectPicPopupWindow.class), requestCode);
    }

    /**
     * Registers every click handler of the room; each lookup goes through rootView, so this must
     * run after it is set.
     */
    private void setUpHandlers() {
        // 读笔记：返回书屋
        onClick(R.id.tvCloseNotesOfABook, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeForm(R.id.llBrowseNotesOfABook);
            }
        });

        // 笔记工具条：返回书桌菜单
        onClick(R.id.tvBackToDeskMenu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Miscellaneous.showDeskToolbar();
            }
        });

        // 放大的笔记和它的评论
        onClick(R.id.tvNoteBigClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the enlarged note also hides its review list and bottom panel, so the
                // next note opens without them.
                show(R.id.flRevList, false);
                show(R.id.flRevBottomPanel, false);
                Miscellaneous.hiddenNoteBig();
            }
        });
        onClick(R.id.tvRevNumOfNote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(R.id.flRevList, true);
                show(R.id.flRevBottomPanel, true);
            }
        });
        onClick(R.id.tvRevReadClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(R.id.flRevList, false);
                show(R.id.flRevBottomPanel, false);
            }
        });
        // Tapping the enlarged review picture drops it and returns to the review list with its
        // bottom panel.
        onClick(R.id.ivRevImgBig, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) v).setImageResource(0);
                show(R.id.ivRevImgBig, false);
                show(R.id.flRevList, true);
                show(R.id.flRevBottomPanel, true);
            }
        });

        // 添加书籍
        onClick(R.id.tvAddBook, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tvSubmitBook reads this flag to choose add over modify; clearing tmpImgName
                // keeps a cover uploaded for an earlier form from being sent with the new book.
                HDApplication.isAddNewBook = true;
                HDApplication.tmpImgName = null;
                ((EditText) rootView.findViewById(R.id.etBooknameInNewBook)).setText("");
                ((EditText) rootView.findViewById(R.id.etAuthorInNewBook)).setText("");
                ((TextView) rootView.findViewById(R.id.tvBookcoverUploadProgress)).setText("");
                // The placeholder picture is loaded back so the cover slot looks empty again.
                Glide.with(RoomFragment.this).load(R.drawable.upload_page).into((ImageView) rootView.findViewById(R.id.ivUploadBookcover));
                Miscellaneous.hiddenMyRoom();
                show(R.id.flBookNewContainer, true);
            }
        });

        // 选择图片
        onClick(R.id.ivUploadBookcover, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPic(HDApplication.request_code_uploadBookcover);
            }
        });
        onClick(R.id.ivUploadNewPage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPic(HDApplication.request_code_uploadBookPage);
            }
        });
        onClick(R.id.ivUploadNoteImg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPic(HDApplication.request_code_uploadNoteImg);
            }
        });

        // 取消
        onClick(R.id.tvCancelBook, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeForm(R.id.flBookNewContainer);
            }
        });
        onClick(R.id.tvCancelPage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeForm(R.id.flPageNewContainer);
            }
        });
        onClick(R.id.tvCancelNote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeForm(R.id.flNoteNewContainer);
            }
        });

        // 保存书籍：新书或修改当前的书
        onClick(R.id.tvSubmitBook, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name of only spaces counts as empty and no request is
                // sent.
                String bookname = text(R.id.etBooknameInNewBook).trim();
                if (bookname.equals("")) {
                    Toast.makeText(HDApplication.hdContext, "书名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> dm = request(R.string.server_index_model_book, HDApplication.isAddNewBook
                        ? R.string.server_book_operation_tag_add_book : R.string.server_book_operation_tag_modify_book);
                // Only a modify names the book being changed; a new book has no id yet.
                if (!HDApplication.isAddNewBook) {
                    dm.put("bookId", HDApplication.currentBookId);
                }
                dm.put("bookName", bookname);
                dm.put("authorName", text(R.id.etAuthorInNewBook).trim());
                // Null when no cover was uploaded; getPostDataString then sends an empty value.
                dm.put("bookCover", HDApplication.tmpImgName);
                post(dm, new RoomAccessNetwork("书籍保存失败") {
                    @Override
                    void onSuccess(HashMap<String, String> hm) {
                        closeForm(R.id.flBookNewContainer);
                        Toast.makeText(HDApplication.hdContext, "书籍已保存", Toast.LENGTH_SHORT).show();
                        // Reloads the user's own books so the bookcase shows the saved change.
                        new Data().getMyBooks(HDApplication.uid);
                    }
                });
            }
        });

        // 提交新页
        onClick(R.id.tvSubmitPage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null both before any picture is picked and while an upload runs, since
                // UploadImgAccessNetwork clears it at start and sets it only on success.
                if (HDApplication.tmpImgName == null) {
                    Toast.makeText(HDApplication.hdContext, "请先选择书页图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> dm = request(R.string.server_index_model_page, R.string.server_page_operation_tag_add_page);
                dm.put("bookId", HDApplication.currentBookId);
                dm.put("pageImg", HDApplication.tmpImgName);
                post(dm, new RoomAccessNetwork("书页上传失败") {
                    @Override
                    void onSuccess(HashMap<String, String> hm) {
                        closeForm(R.id.flPageNewContainer);
                        // Reloads the current book's newest page once the new page is saved.
                        new Data().getNewestPage(HDApplication.currentBookId);
                    }
                });
            }
        });

        // 提交笔记
        onClick(R.id.tvSubmitNote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noteText = text(R.id.etNoteText).trim();
                if (noteText.equals("")) {
                    Toast.makeText(HDApplication.hdContext, "笔记内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> dm = request(R.string.server_index_model_note, R.string.server_note_operation_tag_add_note);
                dm.put("pageId", HDApplication.currentPageId);
                // The type chosen by NoteButtonAdapter; the picture is optional and goes as an
                // empty value when none was uploaded.
                dm.put("type", HDApplication.currentNotenewType);
                dm.put("text", noteText);
                dm.put("image", HDApplication.tmpImgName);
                post(dm, new RoomAccessNetwork("笔记保存失败") {
                    @Override
                    void onSuccess(HashMap<String, String> hm) {
                        closeForm(R.id.flNoteNewContainer);
                        // Refetches the current page's notes so the new note appears in the page
                        // list.
                        new Data().getNotesOfCurrentPage(HDApplication.currentPageId);
                    }
                });
            }
        });

        // 收藏 / 取消收藏 别人的书屋
        onClick(R.id.tvShoucang, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView tvShoucang = (TextView) v;
                // The label holds the state: 收藏 means not yet favourited, so this sends add; any
                // other text sends delete.
                final boolean add = tvShoucang.getText().toString().equals("收藏");
                HashMap<String, String> dm = request(R.string.server_index_model_shoucang, add
                        ? R.string.server_shoucang_operation_tag_add : R.string.server_shoucang_operation_tag_delete);
                dm.put("meId", HDApplication.uid);
                dm.put("heId", HDApplication.currentBookRoomId);
                // Shown here and hidden in the onPostExecute override below, which runs on success
                // and on failure alike.
                Miscellaneous.showOthersToolbarLoading();
                post(dm, new RoomAccessNetwork(add ? "收藏失败" : "取消收藏失败") {
                    @Override
                    void onSuccess(HashMap<String, String> hm) {
                        // Flipping the label makes the next tap send the opposite operation; the
                        // user's favourites are then reloaded.
                        tvShoucang.setText(add ? "取消收藏" : "收藏");
                        new Data().getAllFavs(HDApplication.uid);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Miscellaneous.hideOthersToolbarLoading();
                        super.onPostExecute(result);
                    }
                });
            }
        });
    }

    /**
     * A request of the given model and operation on behalf of the logged-in phone.
     */
    private HashMap<String, String> request(int model, int operation) {
        // Model and operation go under their server key names, all read from string resources; a
        // missing phone preference gives null, which is sent as an empty value.
        HashMap<String, String> dm = new HashMap<>();
        dm.put(getString(R.string.server_index_model_tag), getString(model));
        dm.put(getString(R.string.server_index_tag_operation_type), getString(operation));
        dm.put("phone", HDApplication.sharedPreferences.getString(HDApplication.spPhoneTag, null));
        return dm;
    }

    /**
     * The whole request map is form-encoded and encrypted into one value under the action
     * parameter name, then that single pair is form-encoded again as the POST body; execute hands
     * the url and this body to doInBackground in that order.
     */
    private void post(HashMap<String, String> dm, RoomAccessNetwork task) {
        HashMap<String, String> postParam = new HashMap<>();
        postParam.put(getString(R.string.server_index_action_param_name),
                MyEncrypt(AccessNetwork.getPostDataString(dm), HDApplication.hdContext));
        task.execute(getString(R.string.url), AccessNetwork.getPostDataString(postParam));
    }

    /**
     * Shared task for room requests: doInBackground posts, and onPostExecute on the UI thread
     * either calls onSuccess or shows a tip. Subclasses override only onSuccess, or also
     * onPostExecute when they must act whatever the result.
     */
    private abstract static class RoomAccessNetwork extends AsyncTask<String, String, String> {
        private final String failTip;

        RoomAccessNetwork(String failTip) {
            this.failTip = failTip;
        }

        abstract void onSuccess(HashMap<String, String> hm);

        @Override
        protected String doInBackground(String... params) {
            return AccessNetwork.doAccess(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Starts as the fixed fail text; a failure reply carrying msg replaces it, so
            // {"result":"fail","msg":"x"} shows x. A null reply from doAccess, non-JSON text or a
            // reply without result throws into the empty catch and shows failTip.
            String tip = failTip;
            try {
                HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                if (hm.get("result").equals("success")) {
                    onSuccess(hm);
                    return;
                }
                if (hm.get("msg") != null) {
                    tip = hm.get("msg");
                }
            } catch (Exception ignored) {
            }
            Toast.makeText(HDApplication.hdContext, tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode picks the preview view, the progress label and the model sent with the
        // upload; any other code returns before data is read.
        super.onActivityResult(requestCode, resultCode, data);
        int ivId, tvProgressId, model;
        switch (requestCode) {
            case HDApplication.request_code_uploadBookcover:
                ivId = R.id.ivUploadBookcover;
                tvProgressId = R.id.tvBookcoverUploadProgress;
                model = R.string.server_index_model_book;
                break;
            case HDApplication.request_code_uploadBookPage:
                ivId = R.id.ivUploadNewPage;
                tvProgressId = R.id.tvPageUploadProgress;
                model = R.string.server_index_model_page;
                break;
            case HDApplication.request_code_uploadNoteImg:
                ivId = R.id.ivUploadNoteImg;
                tvProgressId = R.id.tvNoteImgUploadProgress;
                model = R.string.server_index_model_note;
                break;
            default:
                return;
        }
        // resultCode为1时表示选好了图片；拍照得到的图片不在data里
        if (resultCode != 1 || data == null) {
            return;
        }
        // A gallery pick carries its uri in data; a camera shot has none, so the uri saved when
        // the photo was taken is used instead.
        Uri uri = data.getData() != null ? data.getData() : HDApplication.photoCapturedUri;
        Bitmap bitmap;
        try {
            // Reads the picture within picMaxSizeInPixels on each side into the chosen preview
            // view; if reading throws, nothing is uploaded and tmpImgName keeps its previous
            // value.
            bitmap = Picture.sendOriginalOrSampledPic(getActivity(), uri, (ImageView) rootView.findViewById(ivId),
                    true, picMaxSizeInPixels, picMaxSizeInPixels);
        } catch (Exception e) {
            Toast.makeText(HDApplication.hdContext, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload request carries only the model and the phone, encrypted as one string that
        // doInBackground receives as params[0].
        HashMap<String, String> dm = new HashMap<>();
        dm.put(getString(R.string.server_index_model_tag), getString(model));
        dm.put("phone", HDApplication.sharedPreferences.getString(HDApplication.spPhoneTag, null));
        new UploadImgAccessNetwork(bitmap, (TextView) rootView.findViewById(tvProgressId))
                .execute(MyEncrypt(AccessNetwork.getPostDataString(dm), HDApplication.hdContext));
    }

    /**
     * Uploads a picked picture; its stored name becomes HDApplication.tmpImgName.
     */
    private class UploadImgAccessNetwork extends AsyncTask<String, Integer, String> {
        private final Bitmap bitmap;
        private final TextView tvProgress;

        UploadImgAccessNetwork(Bitmap bitmap, TextView tvProgress) {
            this.bitmap = bitmap;
            this.tvProgress = tvProgress;
        }

        /**
         * Clearing tmpImgName at the start means a submit pressed during the upload finds no
         * picture name, and a failed upload leaves none.
         */
        @Override
        protected void onPreExecute() {
            HDApplication.tmpImgName = null;
            tvProgress.setText("0%");
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Shows the value as, say, 37%; the doubled percent sign in the format is a literal %.
            tvProgress.setText(String.format("%s%%", String.valueOf(progress[0])));
        }

        @Override
        protected String doInBackground(String... params) {
            // The runnable turns HDApplication.progressValue over totalSize into a whole percent,
            // e.g. 512 of 2048 gives 0.25 times 100, so 25, and publishProgress hands it to
            // onProgressUpdate on the UI thread.
            return Upload.UploadFile(getString(R.string.url) + "Home/SaveImg", bitmap, params[0], new Runnable() {
                @Override
                public void run() {
                    publishProgress((int) (((float) HDApplication.progressValue / HDApplication.totalSize) * 100));
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // On success the server's msg is the stored image name, later sent as bookCover,
                // pageImg or image; any other outcome clears the label and shows a toast.
                HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                if (hm.get("result").equals("success")) {
                    HDApplication.tmpImgName = hm.get("msg");
                    tvProgress.setText("上传完成");
                    return;
                }
            } catch (Exception ignored) {
            }
            tvProgress.setText("");
            Toast.makeText(HDApplication.hdContext, "图片上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
