/*
 * Static helpers with no shared state. They cover URL templating with encoded values, a session
 * time-range label, the device's IPv4 address and last network location, and a reflective
 * BuildConfig lookup. The last is a file download that runs on its own Thread and reports to a
 * Handler.
 */
package com.ralvario.modulebase.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.NetworkUtils;
import com.ralvario.modulebase.websocket.AppClientSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class Util {

    /**
     * Replaces each {key} of url by its URL-encoded value from params, and leaves out query pairs
     * that still hold a placeholder.
     */
    public static String format(String url, Map<String, Object> params) {
        // With null params nothing is substituted, but query pairs that still hold placeholders
        // are removed all the same.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                url = url.replace("{" + entry.getKey() + "}", encode(String.valueOf(entry.getValue())));
            }
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (String pair : url.substring(q + 1).split("&")) {
            // Example: a?x={x}&y={y}&z=1 with x = "a b" gives a?x=a%20b&z=1. Empty pairs from a
            // doubled & are dropped, and when no pair is kept the ? goes too. Placeholders before
            // the ? stay as they are.
            if (!pair.isEmpty() && !pair.matches(".*\\{[^}]*}.*")) {
                query.append(query.length() == 0 ? "?" : "&").append(pair);
            }
        }
        return url.substring(0, q) + query;
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes spaces as +, and replacing + with %20 gives percent style; a
            // literal + was already encoded as %2B, so it is not affected.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Session time range, e.g. "2019-05-01 10:00-11:30".
     */
    public static String timeStamp2Date(Long start, Long end) {
        // The date comes from start only, so an end on another day shows just its time; both
        // formatters use the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(start))
                + "-" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(end));
    }

    public static String getIp(Context context) {
        return NetworkUtils.getIPAddress(true);
    }

    /**
     * Last known position as "latitude,longitude", or "" when there is none or no permission.
     */
    public static String getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider's cached position is read, and no new location request is
            // made, so the result can be old or empty.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * A field of the app's BuildConfig, or null when absent.
     */
    public static Object getBuildConfigValue(String field) {
        try {
            // Looked up by class name at runtime, so this module needs no compile-time link to the
            // app; a missing class or field, an access error or a non-static field all give null.
            return Class.forName("com.ralvario.app.router.BuildConfig").getField(field).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads url to localPath through the app's OkHttp client, then sends handler a message
     * whose data holds "value": true on success.
     */
    public static Thread downloadRemoteFile(String url, String localPath, Handler handler) {
        // The thread is returned unstarted, so the caller must call start(). The handler gets one
        // message, with false for an unsuccessful HTTP status or any exception.
        return new Thread(() -> {
            boolean ok = false;
            try (Response response = AppClientSocket.getUnsafeOkHttpClient().build()
                    .newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    File file = new File(localPath);
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.body().bytes());
                    }
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("value", ok);
            msg.setData(bundle);
            handler.sendMessage(msg);
        });
    }
}
