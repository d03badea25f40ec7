/*
 * Stand-in for the bottom bar library's tab, which no package registry serves: a titled tab that
 * BottomBar lays out and selects.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BottomBarTab extends TextView {
    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSelectedTab(false);
    }

    public void setTitle(String title) {
        setText(title);
    }

    void setSelectedTab(boolean selected) {
        setSelected(selected);
        setTextColor(selected ? Color.parseColor("#ffb300") : Color.parseColor("#bdbdbd"));
    }
}
