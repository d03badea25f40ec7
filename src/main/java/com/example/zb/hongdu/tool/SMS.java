package com.example.zb.hongdu.tool;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Toast;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;

/**
 * Sends one text message to phoneNumber, asking for SEND_SMS first when it is not yet granted.
 */
public class SMS implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = SMS.class.getSimpleName();
    final Context hdContext= HDApplication.hdContext;
    private final Activity activity;
    private final View currentView;
    /**
     * Request code that onRequestPermissionsResult matches; the two must stay equal.
     */
    final int REQUEST_SMS = 0;
    private final String phoneNumber;
    private final String message;
    /**
     * The sender waiting for the SEND_SMS answer, which the system gives to the activity.
     */
    public static SMS waitingForPermission;

    public SMS(Activity activity, View currentView, String phoneNumber, String message){
        this.activity=activity;
        this.currentView=currentView;
        this.phoneNumber=phoneNumber;
        this.message=message;
    }

    /**
     * When permission is missing, sending resumes only if the activity forwards its permission
     * result to this object's onRequestPermissionsResult. A failure here shows 发送失败.
     */
    public void SMSSender(){
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(hdContext, Manifest.permission.SEND_SMS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                requestSendSMSPermission();
            } else {//进行发送短信操作
                sendSMS();
            }
        } catch (Exception e) {
            Toast.makeText(hdContext, "发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSMS() {

        // Receivers below match on these action strings. Request code 0 with the same action makes
        // getBroadcast return the same PendingIntent on every call.
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI = PendingIntent.getBroadcast(hdContext, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(hdContext, 0,
                new Intent(DELIVERED), 0);

//---when the SMS has been sent---
        hdContext.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // One message gets one report, so this receiver is done with it.
                hdContext.unregisterReceiver(this);
                // Result code of the "sent" broadcast. RESULT_OK shows a toast saying the code was
                // sent; each SmsManager error has its own message.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(hdContext, "验证码已发送", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(hdContext, "发送失败:普通错误", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(hdContext, "发送失败:广播被关闭", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(hdContext, "发送失败:PDU错误", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(hdContext, "发送失败:服务当前不可用", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(hdContext, "发送失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(SENT));

//---when the SMS has been delivered---
        hdContext.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                hdContext.unregisterReceiver(this);
                // Delivery report. Result codes other than OK and CANCELED show nothing.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(hdContext, "SMS delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(hdContext, "SMS not delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        // A null service-center address means the default one. sendTextMessage does not split
        // text, so message must fit a single SMS.
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    private void requestSendSMSPermission() {
        final String[] PERMISSIONS_SMS = {Manifest.permission.SEND_SMS};
        waitingForPermission = this;
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.SEND_SMS)) {
            //用户第一次拒绝某权限后，需要弹出对话框说明
                /* Provide an additional rationale to the user if the permission was not granted
         * and the user would benefit from additional context for the use of the permission.
         * For example if the user has previously denied the permission.
         */
            Snackbar.make(currentView, R.string.permission_sendsms_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(activity, PERMISSIONS_SMS,
                                    REQUEST_SMS);
                        }
                    })
                    .show();
        } else {
            // SMS permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_SMS, REQUEST_SMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_SMS) {
            // Check if the only required permission has been granted
            if (Permission.verifyPermissions(grantResults)) {
                // All required permissions have been granted, send the SMS.
                sendSMS();
            } else {
                // Denial only shows a message; nothing retries the request.
                Snackbar.make(currentView, R.string.permissions_sms_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        }
    }

}
