/*
 * Holds one process-wide Volley RequestQueue in a static field, which stays null until setmQuenu
 * is called.
 */
package com.lorrera.jianzhi.entry;

import com.android.volley.RequestQueue;

// 统一的用于管理请求的队列

public class AppRequestQueue {
    private static RequestQueue mQuenu = null;

    public static RequestQueue getmQuenu() {
        return mQuenu;
    }

    public static void setmQuenu(RequestQueue mQuenu) {
        AppRequestQueue.mQuenu = mQuenu;
    }
}
