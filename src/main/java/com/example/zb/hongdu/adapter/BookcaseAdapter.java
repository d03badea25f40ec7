/*
 * Binds each Book in the shared HDApplication.booksForBookcase list to a cover card, and acts on
 * taps and long presses on that card. onBindViewHolder loads the cover through Glide and sets the
 * book's bookcoverLoaded flag; once every book's flag is set, the highlight is reset and
 * re-applied through Highlight. A tap selects the book: it picks the full or read-only desk
 * toolbar, stores currentBookId and asks Data for the newest page. A long press in one's own room
 * opens a delete dialog whose Runnable, from delBook, posts an encrypted request on
 * DeleteBookAccessNetwork, and a "success" reply reloads the books through Data.getMyBooks. Shared
 * state lives in static HDApplication fields, so the list, contexts and activities there must be
 * set before the adapter binds.
 */
package com.example.zb.hongdu.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Data;
import com.example.zb.hongdu.common.Highlight;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.Book;
import com.example.zb.hongdu.tool.AccessNetwork;
import com.example.zb.hongdu.tool.CheckLogin;
import com.example.zb.hongdu.tool.Cryptography_Android;
import com.example.zb.hongdu.tool.DeleteDialog;

import java.util.HashMap;

/**
 * Holds no list of its own: count and data are read from HDApplication.booksForBookcase at each
 * call, so replacing that list changes what the next bind shows.
 */
