package com.example.zb.hongdu.model;

/**
 * One entry of the desk menu; type 0 to 5 picks its action in DeskMenuItemAdapter.
 */
public class DeskMenuItem {
    public String text;  //菜单文字

    public int type;  //菜单类型

    public DeskMenuItem(String text, int type) {
        this.text = text;
        this.type = type;
    }
}
