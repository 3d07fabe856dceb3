// Stand-in for the AllenVersionChecker v2 download builder (com.allenliu.versionchecklib): runs the check and the download.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.ralvario.modulebase.websocket.AppClientSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {

    private static final String TAG = "AllenVersionChecker";

    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private ForceUpdateListener forceUpdateListener;
    private CustomVersionDialogListener customVersionDialogListener;
    /**
     * These two flags are stored but never read in this stub, so no downloading or failure dialog
     * is shown; the library shows those dialogs when they are enabled.
     */
    private boolean showDownloadingDialog = true;
    private boolean showDownloadFailDialog = true;
    // the app's client, so the classroom.server setting reaches these requests too
    private final OkHttpClient client = AppClientSocket.getUnsafeOkHttpClient().build();

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = listener;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public ForceUpdateListener getForceUpdateListener() {
        return forceUpdateListener;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        this.showDownloadingDialog = show;
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean show) {
        this.showDownloadFailDialog = show;
        return this;
    }

    /** Requests the version URL off the main thread; the listener and the dialog run on the main thread. */
    public void executeMission(final Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = client.newCall(new Request.Builder().url(requestUrl).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                final String body = response.body().string();
                main.post(() -> showVersionDialog(context, requestVersionListener.onRequestVersionSuccess(body)));
            } catch (IOException e) {
                main.post(() -> requestVersionListener.onRequestVersionFailure(e.toString()));
            }
        }).start();
    }

    private void showVersionDialog(final Context context, final UIData data) {
        if (data == null) {
            return;
        }
        // The custom dialog listener is required here; the library falls back to its own built-in
        // dialog when none is set.
        final Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, data);
        String pkg = context.getPackageName();
        dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_commit", "id", pkg))
                .setOnClickListener(v -> {
                    dialog.dismiss();
                    new Thread(() -> download(context, data.getDownloadUrl())).start();
                });
        View cancel = dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_cancel", "id", pkg));
        cancel.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (forceUpdateListener != null) {
                forceUpdateListener.onShouldForceUpdate();
            }
        });
        dialog.show();
    }

    /**
     * The file is only saved to the cache folder and logged; the library goes on to offer the
     * downloaded APK for installation.
     */
    private void download(Context context, String url) {
        File file = new File(context.getCacheDir(), "versionchecklib/" + Uri.parse(url).getLastPathSegment());
        file.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
             InputStream in = response.body().byteStream();
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            Log.d(TAG, "downloaded " + file);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + e);
        }
    }
}
