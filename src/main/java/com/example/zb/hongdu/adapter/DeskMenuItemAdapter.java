/*
 * Binds the desk menu entries in HDApplication.DeskMenuItems to cards, each showing its text and
 * wired by its numeric type to an action. Types 0 and 1 request the previous or next page, 2 opens
 * the note toolbar, 3 opens the notes browser, 4 opens the new-page upload panel and 5 opens the
 * book form filled in for editing. The actions read and write shared static state on HDApplication
 * and look up their target views on HDApplication.roomFragmentActivity, so that activity must
 * exist before any item is tapped. Types 2, 4 and 5 are hidden while the room shown belongs to
 * another user.
 */
package com.example.zb.hongdu.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Data;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.Book;
import com.example.zb.hongdu.model.DeskMenuItem;
import com.example.zb.hongdu.tool.CheckLogin;

public class DeskMenuItemAdapter extends RecyclerView.Adapter<DeskMenuItemAdapter.DeskMenuItemViewHolder> {
    /**
     * Caches the card and its label so binding skips repeated view lookups; only the label gets a
     * click listener.
     */
    public class DeskMenuItemViewHolder extends RecyclerView.ViewHolder{
        public CardView cvDeskMenuItem;
        public TextView tvTextOfDeskMenuItem;
        public DeskMenuItemViewHolder(View itemView) {
            super(itemView);
            cvDeskMenuItem = (CardView) itemView.findViewById(R.id.cvDeskMenuItem);
            tvTextOfDeskMenuItem = (TextView) itemView.findViewById(R.id.tvTextOfDeskMenuItem);
        }
    }
    @Override
    public DeskMenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_of_desk_menu_item, parent, false);
        DeskMenuItemViewHolder holder = new DeskMenuItemViewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(final DeskMenuItemViewHolder holder, int position) {
        // The position indexes the shared list directly, and getItemCount reads the same list, so
        // the list must not change without this adapter being notified.
        final DeskMenuItem data = HDApplication.DeskMenuItems.get(position);
        holder.tvTextOfDeskMenuItem.setText(data.text);
        // Holders are recycled and types 2, 4 and 5 may set the label to GONE, so visibility is
        // reset here before the type decides.
        holder.tvTextOfDeskMenuItem.setVisibility(View.VISIBLE);
        switch (data.type){
            case 0://上一页
                // The label is kept in a shared static field so it can be reached from outside
                // this adapter, where only this holder sees it otherwise.
                HDApplication.tvPrevPage = holder.tvTextOfDeskMenuItem;
                holder.tvTextOfDeskMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks further taps so a second page request can't start while one is
                        // pending; this adapter never sets it clickable again.
                        holder.tvTextOfDeskMenuItem.setClickable(false);//在同步返回数据前不允许按钮有下个动作
                        // The last argument is false for the previous page and true for the
                        // next-page item below; both use the current book and page ids.
                        new Data().getNextOrPrevPage(HDApplication.currentBookId,HDApplication.currentPageId,false);
                    }
                });
                break;
            case 1://下一页
                // The next-page counterpart of the previous-page field stored above.
                HDApplication.tvNextPage = holder.tvTextOfDeskMenuItem;
                holder.tvTextOfDeskMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.tvTextOfDeskMenuItem.setClickable(false);//在同步返回数据前不允许按钮有下个动作
                        new Data().getNextOrPrevPage(HDApplication.currentBookId,HDApplication.currentPageId,true);
                    }
                });
                break;
            case 2://写笔记
                // A null room id counts as the user's own room, so the item stays visible; for
                // example, room id "7" with uid "3" hides it, while a null room id or a room id
                // equal to uid shows it.
                if (HDApplication.currentBookRoomId!=null && !HDApplication.currentBookRoomId.equals(HDApplication.uid)){
                    holder.tvTextOfDeskMenuItem.setVisibility(View.GONE);
                } else {
                    holder.tvTextOfDeskMenuItem.setVisibility(View.VISIBLE);
                }
                holder.tvTextOfDeskMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Miscellaneous.showNoteToolbar();
                    }
                });
                break;
            case 3://读笔记
                holder.tvTextOfDeskMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tip and notes panel live in the room activity, not in this card, so
                        // they are found through the shared activity reference.
                        TextView tvTipReadNotsForABook = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvTipReadNotsForABook);
                        tvTipReadNotsForABook.setText(HDApplication.mainActivity.getString(R.string.reading_notes_data));
                        tvTipReadNotsForABook.setVisibility(View.VISIBLE);
                        LinearLayout llBrowseNotesOfABook = (LinearLayout) HDApplication.roomFragmentActivity.findViewById(R.id.llBrowseNotesOfABook);
                        llBrowseNotesOfABook.setVisibility(View.VISIBLE);
                        // The room view is hidden before the request starts, so the notes panel
                        // takes its place while the tip shows the loading text.
                        Miscellaneous.hiddenMyRoom();
                        new Data().getNotesOfCurrentBook(HDApplication.currentBookId);
                    }
                });
               break;
            case 4://上传新页
                // The same ownership rule as the note item: writing pages is allowed only in the
                // user's own room or when no room id is set.
                if (HDApplication.currentBookRoomId!=null && !HDApplication.currentBookRoomId.equals(HDApplication.uid)){
                    holder.tvTextOfDeskMenuItem.setVisibility(View.GONE);
                } else {
                    holder.tvTextOfDeskMenuItem.setVisibility(View.VISIBLE);
                }
                holder.tvTextOfDeskMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CheckLogin.hasLogined()){
                            // Clears the image name left by an earlier upload or edit so a new
                            // page can't reuse it.
                            HDApplication.tmpImgName = null;//清空上次的图片名
                            FrameLayout flPageNewContainer = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flPageNewContainer);
                            // Loads the placeholder into the upload image view so the panel starts
                            // empty each time it opens.
                            Glide.with(HDApplication.roomFragmentActivity).load(R.drawable.upload_page).into(
                                    (ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivUploadNewPage));
                            Miscellaneous.hiddenMyRoom();
                            flPageNewContainer.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(HDApplication.hdContext, "登录后才能添加新页，请到 我的资料 登录", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case 5://修改书籍
                // The same ownership rule again: only the owner of the room may edit its books.
                if (HDApplication.currentBookRoomId!=null && !HDApplication.currentBookRoomId.equals(HDApplication.uid)){
                    holder.tvTextOfDeskMenuItem.setVisibility(View.GONE);
                } else {
                    holder.tvTextOfDeskMenuItem.setVisibility(View.VISIBLE);
                }
                holder.tvTextOfDeskMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CheckLogin.hasLogined()){
                            try {
                                // Tells the shared book form that it is editing an existing book
                                // rather than adding one.
                                HDApplication.isAddNewBook = false;//修改
                                FrameLayout flBookNewContainer = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flBookNewContainer);
                                EditText etBooknameInNewBook = (EditText) HDApplication.roomFragmentActivity.findViewById(R.id.etBooknameInNewBook);
                                EditText etAuthorInNewBook = (EditText) HDApplication.roomFragmentActivity.findViewById(R.id.etAuthorInNewBook);
                                Book currentBook = null;
                                // Integer.valueOf throws if the current book id is null or not
                                // numeric; the catch below turns that into the same toast as a
                                // book that isn't found.
                                int targetBookId = Integer.valueOf(HDApplication.currentBookId);
                                // A linear scan over the bookcase list that stops at the first
                                // book whose id matches.
                                for (int i = 0; i < HDApplication.booksForBookcase.size(); i++) {
                                    Book tmp = HDApplication.booksForBookcase.get(i);
                                    if (tmp.bookId == targetBookId) {
                                        currentBook = HDApplication.booksForBookcase.get(i);
                                        break;
                                    }
                                }
                                if (currentBook != null) {
                                    etBooknameInNewBook.setText(currentBook.bookname);
                                    etAuthorInNewBook.setText(currentBook.authorname);
                                    // The cover is fetched from the server by its stored name,
                                    // using the base url string resource.
                                    Glide.with(HDApplication.roomFragmentActivity).load(HDApplication.mainActivity.getString(R.string.url) + "Home/getBookcover?bookcoverName=" + currentBook.bookcover).into(
                                            (ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivUploadBookcover));
                                    // Seeds the image name with the existing cover so the form
                                    // holds a cover name even if no new image is picked.
                                    HDApplication.tmpImgName = currentBook.bookcover;
                                    Miscellaneous.hiddenMyRoom();
                                    flBookNewContainer.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(HDApplication.hdContext, "未取得书籍数据", Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Toast.makeText(HDApplication.hdContext, "未取得书籍数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(HDApplication.hdContext, "登录后才能修改书籍，请到 我的资料 登录", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
    }
    @Override
    public int getItemCount() {
        // The count comes from the same shared list that onBindViewHolder indexes, keeping the two
        // in step.
        return HDApplication.DeskMenuItems.size();
    }
}
