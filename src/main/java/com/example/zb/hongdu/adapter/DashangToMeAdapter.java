/*
 * Binds each Dashang in HDApplication.dsToMeList to a card with the other user's avatar, nickname,
 * and a line of translated date and sum. A tap on a card opens that user's room: onClick writes
 * the user's id, nickname and avatar into the currentBookRoom fields, labels the favorite button
 * by searching HDApplication.favorites, triggers the close view of the list, and finally calls
 * Miscellaneous.switchRoom. Apart from the list it reads, binding and tapping work the same way as
 * for dsFromMeList.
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
import com.example.zb.hongdu.model.Dashang;

public class DashangToMeAdapter  extends RecyclerView.Adapter<DashangToMeAdapter.DashangToMeViewHolder> {

    @Override
    public DashangToMeAdapter.DashangToMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_of_dashang_detail, parent, false); //Inflating the layout

        DashangToMeAdapter.DashangToMeViewHolder  viewHolder = new DashangToMeAdapter.DashangToMeViewHolder (itemView); //Creating ViewHolder and passing the object of type view

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DashangToMeAdapter.DashangToMeViewHolder holder, int position) {
        // Position maps straight into the shared list, which must not change size between count
        // and bind.
        final Dashang dsData = HDApplication.dsToMeList.get(position);

        // A null avatar or the literal text "null" falls back to the default drawable; loading in
        // both branches replaces whatever a recycled card showed.
        if(dsData.heAvatar != null && !dsData.heAvatar.equals("null")){
            Glide.with(HDApplication.hdContext).load(HDApplication.mainActivity.getString(R.string.url) + "Home/getAvatar?avatarName=" + dsData.heAvatar)
                    .into(holder.ivHeAvaInList);
        }else{
            Glide.with(HDApplication.hdContext).load(R.drawable.default_avatar)
                    .into(holder.ivHeAvaInList);
        }

        holder.tvHeNicknameInList.setText(dsData.heNickname);

        String dsDate = Miscellaneous.dateTimeTipTranslater(dsData.dsDate);
        // Example: a sum of 20 yields the translated date, then " 打赏 20 元".
        holder.tvDsSumAndDate.setText(dsDate + " 打赏 " + dsData.dsSum + " 元");

        holder.cvDsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HDApplication.currentBookRoomId = String.valueOf(dsData.heId);
                HDApplication.currentBookRoomNickname = dsData.heNickname;
                // Cleared so no phone from a previously opened room carries over.
                HDApplication.currentBookRoomPhone = null;
                HDApplication.currentBookRoomAvatar = dsData.heAvatar;

                TextView tvShoucang = (TextView) HDApplication.roomFragmentActivity.findViewById(R.id.tvShoucang);
                boolean isFav = false;
                // Stops at the first favorite whose userId matches; with no match the label offers
                // adding.
                for (int i = 0; i < HDApplication.favorites.size(); i++) {
                    if (HDApplication.favorites.get(i).userId == dsData.heId) {
                        isFav = true;
                        break;
                    }
                }
                if (isFav) {
                    tvShoucang.setText("取消收藏");
                } else {
                    tvShoucang.setText("收藏");
                }

                //点击后回到标签页的 房间标签
                TextView tvCloseDsList = (TextView) HDApplication.mainActivity.findViewById(R.id.tvCloseDsList);
                // Simulating the tap reuses the close view's listener to leave the list before the
                // room changes.
                tvCloseDsList.performClick();

                // Runs after the currentBookRoom fields are filled, since the switch depends on
                // them.
                Miscellaneous.switchRoom();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws if dsToMeList is null, so that list must be set before the adapter is attached.
        return HDApplication.dsToMeList.size();
    }

    public class DashangToMeViewHolder extends RecyclerView.ViewHolder {
        public CardView cvDsDetail;
        public ImageView ivHeAvaInList;
        public TextView tvHeNicknameInList;
        public TextView tvDsSumAndDate;

        public DashangToMeViewHolder(View itemView) {
            super(itemView);
            this.cvDsDetail = (CardView) itemView.findViewById(R.id.cvDsDetail);
            this.ivHeAvaInList = (ImageView)itemView.findViewById(R.id.ivHeAvaInList);
            this.tvHeNicknameInList = (TextView)itemView.findViewById(R.id.tvHeNicknameInList);
            this.tvDsSumAndDate = (TextView)itemView.findViewById(R.id.tvDsSumAndDate);
        }
    }
}
