/*
 * Builds the favourites tab as two vertical lists: the favourited users and all users. Each list
 * is backed by a list held statically in HDApplication. The view is inflated, both shared lists
 * are emptied, and each RecyclerView gets a layout manager and its adapter. Both RecyclerViews are
 * also published in HDApplication.
 */
package com.example.zb.hongdu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.adapter.FavoritesAdapter;
import com.example.zb.hongdu.adapter.UserListAdapter;

/**
 * Favourites tab: the users I have favourited and every other user. MainActivity asks for both
 * lists each time the tab is selected.
 */
public class FavoritesFragment extends Fragment {

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        // The list outlives this view, so it is emptied before the new adapter starts reading it.
        HDApplication.favorites.clear();
        RecyclerView favoritesRV = (RecyclerView) rootView.findViewById(R.id.rvFavorites);
        // Kept in HDApplication so code outside this fragment can refresh the list; the user list
        // below is published the same way.
        HDApplication.favoritesRV = favoritesRV;
        favoritesRV.setLayoutManager(new LinearLayoutManager(HDApplication.hdContext, LinearLayoutManager.VERTICAL, false));
        favoritesRV.setAdapter(new FavoritesAdapter());

        HDApplication.usersAll.clear();
        RecyclerView userListRV = (RecyclerView) rootView.findViewById(R.id.rvUserList);
        HDApplication.userListRV = userListRV;
        userListRV.setLayoutManager(new LinearLayoutManager(HDApplication.hdContext, LinearLayoutManager.VERTICAL, false));
        userListRV.setAdapter(new UserListAdapter());

        return rootView;
    }
}
