/*
 * Stand-in for the bottom bar library's listener, which no package registry serves: only what the
 * app calls.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
