/*
 * Stand-in for the bottom bar library, which no package registry serves: a row of BottomBarTab
 * children. Setting the listener reports the current tab at once; a tap on another tab or
 * selectTabAtPosition with another position selects it and reports it.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;
    private int currentPosition = 0;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position);
                }
            });
        }
        getTabAtPosition(currentPosition).setSelectedTab(true);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        listener.onTabSelected(getTabAtPosition(currentPosition).getId());
    }

    public void selectTabAtPosition(int position) {
        if (position == currentPosition) {
            return;
        }
        getTabAtPosition(currentPosition).setSelectedTab(false);
        currentPosition = position;
        getTabAtPosition(position).setSelectedTab(true);
        if (listener != null) {
            listener.onTabSelected(getTabAtPosition(position).getId());
        }
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }
}
