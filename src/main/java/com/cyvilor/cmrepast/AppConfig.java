/*
 * Resolves the script URL the app boots from. Because isLaunchLocally always returns true,
 * getLaunchUrl always takes the local branch. It uses "patch/page/bootPage.js" under the app's
 * files directory as a "file:" URL when both that folder and that file exist. Otherwise it uses
 * BuildConfig.LOCAL_URL. The chosen URL is logged at error level before it is returned.
 */
package com.cyvilor.cmrepast;

import android.os.Environment;
import android.util.Log;

import com.cyvilor.weex.WXApplication;
import com.taobao.weex.utils.WXLogUtils;

import java.io.File;

public class AppConfig {

    /**
     * Computed once when the class loads, from the external storage root; the picture folder is
     * nested one level below it.
     */
    public static final String CM_EXTERNAL_FOLDER = Environment.getExternalStorageDirectory().toString() + "/taoxiaobao";
    public static final String CM_EXTERNAL_PICTURE_FOLDER = CM_EXTERNAL_FOLDER + "/images";

    public static Boolean isLaunchLocally() {
        return true;
    }

    public static String getLaunchUrl() {
        boolean locally = AppConfig.isLaunchLocally();
        String launchUrl;
        if (locally) {
            // A downloaded patch boot page takes precedence over the bundled one
            File pathDir = new File(WXApplication.getInstance().getFilesDir(), "patch");
            if (pathDir.exists()) {
                File bootPage = new File(pathDir, "page/bootPage.js");
                if (bootPage.exists()) {
                    WXLogUtils.d("cjr", "加载补丁文件:" + "file:" + bootPage.getPath());
                    launchUrl = "file:" + bootPage.getPath();
                } else {
                    launchUrl = BuildConfig.LOCAL_URL;
                }
            } else {
                launchUrl = BuildConfig.LOCAL_URL;
            }
        } else {
            launchUrl = BuildConfig.LAUNCH_URL;
        }
        Log.e("getLaunchUrl", launchUrl);
        return launchUrl;
    }

}
