/*
 * Static helpers that turn a millisecond duration into clock text, turn a byte count into a
 * per-second rate label, drop presentations whose id repeats, and read a whole file as UTF-8 text.
 * The methods share no state and can be called in any order.
 */
package com.ralvario.moduleplayback.utils;

import com.ralvario.moduleplayback.mvp.m.PresentationModel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class Util {
    /**
     * Seconds and minutes wrap at 60 but hours do not, and the hour field appears only when it is
     * non-zero: 3,725,000 ms gives 3725 s, so "01:02:05", while 65,000 ms gives "01:05".
     */
    public static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * @param size byte单位
     * @return 大小
     */
    public static String getFormatSize(int size) {
        String strSize = "";

        // Integer division truncates each unit, so 1536 gives "1KB/s"; a negative size, or one of
        // 1024³ or more, matches no branch and returns the empty string.
        if (size >= 0 && size < 1024) {
            strSize = size + "B/s";
        } else if (size >= 1024 && size < 1024 * 1024) {
            strSize = Long.toString(size / 1024) + "KB/s";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            strSize = Long.toString(size / 1024 / 1024) + "MB/s";
        }
        return strSize;
    }

    /**
     * Keeps the first element for each presentation id and preserves input order; each element is
     * checked against all kept ones, so the cost grows with the square of the list size.
     */
    public static List removeDuplicatePres(List<PresentationModel.DataBean.PresentationsBean> list) {
        List<PresentationModel.DataBean.PresentationsBean> lists = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            boolean isFind = false;
            for (int j = 0; j < lists.size(); j++) {
                if (lists.get(j).getPresentationId().equals(list.get(i).getPresentationId())) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                lists.add(list.get(i));
            }
        }

        return lists;
    }

    /**
     * Returns null when opening or reading fails for any reason, after printing the stack trace.
     */
    public static String readSaveFile(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int length = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole file is decoded at once, so a character split between chunks stays whole.
            while ((length = fis.read(buffer)) > 0) {
                bytes.write(buffer, 0, length);
            }
            fis.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
