/*
 * Sends the user to a phone maker's own screen for auto-start or background running, so this app
 * may keep running in the background, and checks or requests the system battery-optimization
 * exemption. checkBackgroundPermission picks one branch from the first matching RomUtils check and
 * tries each screen in turn. It moves to the next screen when a start throws, and in most branches
 * it ends on the app-details page. The static BACKGROUND_RUN is the request code shared by every
 * start-for-result here, and checkBackgroundPermission overwrites it, so later helper calls report
 * with the caller's code. getDesc builds the matching explanation text for the same ROM checks.
 */
package com.fenvara.antilost.util.permission.backstage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.fenvara.antilost.R;

public class FcfrtAppBhUtils {

    /* 后台运行权限 activity发起的回调标签 */
    public static int BACKGROUND_RUN = 0x309;

    /**
     * 判断是否忽视 Battery Optimizations
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Stays false when the power service cannot be obtained, so callers see that case as not
        // exempt.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }

    /**
     * 添加到 Battery Optimizations 白名单中
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity, int requestCode) {
        // Any exception, such as no activity handling the request action, is only printed, so the
        // caller gets no result callback and should not wait for one.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request screen expects a "package:" URI naming this app.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showActivity(Activity c, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; callers wrap this call in try/catch and move to their next candidate.
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(packageName);
        c.startActivityForResult(intent, BACKGROUND_RUN);
    }

    /**
     * Throws when the component is absent or not exported, which the callers catch to try the next
     * screen. No FLAG_ACTIVITY_NEW_TASK, so the result comes back when the screen closes.
     */
    private static void showActivity(Activity c, String packageName, String activityDir) {
        Intent intent =  new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        c.startActivityForResult(intent, BACKGROUND_RUN);

    }

