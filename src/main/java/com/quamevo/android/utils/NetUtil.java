/*
 * Checks whether an active network is available. It can also show a dialog that either opens the
 * device settings or finishes the Activity.
 */
package com.quamevo.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.dortano.android.R;

/**
 * Network-related utility class that determines whether the current network is available or not 
 * 用来判断当前网络是否可用的网络相关的工具类
 *  
 */
public class NetUtil {

    /**
     * Check whether the current network is available 
     * 验证当前网络是否可用
     */
    public static boolean CheckNetwork(Context context) {
        ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and that case returns false.
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    // 显示无线网络设置
    /**
     * 打开一个alert对话框
     */
    public static void openWilessSetting(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.net_not_found)
        .setMessage(R.string.net_notice_message);
        builder.setPositiveButton(R.string.net_setting, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Above API level 10, the general settings screen is opened; on older versions,
                // the wireless settings screen is opened.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        }).setNeutralButton(R.string.exit, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit closes the dialog and finishes the calling Activity.
                dialog.cancel();
                activity.finish();
            }
        }).create();
        builder.show();
    }

}
