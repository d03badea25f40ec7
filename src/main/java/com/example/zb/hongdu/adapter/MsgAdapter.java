/*
 * Shows the chat messages in HDApplication.msgsList as bubbles, with sent and received messages
 * told apart by the sendByMe flag. Binding sets the text, a width limit, a formatted date, a
 * bubble color, the avatar on the matching side and an optional attached image, then
 * switchLayoutToMyMsg sets which avatar and spacer are visible. Tapping the attached image opens
 * it large, and tapping the other user's avatar makes their room the current room and switches to
 * it.
 */
package com.example.zb.hongdu.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.model.Msg;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgViewholder> {
    /**
     * Holds the views of one message row; it has an avatar slot on each side plus a spacer, and
     * their visibility decides the bubble's side.
     */
    public class MsgViewholder extends RecyclerView.ViewHolder{
        public LinearLayout llMsg;
        public CardView cvMsg;
        public ImageView ivHisAva;
        public TextView tvMsgDate;
        public TextView tvMsgTxt;
        public ImageView ivMsgImg;
        public LinearLayout llMsgSpacePadding;
        public ImageView ivMyAva;
        public MsgViewholder(View itemView) {
            super(itemView);

            llMsg = (LinearLayout) itemView.findViewById(R.id.llMsg);
            cvMsg = (CardView) itemView.findViewById(R.id.cvMsg);
            ivHisAva = (ImageView) itemView.findViewById(R.id.ivHisAva);
            tvMsgDate = (TextView) itemView.findViewById(R.id.tvMsgDate);
            tvMsgTxt = (TextView) itemView.findViewById(R.id.tvMsgTxt);
            ivMsgImg = (ImageView) itemView.findViewById(R.id.ivMsgImg);
            llMsgSpacePadding = (LinearLayout) itemView.findViewById(R.id.llMsgSpacePadding);
            ivMyAva= (ImageView) itemView.findViewById(R.id.ivMyAva);
        }
    }
    @Override
    public MsgViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_of_msg, parent, false);
        MsgViewholder holder = new MsgViewholder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(MsgViewholder holder, int position) {
        // The position indexes the shared list directly, the same list getItemCount reads.
        final Msg msgData = HDApplication.msgsList.get(position);
        holder.tvMsgTxt.setText(msgData.text);
        //因为文字长短不一，切要让卡片根据长度完全包覆，所以要计算出它最多只能有多长
        holder.tvMsgTxt.setMaxWidth(HDApplication.screenWidthInPx - (int)(120 * HDApplication.screenDensity));
        holder.tvMsgDate.setText(Miscellaneous.dateTimeTipTranslater(msgData.date));
        if (msgData.sendByMe){
            holder.cvMsg.setCardBackgroundColor(Color.parseColor("#44633f"));
            //我发送的消息展示我自己的头像
            String myAvatarName = HDApplication.sharedPreferences.getString("avatar",null);
            if(myAvatarName!=null){
                Glide.with(HDApplication.hdContext).load(HDApplication.mainActivity.getString(R.string.url) + "Home/getAvatar?avatarName=" + myAvatarName).into(holder.ivMyAva);
            }else {
                Glide.with(HDApplication.hdContext).load(R.drawable.default_avatar).into(holder.ivMyAva);//无自己头像
            }
        } else {
            // Received messages only load the other user's avatar, because switchLayoutToMyMsg
            // hides the own-avatar slot for them.
            holder.cvMsg.setCardBackgroundColor(Color.parseColor("#515151"));
            //他人发送的消息展示对方头像
            if (msgData.hisAvatar!=null && !msgData.hisAvatar.equals("null") && !msgData.hisAvatar.equals("")){
                Glide.with(HDApplication.hdContext).load(HDApplication.mainActivity.getString(R.string.url) + "Home/getAvatar?avatarName=" + msgData.hisAvatar).into(holder.ivHisAva);
            }else {
                Glide.with(HDApplication.hdContext).load(R.drawable.default_avatar).into(holder.ivHisAva);
            }
        }
        // The same three empty cases hide the image view; both branches set visibility, so a
        // recycled row never keeps an image from another message.
        if (msgData.image!=null && !msgData.image.equals("null") && !msgData.image.equals("")){
            Glide.with(HDApplication.hdContext).load(HDApplication.mainActivity.getString(R.string.url) + "Home/getLyImg?lyImgName=" + msgData.image).into(holder.ivMsgImg);
            holder.ivMsgImg.setVisibility(View.VISIBLE);
        } else {
            holder.ivMsgImg.setVisibility(View.GONE);
        }

        // Called for every message, since the layout helper handles both directions.
        switchLayoutToMyMsg(holder, msgData.sendByMe);//不论消息是发的，还是收的都统一写就行了

        //查看大消息图片
        holder.ivMsgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Miscellaneous.showMsgImgBig(msgData.image);
            }
        });
        //进入对方书房
        holder.ivHisAva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sender's id is turned into a string because the shared room id is stored as
                // text; the four room fields are set before switchRoom reads them.
                HDApplication.currentBookRoomId = String.valueOf(msgData.heId);
                HDApplication.currentBookRoomNickname = msgData.hisNickname;
                HDApplication.currentBookRoomPhone = msgData.hisPhone;
                HDApplication.currentBookRoomAvatar = msgData.hisAvatar;
                Miscellaneous.switchRoom();
            }
        });
    }

    @Override
    public int getItemCount() {
        return HDApplication.msgsList.size();
    }
    /**
     * Sets the visibility of both avatars and the spacer on every call, so a recycled row always
     * matches the current message. Hidden avatars use INVISIBLE so they still hold their space;
     * the spacer keeps its space for sent messages and is removed with GONE for received ones.
     */
    private void switchLayoutToMyMsg(MsgViewholder holder, boolean myMsg) {
        if (myMsg){
            holder.ivHisAva.setVisibility(View.INVISIBLE);
            holder.llMsgSpacePadding.setVisibility(View.INVISIBLE);
            holder.ivMyAva.setVisibility(View.VISIBLE);
        } else {
            holder.ivHisAva.setVisibility(View.VISIBLE);
            holder.llMsgSpacePadding.setVisibility(View.GONE);
            holder.ivMyAva.setVisibility(View.INVISIBLE);
        }
    }
}
