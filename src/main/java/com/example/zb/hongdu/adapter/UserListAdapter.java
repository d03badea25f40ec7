/*
 * Binds each user in the static HDApplication.usersAll list to a card showing nickname, book count
 * and avatar. Tapping a card copies that user's id, nickname, phone and avatar into
 * HDApplication's current book room fields. It then sets the favourite button's label by scanning
 * HDApplication.favorites for the user's id, and finally calls Miscellaneous.switchRoom. All three
 * steps run in that order on each tap.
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

/**
 * 用户列表
 */

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserInListViewHolder> {

    /**
     * 对每个用户昵称框的一些内容的包装
     */
    public class UserInListViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserNicknameInList, tvBooknum; // 用户昵称框中的昵称、书橱中共有几本书
        public ImageView ivUserAvaInList; // 用户昵称框中的头像
        public CardView cvUserInList;

        public UserInListViewHolder(View itemView) {
            super(itemView);
            cvUserInList = (CardView) itemView.findViewById(R.id.cvUserInList);
            ivUserAvaInList = (ImageView) itemView.findViewById(R.id.ivUserAvaInList);
            tvUserNicknameInList = (TextView) itemView.findViewById(R.id.tvUserNicknameInList);
            tvBooknum = (TextView) itemView.findViewById(R.id.tvBooknum);
        }
    }

    @Override
    public UserInListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_of_user_for_list, parent, false);
        UserInListViewHolder holder = new UserInListViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(UserInListViewHolder holder, int position) {
        // final so the click listener below captures this row's user; the position indexes the
        // static list directly.
        final User userData = HDApplication.usersAll.get(position);
        holder.tvUserNicknameInList.setText(userData.nickname);
        // For example, booknum 3 gives "书橱中共有 3 本书".
        holder.tvBooknum.setText("书橱中共有 " + String.valueOf(userData.booknum) + " 本书");
        // A missing avatar name, or the literal text "null", falls through to the default
        // drawable.
        if (userData.avatar != null && !(userData.avatar.equals("null"))) {
            Glide.with(HDApplication.hdContext)
                    .load(HDApplication.mainActivity.getString(R.string.url)
                            + "Home/getAvatar?avatarName=" + userData.avatar)
                    .into(holder.ivUserAvaInList);
        } else {
            Glide.with(HDApplication.hdContext)
                    .load(R.drawable.default_avatar).into(holder.ivUserAvaInList);
        }

        // 对用户昵称框设置点击事件，点击后可以切换到该用户的书房
        holder.cvUserInList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The room id is kept as a String, so the numeric userId is converted here.
                HDApplication.currentBookRoomId = String.valueOf(userData.userId);
                HDApplication.currentBookRoomNickname = userData.nickname;
                HDApplication.currentBookRoomPhone = userData.phoneNum;
                HDApplication.currentBookRoomAvatar = userData.avatar;

                // Looked up in roomFragmentActivity on each click; findViewById returns null if
                // that activity has no such view.
                TextView tvShoucang = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvShoucang);
                boolean isFav = false;
                // Linear scan that stops at the first favourite with the same userId; an empty
                // favourites list leaves isFav false.
                for (int i = 0; i < HDApplication.favorites.size(); i++) {
                    if (HDApplication.favorites.get(i).userId == userData.userId) {
                        isFav = true;
                        break;
                    }
                }
                // The label names the action available: "取消收藏" (remove favourite) when the user is
                // already a favourite, otherwise "收藏".
                if (isFav) {
                    tvShoucang.setText("取消收藏");
                } else {
                    tvShoucang.setText("收藏");
                }
                Miscellaneous.switchRoom();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the same static list used in onBindViewHolder.
        return HDApplication.usersAll.size();
    }
}
