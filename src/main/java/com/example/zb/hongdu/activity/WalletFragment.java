/*
 * Builds the wallet screen. It sets up two RecyclerViews for rewards to and from the current user,
 * each backed by a shared list in HDApplication that is emptied first, and wires text views for
 * top-up, withdrawal, and opening and closing the reward lists. The balance is requested through
 * rootView.post, and MainActivity's wallet tab also calls getQianbaoSum. Opening the lists needs a
 * login; it then hides the wallet panel and loads both lists through Data.
 */
package com.example.zb.hongdu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.adapter.DashangFromMeAdapter;
import com.example.zb.hongdu.adapter.DashangToMeAdapter;
import com.example.zb.hongdu.common.Data;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.tool.CheckLogin;

public class WalletFragment extends Fragment {
    public WalletFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        // post queues the load on the UI thread, so it runs after onCreateView has returned and
        // the view has been created.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // 获取钱包余额
                Data data = new Data();
                data.getQianbaoSum();
            }
        });

        // 定义钱包界面的几个TextView
        final TextView tvChongzhi = (TextView) rootView.findViewById(R.id.tvChongzhi);
        final TextView tvTixian = (TextView) rootView.findViewById(R.id.tvTixian);
        final TextView tvViewDsList = (TextView) rootView.findViewById(R.id.tvViewDsList);
        final TextView tvCloseDsList = (TextView) rootView.findViewById(R.id.tvCloseDsList);

        // 显示两个打赏列表的逻辑 & RV
        HDApplication.dsToMeList.clear();
        final RecyclerView rvDashangToMeRV = (RecyclerView) rootView.findViewById(R.id.rvDashangToMe);
        HDApplication.dashangToMeRV = rvDashangToMeRV;
        LinearLayoutManager llmDsToMe = new LinearLayoutManager(HDApplication.hdContext, LinearLayoutManager.VERTICAL, false);
        rvDashangToMeRV.setLayoutManager(llmDsToMe);
        DashangToMeAdapter dsToMeAdapter = new DashangToMeAdapter();
        rvDashangToMeRV.setAdapter(dsToMeAdapter);

        HDApplication.dsFromMeList.clear();
        final RecyclerView rvDashangFromMe = (RecyclerView) rootView.findViewById(R.id.rvDashangFromMe);
        HDApplication.dashangFromMeRV = rvDashangFromMe;
        LinearLayoutManager llmDsFromMe = new LinearLayoutManager(HDApplication.hdContext, LinearLayoutManager.VERTICAL, false);
        rvDashangFromMe.setLayoutManager(llmDsFromMe);
        DashangFromMeAdapter dashangFromMeAdapter = new DashangFromMeAdapter();
        rvDashangFromMe.setAdapter(dashangFromMeAdapter);


        // 提现逻辑
        tvTixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is read from the displayed text at click time. For example, "49.5"
                // gives 49.5, which is below 50 and shows the minimum-balance toast, while "50"
                // passes and shows the in-development toast. If the view is missing, sum stays 0.
                TextView tvQianbaoSum = (TextView) rootView.findViewById(R.id.tvQianbaoSum);
                double sum = 0;
                if (tvQianbaoSum != null) {
                    sum = Double.valueOf(tvQianbaoSum.getText().toString());
                }
                if (sum < 50) {
                    Toast.makeText(HDApplication.hdContext, "钱包余额满50元才能提现哦", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HDApplication.hdContext, "等等哦，提现功能正在开发中呢", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 充值逻辑
        tvChongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HDApplication.hdContext, "先用呗，以后再充值啦", Toast.LENGTH_SHORT).show();
            }
        });

        // 展开打赏列表逻辑
        tvViewDsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a logged-in user gets the lists. The panel is hidden first, and the to-me
                // and from-me loads then start separately.
                if (CheckLogin.hasLogined()) {
                    Miscellaneous.hideWalletPanel();

                    // 读取打赏内容
                    new Data().getDsToMe();
                    new Data().getDsFromMe();

                } else {
                    Toast.makeText(HDApplication.hdContext, "登录后才能看到明细", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 收起打赏列表逻辑
        tvCloseDsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only restores the panel; the lists and their contents are left as they
                // are.
                Miscellaneous.showWalletPanel();
            }
        });

        // 获取当前Activity
        HDApplication.walletFragmentActivity = this.getActivity();

        return rootView;

    }
}
