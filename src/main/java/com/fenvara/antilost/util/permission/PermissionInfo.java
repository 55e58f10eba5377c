/*
 * Holds one entry of the permission list: the texts for a row, the code it belongs to, and a
 * JumpOpen action that starts enabling it from a given Activity. PermissionUtil builds these
 * entries with resource strings filled in. PermissionAdapter reads the icon, title and content for
 * display.
 */
package com.fenvara.antilost.util.permission;

import android.app.Activity;

public class PermissionInfo {
    /**
     * A name such as "ble_icon", not a resource id; PermissionAdapter maps it to a drawable
     * through ImageUtil.getImages.
     */
    private String permission_icon;
    private String permission_title;
    private String permission_content;
    /**
     * Longer explanation text; the adapter's row binding does not read it.
     */
    private String permission_details;
    /**
     * One of the PermissionUtil codes, such as PERMISSION_BLE or SWITCH_LOCATION, and the same
     * code the entry's JumpOpen action passes as its request code.
     */
    private int permission_request_code;
    /**
     * 执行开启动作， 一般是申请系统权限
     */
    private JumpOpen jumpOpen;
    /**
     * 由于一些异常权限，例如蓝牙/定位设置未开启，申请时无效，请跳转到系统设置
     */
    private boolean showSystemSetting = false;

    public PermissionInfo(String permission_icon, String permission_title, String permission_content, String permission_details, int permission_request_code, JumpOpen jumpOpen) {
        this.permission_icon = permission_icon;
        this.permission_title = permission_title;
        this.permission_content = permission_content;
        this.permission_details = permission_details;
        this.permission_request_code = permission_request_code;
        this.jumpOpen = jumpOpen;
    }

    public String getPermission_details() {
        return permission_details;
    }

    public void setPermission_details(String permission_details) {
        this.permission_details = permission_details;
    }

    public int getPermission_request_code() {
        return permission_request_code;
    }

    public void setPermission_request_code(int permission_request_code) {
        this.permission_request_code = permission_request_code;
    }

    public String getPermission_icon() {
        return permission_icon;
    }

    public void setPermission_icon(String permission_icon) {
        this.permission_icon = permission_icon;
    }

    public String getPermission_title() {
        return permission_title;
    }

    public void setPermission_title(String permission_title) {
        this.permission_title = permission_title;
    }

    public String getPermission_content() {
        return permission_content;
    }

    public void setPermission_content(String permission_content) {
        this.permission_content = permission_content;
    }

    public boolean isShowSystemSetting() {
        return showSystemSetting;
    }

    public void setShowSystemSetting(boolean showSystemSetting) {
        this.showSystemSetting = showSystemSetting;
    }

    public JumpOpen getJumpOpen() {
        return jumpOpen;
    }

    public void setJumpOpen(JumpOpen jumpOpen) {
        this.jumpOpen = jumpOpen;
    }

    /**
     * PermissionUtil gives each entry an anonymous subclass. The Activity is needed because
     * permission requests and startActivityForResult report back to it.
     */
    public static abstract class JumpOpen{
        public abstract void jumpOpenPermission(Activity activity);
    }
}
