/*
 * Checks a remote properties file for a newer app version and, when one exists, shows a custom
 * update dialog through the AllenVersionChecker library. One shared instance keeps the context
 * from its first creation. Each check builds a new DownloadBuilder, stores it in the builder field
 * and starts it with that context. The request callback parses the response, records the version
 * name and may attach a force-update listener to the builder. The custom dialog factory later
 * reads both the version and the builder, using them to fill the dialog and to hide its cancel
 * button for a forced update.
 */
package com.ralvario.modulebase.ui.base.system;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Nullable;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.widget.UpdateVersionDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class CheckAppVersion {

    /**
     * Replaced on every check; both the response callback and the dialog factory read it from
     * here.
     */
    private DownloadBuilder builder;
    private Context mContext;
    /**
     * Version name from the last parsed response, shown by the custom dialog.
     */
    private String version;
    private static CheckAppVersion mCheckAppVersion;

    private CheckAppVersion (Context context) {
        mContext = context;
    }

    /**
     * Lazy singleton: the context passed on the first call is kept, and contexts passed later are
     * ignored.
     */
    public static CheckAppVersion getCheckAppVersion(Context context) {
        if (mCheckAppVersion == null) {
            mCheckAppVersion = new CheckAppVersion(context);
        }
        return mCheckAppVersion;
    }

    /**
     * 检查APP版本
     * @param updateUrl 检查版本的URL
     * @param versionCode 当前APP的版本号
     */
    public void checkAppVersion(String updateUrl, int versionCode) {
        // Uses isUI false, so nothing is shown when the app is already current.
        onDialogUpdateVersionApp(updateUrl, versionCode, false);
    }
    /**
     * 检测APP版本
     * @param updateUrl 检查版本的URL
     * @param versionCode 当前APP的版本号
     * @param isUI 已是最新版本时是否提示 boolean
     */
    public void checkAppVersion(String updateUrl, int versionCode, boolean isUI) {
        onDialogUpdateVersionApp(updateUrl, versionCode, isUI);
    }

    /**
     * 用于检查APP版本, 是否强制更新由服务端配置决定
     *
     * @param updateUrl   检查版本的URL
     * @param versionCode 当前的版本号
     * @param isUI        已是最新版本时是否提示; true:显示,false:不显示
     */
    private void onDialogUpdateVersionApp(String updateUrl, final int versionCode, final boolean isUI) {
        // The callback below reads the builder field, which this assignment sets before
        // executeMission starts the request.
        builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(updateUrl)
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        // The response body is parsed as a Java properties file; a missing key or
                        // a bad number throws, lands in the catch and gives null.
                        try {
                            Properties properties = new Properties();
                            InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(result.getBytes()), "UTF-8");
                            properties.load(inputStreamReader);
                            inputStreamReader.close();

                            int newVersionCode = Integer.parseInt(properties.getProperty("android.update.version.code"));
                            version = properties.getProperty("android.update.version");
                            // Items in the message are separated by "|", and each one starts a new
                            // tab-indented line; for example "Fix A|Fix B" becomes "Fix A\n\tFix
                            // B".
                            String content = properties.getProperty("android.update.message").replace("|", "\n\t");
                            String isForcedTag = properties.getProperty("android.update.forced.tag");
                            String apkUrl = properties.getProperty("android.update.server.url");

                            // A forced tag other than "0" or "1" ends the check with null, even
                            // when the server version is newer.
                            if (!(isForcedTag.equals("1") || isForcedTag.equals("0"))) {
                                return null;
                            } else if (isForcedTag.equals("1")) {
                                //强制更新
                                builder.setForceUpdateListener(new ForceUpdateListener() {
                                    @Override
                                    public void onShouldForceUpdate() {
                                        Logger.d("强制更新");
                                    }
                                });
                            }

                            // Compares integer version codes: with server 12 and installed 11 the
                            // update is offered, while 11 or lower counts as up to date.
                            if (newVersionCode > versionCode) {
                                //有更新
                                String strContent = "更新内容：\n\t" + content;
                                return UIData.create()
                                        .setDownloadUrl(apkUrl)
                                        .setTitle("发现新版本")
                                        .setContent(strContent);
                            } else if (isUI){
                                // Shown only for checks made with isUI true; the method still
                                // returns null afterwards.
                                ToastUtils.showLong("已经是最新版本");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    // A failed request is ignored and shows nothing.
                    @Override
                    public void onRequestVersionFailure(String message) {

                    }
                });
        // Set after request() and before executeMission, so the library uses the custom dialog and
        // shows neither a downloading dialog nor a download-failure dialog.
        builder.setCustomVersionDialogListener(createCustomDialog());
        builder.setShowDownloadingDialog(false);
        builder.setShowDownloadFailDialog(false);
        // Without a context the builder is prepared, but the check never runs.
        if (mContext != null) {
            builder.executeMission(mContext);
        }
    }

    /**
     * 自定义更新
     */
    private CustomVersionDialogListener createCustomDialog() {
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                // Filled from the UIData returned by the callback plus the version field, which
                // the callback set before returning that data.
                UpdateVersionDialog baseDialog = new UpdateVersionDialog(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

                baseDialog.setTitle(versionBundle.getTitle());
                baseDialog.setConfirm("立即下载");
                baseDialog.setCancel("以后再说");
                baseDialog.setVersion("最新版本: " + version);
                baseDialog.setContent(versionBundle.getContent());
                // Touching outside the dialog does not dismiss it, so the user has to choose a
                // button.
                baseDialog.setCanceledOnTouchOutside(false);
                // A listener exists only when the response carried forced tag "1", and in that
                // case only the confirm button is left.
                if (builder.getForceUpdateListener() != null) {
                    baseDialog.setCancelVisible(false);
                }
                return baseDialog;
            }
        };
    }
}
