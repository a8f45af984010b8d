/*
 * Stand-in for the NetEase Qiyu customer-service SDK (not served; a hosted service): the members
 * the app calls. There is no customer-service session here: opening one says so, and logout has
 * nothing to end.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.widget.Toast;

public class Unicorn {

    public static void logout() {
    }

    /** Would open the service's chat screen; here no service is connected, and it says so. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, title + "：客服服务未接入", Toast.LENGTH_SHORT).show();
    }
}
