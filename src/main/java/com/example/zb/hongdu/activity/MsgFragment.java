/*
 * Builds the message list screen. It empties the shared HDApplication.msgsList, publishes the
 * RecyclerView as HDApplication.msgRV with a MsgAdapter attached, and then asks Data.getAllMsgs to
 * load. Selecting the messages tab in MainActivity also calls getAllMsgs. A click on the enlarged
 * image closes it and restores the list and the bottom bar.
 */
package com.example.zb.hongdu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.adapter.MsgAdapter;
import com.example.zb.hongdu.common.Data;

public class MsgFragment extends Fragment {

    public MsgFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_msg, container, false);

        final ImageView ivMsgImgBig = rootView.findViewById(R.id.ivMsgImgBig);

        // 获取所有消息的数据，通配逻辑以及rv
        HDApplication.msgsList.clear();
        final RecyclerView msgsRV = (RecyclerView) rootView.findViewById(R.id.rvMsg);
        // Published so code outside this fragment can reach the list view.
        HDApplication.msgRV = msgsRV;
        LinearLayoutManager llmMsgs = new LinearLayoutManager(HDApplication.hdContext, LinearLayoutManager.VERTICAL, false);
        msgsRV.setLayoutManager(llmMsgs);
        final MsgAdapter msgAdapter = new MsgAdapter();
        msgsRV.setAdapter(msgAdapter);
        Data data = new Data();
        data.getAllMsgs();

        // 点击大图后关闭大图，恢复消息列表
        ivMsgImgBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HDApplication.bottomBar.setVisibility(View.VISIBLE);
                // Resource id 0 clears the drawable, so the large image is not kept while the view
                // is hidden.
                ivMsgImgBig.setImageResource(0);
                ivMsgImgBig.setVisibility(View.GONE);
                msgsRV.setVisibility(View.VISIBLE);
            }
        });

        // 获取当前Activity
        HDApplication.msgFragmentActivity = this.getActivity();

        return rootView;
    }
}
