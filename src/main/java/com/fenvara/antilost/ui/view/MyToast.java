/*
 * Shows a toast through ToastUtils, printing and swallowing any exception it throws.
 */
package com.fenvara.antilost.ui.view;

import com.hjq.toast.ToastUtils;

public class MyToast {
    public static void showToast(String msg) {
        try {
            ToastUtils.show(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
