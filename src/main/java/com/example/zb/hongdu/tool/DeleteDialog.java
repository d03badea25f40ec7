/*
 * Shows a confirm/cancel dialog with the given message and runs the caller's action only when the
 * user confirms.
 */
package com.example.zb.hongdu.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.example.zb.hongdu.HDApplication;

/**
 * 确认对话框。对话框属于 HDApplication.mainActivity：应用的 context 不能拥有窗口。
 */
public class DeleteDialog {
    private final int style;

    public DeleteDialog(Context context, int style) {
        this.style = style;
    }

    public void showNormalDialog(String text, final Runnable onOk) {
        // HDApplication.mainActivity must hold a live activity before this call; style is the
        // theme resource handed to the builder.
        new AlertDialog.Builder(HDApplication.mainActivity, style)
                .setMessage(text)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button runs onOk; cancelling or dismissing closes the
                        // dialog without it.
                        onOk.run();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
