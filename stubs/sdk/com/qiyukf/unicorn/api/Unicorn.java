/*
 * Stand-in for the NetEase Qiyu customer-service SDK (not served; a hosted service): the one
 * member the app calls. There is no customer-service session here, so logout has nothing to end.
 */
package com.qiyukf.unicorn.api;

public class Unicorn {

    public static void logout() {
    }
}