    /**
     * Tries the startup-manager list, then the boot-start screen; if the second also fails, the
     * exception reaches the caller, whereas checkBackgroundPermission falls back to app details at
     * that point.
     */
    public static void goHuaweiSetting(Activity activity){
        try{
            showActivity(activity, "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        }catch (Exception e){
            showActivity(activity, "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }

    }

    /**
     * A single attempt with no fallback, so any start failure reaches the caller.
     */
    public static void goXiaomiSetting(Activity activity){
        showActivity(activity,"com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    /**
     * Tries four packages' launch screens in order, including com.oppo.safe, which the matching
     * branch of checkBackgroundPermission does not try; the last failure reaches the caller.
     */
    public static void goOPPOSetting(Activity activity){
        try{
            showActivity(activity, "com.coloros.phonemanager");
        }catch (Exception e){
            try {
                showActivity(activity, "com.oppo.safe");
            }catch (Exception ef){
                try{
                    showActivity(activity,"com.coloros.oppoguardelf");
                }catch (Exception eff){
                    showActivity(activity, "com.coloros.safecenter");
                }
            }
        }

    }

    /**
     * Opens the package's launcher screen only; a failure reaches the caller.
     */
    public static void goVIVOSetting(Activity activity){
        showActivity(activity, "com.iqoo.secure");

    }

    public static void goMeizuSetting(Activity activity){
        showActivity(activity, "com.meizu.safe");

    }

    /**
     * Tries the sm_cn package first, then sm; the second failure is not caught here.
     */
    public static void goSamsungSetting(Activity activity){
        try{
            showActivity(activity, "com.samsung.android.sm_cn");
        }catch (Exception e){
            showActivity(activity, "com.samsung.android.sm");
        }

    }

    public static void goLetvSetting(Activity activity){
        showActivity(activity, "com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity");
    }

    public static void goSmartisanSetting(Activity activity){
        showActivity(activity, "com.smartisanos.security");
    }

    /**
     * Starts from the common top text and appends at most one ROM-specific paragraph, chosen by
     * the same check order as checkBackgroundPermission; on a ROM matching no check the top text
     * is returned alone.
     */
    public static String getDesc(Context context) {
        String message = context.getResources().getString(R.string.permissionsutil_getdesc_desc_top);
        if (RomUtils.isHuawei()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_huawei);
        } else if (RomUtils.isXiaomi()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_xiaomi);
        } else if (RomUtils.isOppo()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_oppo);
        } else if (RomUtils.isVivo()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_vivo);
        } else if (RomUtils.isMeizu()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_meizu);
        } else if (RomUtils.isSamsung()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_samsung);
        } else if (RomUtils.isLeeco()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_leeco);
        } else if (RomUtils.isSmartisan()) {
            message += context.getResources().getString(R.string.permissionsutil_getdesc_desc_smartisan);
        }
        return message;
    }

    public static void showToActivity(Context c, String packageName) {
        // Unlike the Activity overloads above, this uses startActivity, so no result returns to
        // the caller.
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(packageName);
        c.startActivity(intent);
    }

    public static void showToActivity(Context c, String packageName, String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        // NEW_TASK lets a non-Activity Context such as the application start the screen; no result
        // is returned here in any case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    // 魅族管家特殊处理
    public static void showActivityForMeizu(Activity c) {
        Intent intent = new Intent();
        // In the flattened form a class name starting with "." is taken relative to the package,
        // so this names com.meizu.safe.permission.PermissionMainActivity.
        intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
        c.startActivityForResult(intent, BACKGROUND_RUN);
    }

    // 应用详情页

    public static void showDetailActivity(Activity c) {
        // The standard app-details settings page for this package, used as the last fallback in
        // most branches below; if this start also throws, the exception reaches the caller.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", c.getPackageName(), null));
        c.startActivityForResult(intent, BACKGROUND_RUN);
    }


    public static void checkBackgroundPermission(Activity activity, int requestCode) {
        // Overwrites the shared code for every later start in this class, so the caller's
        // onActivityResult must check for requestCode. Only the first matching ROM check runs, and
        // a ROM matching none starts nothing.
        BACKGROUND_RUN = requestCode;
        if(RomUtils.isHuawei()){
            Log.e("checkBackgroundPermission", "isHuawei");
            try{
                showActivity(activity, "com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            }catch (Exception e){
                Log.e("checkBackgroundPermission", "isHuawei e: "+ e.getMessage());
                try{
                    showActivity(activity, "com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
                }catch (Exception ef){
                    showDetailActivity(activity);
                }
            }

        }else if(RomUtils.isXiaomi()){
            Log.e("checkBackgroundPermission", "isXiaomi");
            try {
                showActivity(activity, "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } catch (Exception e) {
                Log.e("checkBackgroundPermission", "isXiaomi e: "+ e.getMessage());
                showDetailActivity(activity);
            }

        }else if(RomUtils.isOppo()){
            Log.e("checkBackgroundPermission", "isOppo");
            try {
                showActivity(activity, "com.coloros.phonemanager");
            } catch (Exception e) {
                Log.e("checkBackgroundPermission", "isOppo e: "+ e.getMessage());
                try {
                    // This chain skips com.oppo.safe, which goOPPOSetting tries between
                    // phonemanager and oppoguardelf.
                    showActivity(activity, "com.coloros.oppoguardelf");
                } catch (Exception e2) {
                    try {
                        showActivity(activity, "com.coloros.safecenter");
                    } catch (Exception e3) {
                        showDetailActivity(activity);
                    }
                }
            }
        }else if(RomUtils.isVivo()){
            try {
                // On API 26 and later the permission-manager tab screen is tried; below that the
                // older phone-optimize screen is tried. Either failure falls through to the
                // package's launcher screen, then app details.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    showActivity(activity, "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.PurviewTabActivity");
                }else{
                    showActivity(activity, "com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity");
                }
            } catch (Exception e) {
                Log.e("checkBackgroundPermission", "isVivo e: "+ e.getMessage());
                try{
                    showActivity(activity, "com.iqoo.secure");
                }catch (Exception e1){
                    showDetailActivity(activity);
                }
            }
        }else if(RomUtils.isMeizu()){
            Log.e("checkBackgroundPermission", "isMeizu");
            try {
                showActivity(activity, "com.meizu.safe");
            }catch (Exception e){
                Log.e("checkBackgroundPermission", "isMeizu e: "+ e.getMessage());
                // Second attempt for Meizu opens the security app's permission screen.
                try{
                    // Opens the permission screen by explicit component, which needs no launcher
                    // entry.
                    showActivityForMeizu(activity);
                }catch (Exception ef){
                    showDetailActivity(activity);
                }
            }

        }else if(RomUtils.isSamsung()){
            Log.e("checkBackgroundPermission", "isSamsung");
            try{
                showActivity(activity, "com.samsung.android.sm_cn");
            }catch (Exception e){
                Log.e("checkBackgroundPermission", "isSamsung e: "+ e.getMessage());
                try{
                    showActivity(activity, "com.samsung.android.sm");
                }catch (Exception e1){
                    showDetailActivity(activity);
                }
            }

        }else if(RomUtils.isLeeco()){
            Log.e("checkBackgroundPermission", "isLeeco");
            try {
                showActivity(activity, "com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity");
            } catch (Exception e) {
                Log.e("checkBackgroundPermission", "isLeeco e: "+ e.getMessage());
                showDetailActivity(activity);
            }

        }else if(RomUtils.isSmartisan()){
            Log.e("checkBackgroundPermission", "isSmartisan");
            try {
                showActivity(activity, "com.smartisanos.security");
            } catch (Exception e) {
                Log.e("checkBackgroundPermission", "isSmartisan e: "+ e.getMessage());
                showDetailActivity(activity);
            }

        }
    }

}
