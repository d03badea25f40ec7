/*
 * Binds each review in the shared HDApplication.revsForANote list to a card showing the reviewer's
 * nickname, the review text capped at five lines, an avatar (from the server or a default
 * drawable) and an optional review picture. Positions index that static list directly, and
 * getItemCount returns its size, so the list must be filled before the RecyclerView lays out.
 * Three click listeners are set on each bind. Tapping the avatar fills HDApplication's current
 * book room fields, closes two panels and calls Miscellaneous.switchRoom. Tapping the picture
 * swaps the list for a full-size view, and tapping the text toggles its line cap.
 */
package com.example.zb.hongdu.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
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
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.Review;

/**
 * 笔记的每条评论的展示
 */

public class RevListAdapter extends RecyclerView.Adapter<RevListAdapter.RevViewHolder> {

    /**
     * 内部类，用于包装笔记的每条评论的一些内容
     */
    public class RevViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivReviewerAva, ivRevImg;  // 评论人的头像，评论图片
        public TextView tvReviewerNickname, tvRevText;  // 评论人的昵称，评论内容
        public CardView cvRev; // 此条评论
        /**
         * Stays null until a bind loads a picture and is never set back to null, so later binds
         * clear the old target even when the new review has no picture.
         */
        public SimpleTarget<Bitmap> revImgTarget; // 此行正在加载的评论图片
        /**
         * Starts collapsed on every bind; only a tap on the review text flips it, between a
         * 5-line cap and no cap.
         */
        public boolean txtExpanded;  // 判断一条评论的文字部分是展开还是折叠

        public RevViewHolder(View itemView) {
            super(itemView);
            ivReviewerAva = (ImageView) itemView.findViewById(R.id.ivReviewerAva);
            tvReviewerNickname = (TextView) itemView.findViewById(R.id.tvReviewerNickname);
            tvRevText = (TextView) itemView.findViewById(R.id.tvRevText);
            ivRevImg = (ImageView) itemView.findViewById(R.id.ivRevImg);
            cvRev = (CardView) itemView.findViewById(R.id.cvRev);

            txtExpanded = false;
        }
    }

    @Override
    public RevViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_of_rev, parent, false);

        RevViewHolder revViewHolder = new RevViewHolder(view);

        return revViewHolder;
    }

    @Override
    public void onBindViewHolder(final RevViewHolder holder, int position) {
        // The position indexes the static list directly, so the list must not change between
        // getItemCount and this call.
        final Review revData = HDApplication.revsForANote.get(position);
        holder.tvReviewerNickname.setText(revData.userNickname);
        holder.tvRevText.setText(revData.text);
        holder.txtExpanded = false;
        // This cap must stay equal to the 5 used by the text click listener, or collapsing would
        // give a different height than a fresh bind.
        holder.tvRevText.setMaxLines(5);

        // 设置评论人的头像
        if (revData.userAvatar != null && !(revData.userAvatar.equals("null"))) {
            // This branch runs only when the avatar name is present and is not the literal text
            // "null". The URL is the server base from R.string.url plus the avatar endpoint.
            Glide.with(HDApplication.hdContext)
                    .load(HDApplication.mainActivity.getString(R.string.url)
                            + "Home/getAvatar?avatarName=" + revData.userAvatar)
                    .into(holder.ivReviewerAva);
        } else {
            // The default also goes through Glide, so it replaces any avatar request still pending
            // on this recycled ImageView.
            Glide.with(HDApplication.hdContext)
                    .load(R.drawable.default_avatar).into(holder.ivReviewerAva);
        }

        // 设置评论图片
        // A picture still loading for the review this row showed before must not land on this
        // one, and a cleared picture's bitmap goes back to Glide, so the view lets go of it.
        if (holder.revImgTarget != null) {
            Glide.clear(holder.revImgTarget);
            holder.ivRevImg.setImageBitmap(null);
        }
        if (revData.image != null && !revData.image.equals("")) {
            // The view is shown only in onResourceReady, so until the bitmap arrives the row keeps
            // whatever visibility the previous bind left.
            holder.revImgTarget = Glide.with(HDApplication.hdContext)
                    .load(HDApplication.mainActivity.getString(R.string.url)
                            + "Home/getRevImg?revImgName=" + revData.image)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.ivRevImg.setImageBitmap(resource);
                            holder.ivRevImg.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // Resource id 0 clears the drawable, and GONE collapses the space so a picture-less
            // card has no blank gap.
            holder.ivRevImg.setImageResource(0);
            holder.ivRevImg.setVisibility(View.GONE);
        }

        // 设置评论人头像的点击事件，点击后切换到评论人的书房
        holder.ivReviewerAva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null uid is treated as logged out, and the user is asked to log in again.
                if (HDApplication.uid != null) {
                    // Tapping your own avatar does nothing; Integer.parseInt throws
                    // NumberFormatException if uid is not numeric.
                    if (revData.userId != Integer.parseInt(HDApplication.uid)) {
                        HDApplication.currentBookRoomId = String.valueOf(revData.userId);
                        HDApplication.currentBookRoomNickname = revData.userNickname;
                        // No phone number is taken from the review, so the field is cleared rather
                        // than left over from the previous room.
                        HDApplication.currentBookRoomPhone = null;
                        HDApplication.currentBookRoomAvatar = revData.userAvatar;
                        // performClick runs the close views' own listeners, closing the review
                        // panel and then the big note view before the room switch. findViewById
                        // returns null if mainActivity has no such view.
                        TextView tvRevReadClose = (TextView) HDApplication.mainActivity.findViewById(R.id.tvRevReadClose);
                        tvRevReadClose.performClick();
                        TextView tvNoteBigClose = (TextView) HDApplication.mainActivity.findViewById(R.id.tvNoteBigClose);
                        tvNoteBigClose.performClick();
                        Miscellaneous.switchRoom();
                    }
                } else {
                    Toast.makeText(HDApplication.hdContext, "请重新登录", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 点击评论图片时，显示大图
        holder.ivRevImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrameLayout flRevList = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flRevList);
                FrameLayout flRevBottomPanel = (FrameLayout) HDApplication.roomFragmentActivity.findViewById(R.id.flRevBottomPanel);
                ImageView ivRevImgBig = (ImageView) HDApplication.roomFragmentActivity.findViewById(R.id.ivRevImgBig);

                flRevBottomPanel.setVisibility(View.GONE);
                flRevList.setVisibility(View.GONE);
                // ivRevImg is GONE for reviews without a picture, so this listener only fires for
                // a review with a non-empty image name.
                Glide.with(HDApplication.hdContext)
                        .load(HDApplication.mainActivity.getString(R.string.url)
                                + "Home/getRevImg?revImgName=" + revData.image)
                        .into(ivRevImgBig);
                ivRevImgBig.setVisibility(View.VISIBLE);
            }
        });

        // 点击评论的内容时，进行展开/折叠
        holder.tvRevText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.txtExpanded) {
                    holder.txtExpanded = false;
                    holder.tvRevText.setMaxLines(5);
                } else {
                    holder.txtExpanded = true;
                    // Integer.MAX_VALUE removes the line cap in effect; the flag lives on the
                    // holder and is reset to false on the next bind.
                    holder.tvRevText.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the same static list as onBindViewHolder, so the count matches the positions
        // requested.
        return HDApplication.revsForANote.size();
    }
}
