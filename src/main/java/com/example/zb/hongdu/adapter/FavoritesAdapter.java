/*
 * Shows the users in HDApplication.favorites as cards with nickname, book count and avatar.
 * Tapping a card makes that user's room the current room in HDApplication's shared fields, marks
 * the favourite button as cancel-favourite, and calls Miscellaneous.switchRoom to show it.
 */
package com.example.zb.hongdu.adapter;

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
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.User;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavViewHolder> {

    /**
     * Holds the card, avatar, nickname and book-count views of one row so binding doesn't look
     * them up again.
     */
    public class FavViewHolder extends RecyclerView.ViewHolder{
        public CardView cvUserInList;
        public ImageView ivUserAvaInList;
        public TextView tvUserNicknameInList;
        public TextView tvBooknum;
        public FavViewHolder(View itemView) {
            super(itemView);
            cvUserInList = (CardView) itemView.findViewById(R.id.cvUserInList);
            ivUserAvaInList = (ImageView) itemView.findViewById(R.id.ivUserAvaInList);
            tvUserNicknameInList = (TextView) itemView.findViewById(R.id.tvUserNicknameInList);
            tvBooknum = (TextView) itemView.findViewById(R.id.tvBooknum);
        }
    }

    @Override
    public FavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_of_user_for_list, parent, false);
        FavViewHolder holder = new FavViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FavViewHolder holder, int position) {
        final User favData = HDApplication.favorites.get(position);
        holder.tvUserNicknameInList.setText(favData.nickname);
        // The count is turned into text inside a fixed sentence, for example 5 gives a line saying
        // the bookcase holds 5 books.
        holder.tvBooknum.setText("书橱中共有 "+ String.valueOf(favData.booknum) + " 本书");
        //加载用户头像
        if (favData.avatar!=null && !favData.avatar.equals("null")){
            Glide.with(HDApplication.hdContext).load(HDApplication.mainActivity.getString(R.string.url) + "Home/getAvatar?avatarName=" + favData.avatar).into(holder.ivUserAvaInList);
        } else {
            Glide.with(HDApplication.hdContext).load(R.drawable.default_avatar).into(holder.ivUserAvaInList);
        }

        holder.cvUserInList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four room fields are set before switchRoom runs, so it works with the tapped
                // user's data.
                HDApplication.currentBookRoomId = String.valueOf(favData.userId);
                HDApplication.currentBookRoomNickname = favData.nickname;
                HDApplication.currentBookRoomPhone = favData.phoneNum;
                HDApplication.currentBookRoomAvatar = favData.avatar;

                TextView tvShoucang = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvShoucang);
                // Every user in this list is already a favourite, so the button is switched to its
                // cancel-favourite label.
                tvShoucang.setText("取消收藏");

                Miscellaneous.switchRoom();
            }
        });
    }

    @Override
    public int getItemCount() {
        return HDApplication.favorites.size();
    }

}
