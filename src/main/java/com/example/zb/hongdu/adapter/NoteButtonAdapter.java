/*
 * Shows one button per entry of HDApplication.noteButtons, each drawn with its type's icon. A tap
 * records that type as currentNotenewType, which tvSubmitNote in RoomFragment sends, then resets
 * the new-note form and opens it over the hidden room.
 */
package com.example.zb.hongdu.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.NoteButton;

/**
 * 笔记工具条上的笔记类型按钮。选择一种类型后打开写笔记的表单。
 */
public class NoteButtonAdapter extends RecyclerView.Adapter<NoteButtonAdapter.NoteButtonViewHolder> {

    public class NoteButtonViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivNoteButton;

        public NoteButtonViewHolder(View itemView) {
            super(itemView);
            ivNoteButton = (ImageView) itemView.findViewById(R.id.ivNoteButton);
        }
    }

    @Override
    public NoteButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_of_note_button, parent, false);
        return new NoteButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoteButtonViewHolder holder, int position) {
        // Read from the shared list in RoomFragment's order, the same list that gives the item
        // count, so position and list stay in step.
        final NoteButton buttonData = HDApplication.noteButtons.get(position);
        Miscellaneous.setNoteTypeImg(buttonData.type, holder.ivNoteButton);
        holder.ivNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form's views are in RoomFragment's layout, reached through its activity,
                // which must already have been set.
                FragmentActivity activity = HDApplication.roomFragmentActivity;
                HDApplication.currentNotenewType = buttonData.type;
                HDApplication.tmpImgName = null;//清空上次的图片名
                ((EditText) activity.findViewById(R.id.etNoteText)).setText("");
                ((TextView) activity.findViewById(R.id.tvNoteImgUploadProgress)).setText("");
                // Resetting text, progress and placeholder picture keeps nothing from the last
                // note in the form.
                Glide.with(activity).load(R.drawable.upload_page).into((ImageView) activity.findViewById(R.id.ivUploadNoteImg));
                Miscellaneous.hiddenMyRoom();
                // Cancel and submit in RoomFragment close this form again through closeForm.
                activity.findViewById(R.id.flNoteNewContainer).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return HDApplication.noteButtons.size();
    }
}
