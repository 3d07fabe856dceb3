/*
 * Static helpers for screen size, remote download checks and byte formatting. getScreenWidth reads
 * the default display's metrics. getFileListLength and fileExist open one HTTP connection per
 * DownloadUrlBean and block on network I/O, so they must run off the main thread. On the main
 * thread Android throws, and the catch blocks here swallow the exception. byte2FitMemorySize turns
 * a byte count into a one-decimal size string.
 */
package com.ralvario.modulehome.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.blankj.utilcode.constant.MemoryConstants;
import com.ralvario.modulehome.bean.DownloadUrlBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class Utils {

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display;
        display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Adds up the Content-Length of each URL in turn. Reading the input stream is what sends the
     * request, and a response with no known length adds -1. The first exception ends the loop and
     * the partial sum is returned. Such an exception can come from a malformed URL or from an
     * error status thrown by getInputStream.
     */
    public static int getFileListLength(List<DownloadUrlBean> urls) {

        int length = 0;
        try {
            URL url = null;
            HttpURLConnection httpURLConnection = null;
            for (DownloadUrlBean bean : urls) {
                url = new URL(bean.getUrl());
                httpURLConnection = (HttpURLConnection) url.openConnection();
                if (httpURLConnection.getInputStream() != null) {
                    length = length + httpURLConnection.getContentLength();
                }
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Changes the given list in place and returns it. An entry is dropped only when its stream
     * cannot be opened and its URL contains "mark"; other failing URLs stay. A null or empty list
     * comes back as is. An exception from URL parsing or openConnection stops the check for the
     * remaining entries.
     */
    public static List<DownloadUrlBean> fileExist(List<DownloadUrlBean> urls) {
        try {
            if (urls != null && urls.size() > 0) {
                HttpURLConnection httpURLConnection = null;
                Iterator<DownloadUrlBean> iterator = urls.iterator();
                while (iterator.hasNext()) {
                    DownloadUrlBean bean = iterator.next();
                    URL url = new URL(bean.getUrl());
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = null;
                    try {
                        inputStream = httpURLConnection.getInputStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (inputStream == null) {
                        if (bean.getUrl().contains("mark")) {
                            iterator.remove();
                        }
                    }
                    httpURLConnection.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }

    /**
     * Thresholds come from MemoryConstants, which are 1024-based. So 1536 gives 1536 / 1024 = 1.5,
     * or "1.5KB", and 1023 gives "1023.0B". Negative input yields "-1". String.format uses the
     * default locale, so the decimal mark may be a comma.
     */
    public static String byte2FitMemorySize(final long byteNum) {
        if (byteNum < 0) {
            return "-1";
        } else if (byteNum < MemoryConstants.KB) {
            return String.format("%.1fB", (double) byteNum);
        } else if (byteNum < MemoryConstants.MB) {
            return String.format("%.1fKB", (double) byteNum / MemoryConstants.KB);
        } else if (byteNum < MemoryConstants.GB) {
            return String.format("%.1fMB", (double) byteNum / MemoryConstants.MB);
        } else {
            return String.format("%.1fGB", (double) byteNum / MemoryConstants.GB);
        }
    }
}
