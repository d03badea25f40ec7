/*
 * Binds a list of notes to cards showing the type icon, text, relative date and an optional
 * picture. The list is kept by reference, so whoever fills it must notify this adapter;
 * RoomFragment makes one adapter for a page's notes and one for a book's. Tapping a card fills the
 * enlarged note views in the room, clears the old reviews and requests that note's reviews.
 */
package com.example.zb.hongdu.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Data;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.Note;

import java.util.ArrayList;

/**
 * 笔记列表：一页的笔记或一本书的笔记。点击笔记后放大显示，并读取它的评论。
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    /**
     * The caller's list itself, not a copy; its size is the item count.
     */
    private final ArrayList<Note> notes;

    public NoteAdapter(ArrayList<Note> notes) {
        this.notes = notes;
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        public CardView cvNote;
        public ImageView ivNoteType, ivNoteImg;
        public TextView tvNoteText, tvNoteDate;

        public NoteViewHolder(View itemView) {
            super(itemView);
            cvNote = (CardView) itemView.findViewById(R.id.cvNote);
            ivNoteType = (ImageView) itemView.findViewById(R.id.ivNoteType);
            ivNoteImg = (ImageView) itemView.findViewById(R.id.ivNoteImg);
            tvNoteText = (TextView) itemView.findViewById(R.id.tvNoteText);
            tvNoteDate = (TextView) itemView.findViewById(R.id.tvNoteDate);
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_of_note, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        final Note noteData = notes.get(position);
        Miscellaneous.setNoteTypeImg(noteData.type, holder.ivNoteType);
        holder.tvNoteText.setText(noteData.text);
        holder.tvNoteDate.setText(Miscellaneous.dateTimeTipTranslater(noteData.addDate));
        showNoteImg(noteData, holder.ivNoteImg);

        // Views are looked up in the room's activity, not in the card, because the enlarged note
        // lives in RoomFragment's layout.
        holder.cvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = HDApplication.roomFragmentActivity;
                HDApplication.currentNoteId = String.valueOf(noteData.noteId);
                Miscellaneous.setNoteTypeImg(noteData.type, (ImageView) activity.findViewById(R.id.ivNoteTypeBig));
                ((TextView) activity.findViewById(R.id.tvNoteTextBig)).setText(noteData.text);
                showNoteImg(noteData, (ImageView) activity.findViewById(R.id.ivNoteImgBig));
                ((TextView) activity.findViewById(R.id.tvRevNumOfNote)).setText("");
                // The previous note's reviews and count are cleared and the list refreshed before
                // the fetch, so they never show under the new note while it loads.
                HDApplication.revsForANote.clear();
                HDApplication.revListRV.getAdapter().notifyDataSetChanged();
                Miscellaneous.showNoteBig();
                new Data().getRevsOfCurrentNote(HDApplication.currentNoteId);
            }
        });
    }

    /**
     * A null, empty or literal "null" name counts as no picture; otherwise it is loaded from the
     * server's getNoteImg address. With none, the view is emptied and GONE, so a recycled card or
     * the enlarged view keeps no earlier picture.
     */
    private void showNoteImg(Note noteData, ImageView iv) {
        if (noteData.image != null && !noteData.image.equals("") && !noteData.image.equals("null")) {
            Glide.with(HDApplication.hdContext).load(HDApplication.mainActivity.getString(R.string.url)
                    + "Home/getNoteImg?noteImgName=" + noteData.image).into(iv);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setImageResource(0);
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }
}