public class BookcaseAdapter extends RecyclerView.Adapter<BookcaseAdapter.BookViewHolder> {

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_of_bookcover, parent, false); //Inflating the layout

        BookViewHolder  viewHolder = new BookViewHolder(itemView); //Creating ViewHolder and passing the object of type view

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BookViewHolder holder, int position) {
        // The adapter position indexes the shared list directly, so the list must not shrink
        // between getItemCount and this bind.
        final Book bookData = HDApplication.booksForBookcase.get(position);

        // The spinner is looked up in the room activity's layout, not in the card, so it is shown
        // on each bind and hidden whenever any cover arrives.
        final ImageView ivBookcaseLoading = (ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivBookcaseLoading);
        ivBookcaseLoading.setVisibility(View.VISIBLE);
        // Clearing the flag makes the all-loaded check below wait for this cover again.
        HDApplication.booksForBookcase.get(position).bookcoverLoaded = false;
        // Copied into a final local so the Glide callback can read it, but by the time the cover
        // arrives the list may have changed, hence the size check there.
        final int tmpPos = position;
        // A cover still loading for the book this holder showed before must not land on this one,
        // and a cleared cover's bitmap goes back to Glide, so the view lets go of it.
        if (holder.coverTarget != null) {
            Glide.clear(holder.coverTarget);
            holder.ivBookcoverInBookcase.setImageBitmap(null);
        }
        // A signature built from the current time is a new cache key on every bind, so the cover
        // is fetched from the server each time rather than reused from Glide's cache. Keeping the
        // returned target in the holder is what lets the next bind clear it.
        holder.coverTarget = Glide.with(HDApplication.hdContext).load(HDApplication.mainActivity.getString(R.string.url) + "Home/getBookcover?bookcoverName=" + bookData.bookcover).asBitmap().signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(new SimpleTarget<Bitmap>() {
                    @Override public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.ivBookcoverInBookcase.setImageBitmap(resource);
                        // The list may have been replaced by a shorter one (another room) since this bind.
                        if(tmpPos < HDApplication.booksForBookcase.size()){
                            //如果有多本图书，那么有的图片可能非常的大，因此大图书的图片加载的时间可能会长一些，因此所有图片加载完毕后，将每本图书的重新设置一下图书的背景
                            HDApplication.booksForBookcase.get(tmpPos).bookcoverLoaded = true;
                        }

                        holder.bookCard.setVisibility(View.VISIBLE);

                        // Scans every book, not just the visible ones. Example: with flags true,
                        // false, true the scan stops at index 1 and the highlight waits for the
                        // second cover.
                        boolean allCoversLoaded = true;
                        for(int i = 0; i < HDApplication.booksForBookcase.size(); i++){
                            if(!HDApplication.booksForBookcase.get(i).bookcoverLoaded){
                                allCoversLoaded = false;
                                break;
                            }
                        }

                        // Highlighting runs only after the last cover loads, so backgrounds set
                        // earlier are not left behind by a late, large image.
                        if(allCoversLoaded){
                            Highlight.resetBookBgInBookcase();
                            Highlight.highlightBookCurrentRead();
                        }

                        // Hidden on the first cover to arrive, even while others are still
                        // loading.
                        ivBookcaseLoading.setVisibility(View.GONE);
                    }
                });

        // Stores the adapter position as text in a hidden view on the card.
        holder.tvHiddenBookPosition.setText(String.valueOf(position));

        holder.ivBookcoverInBookcase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //==========将所有图书封面的背景都设置为 区域背景的颜色
                LinearLayoutManager llm = (LinearLayoutManager) HDApplication.bookcaseRV.getLayoutManager();
                // Only laid-out cards have holders, so the reset below covers the visible range;
                // cards scrolled off screen keep their old background.
                int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = llm.findLastVisibleItemPosition();

                for(int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++){
                    // Can return null for a position in the range that is not laid out, hence the
                    // check.
                    RecyclerView.ViewHolder bookCard = HDApplication.bookcaseRV.findViewHolderForLayoutPosition(i);
                    if(bookCard != null){
                        ((BookViewHolder)bookCard).ivBookcoverInBookcase.setBackgroundColor(Color.BLACK);
                    }
                }

                //将当前图书的背景设置为黄色
                holder.ivBookcoverInBookcase.setBackgroundColor(Color.YELLOW);
                // The owner of the room gets the full desk toolbar; anyone else gets the read-only
                // one.
                if(HDApplication.uid.equals(HDApplication.currentBookRoomId)){
                    Miscellaneous.showDeskToolbar();
                }else{
                    Miscellaneous.showReadOnlyDeskToolbar();
                }

                // Set before getNewestPage, which is passed this id.
                HDApplication.currentBookId = String.valueOf(bookData.bookId);
                FrameLayout flDeskEmptyTip = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flDeskEmptyTip);
                flDeskEmptyTip.setVisibility(View.GONE); //不显示桌子上的空提示

                Data data = new Data();
                data.getNewestPage(HDApplication.currentBookId);
            }
        });

        holder.ivBookcoverInBookcase.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deleting is offered only in one's own room; in another room the long press does
                // nothing.
                if(HDApplication.currentBookRoomId.equals(HDApplication.uid)){
                    //是删除自己的书架上的图书
                    DeleteDialog delteDialog = new DeleteDialog(HDApplication.hdContext, R.style.MyDialogStyle);
                    // delBook builds the Runnable now; the request is sent only when the dialog
                    // runs it.
                    delteDialog.showNormalDialog("确定要删除这本书吗？", delBook(bookData.bookId));
                }

                // Returning false leaves the press unconsumed, so the click listener can also run
                // when the finger lifts and select the book.
                return false;
            }
        });
    }

    /**
     * Builds the request in two layers: the model, operation, phone and bookId are form-encoded
     * and encrypted, and that ciphertext is then sent as the single value of the action parameter.
     */
    private Runnable delBook(final int bookId){
        return new Runnable() {
            @Override
            public void run() {
                // Login is checked when the Runnable runs, not when the dialog opens.
                if(CheckLogin.hasLogined()){
                    HashMap<String, String> dm = new HashMap<String, String>();
                    dm.put(HDApplication.mainActivity.getString(R.string.server_index_model_tag), HDApplication .mainActivity.getString(R.string.server_index_model_book));
                    dm.put(HDApplication.mainActivity.getString(R.string.server_index_tag_operation_type), HDApplication .mainActivity.getString(R.string.server_book_operation_tag_delete_book));
                    // Phone is read from shared preferences and is null if it was never stored.
                    dm.put("phone", HDApplication.sharedPreferences.getString("phone", null));
                    dm.put("bookId", String.valueOf(bookId));

                    String dataStr = AccessNetwork.getPostDataString(dm);
                    String encrptDataStr = Cryptography_Android.MyEncrypt(dataStr, HDApplication.hdContext);

                    HashMap<String, String> dataMapPostParam = new HashMap<>();
                    dataMapPostParam.put(HDApplication.mainActivity.getString(R.string.server_index_action_param_name), encrptDataStr);

                    String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

                    DeleteBookAccessNetwork deleteBookAccessNetwork = new DeleteBookAccessNetwork();
                    // params[0] is the server URL and params[1] the encoded body, matching
                    // doInBackground.
                    deleteBookAccessNetwork.execute(HDApplication.mainActivity.getString(R.string.url), postParamStr);
                }else{
                    Toast.makeText(HDApplication.hdContext, "登录后才能删除书籍，请到 我的资料 登录", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * The network call runs on a background thread; onPostExecute runs on the main thread, where
     * the toasts and the reload are allowed.
     */
    private class DeleteBookAccessNetwork extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return AccessNetwork.doAccess(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // A null or empty reply shows nothing at all; only a parsed reply that is not
            // "success", or a parse failure, shows the toast.
            if (result != null) {
                try {
                    if (!result.equals("")) {
                        HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                        // If the reply has no "result" key this is null, the equals call throws,
                        // and the catch shows the failure toast.
                        String resultStr = hm.get("result");
                        if (resultStr.equals("success")) {
                            Data data = new Data();
                            // On success the whole shelf for the current user is fetched again
                            // rather than removing the card locally.
                            data.getMyBooks(HDApplication.uid);
                        } else {
                            Toast.makeText(HDApplication.hdContext, "书籍删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(HDApplication.hdContext, "书籍删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any books arrive.
        return HDApplication.booksForBookcase == null ? 0 : HDApplication.booksForBookcase.size();
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        public CardView bookCard;
        public ImageView ivBookcoverInBookcase;
        /**
         * Hidden view holding the bound position as text.
         */
        public TextView tvHiddenBookPosition;
        /**
         * The Glide target of the last cover request for this holder; null until the first bind,
         * which is why the clear above is guarded.
         */
        public SimpleTarget<Bitmap> coverTarget;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.bookCard = (CardView)itemView.findViewById(R.id.cvBookInBookcase);
            this.ivBookcoverInBookcase = (ImageView) itemView.findViewById(R.id.ivBookcoverInBookcase);
            this.tvHiddenBookPosition = (TextView)itemView.findViewById(R.id.tvHiddenBookPosition);
        }
    }
}
