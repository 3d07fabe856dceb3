/*
 * Turns emoji text codes inside a string into inline images. init creates the singleton from a
 * Context, and getInstance returns null until then. On creation it loads the codes from a
 * string-array resource, pairs them by index with the image table, and compiles one alternation
 * regex over all codes. Both span methods scan text with that regex and put an ImageSpan over each
 * match. The resizing variant first uses the static bitmap helpers to downsample each image to
 * about the requested size.
 */
package com.ralvario.emoji.expression;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralvario.emoji.util.SystemUtil;
import com.ralvario.modulechat.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {


    /**
     * Entries of this array resource must line up by index with EMOJI_SMILEY_RES_IDS; the
     * constructor throws if the two lengths differ.
     */
    public static final int EMOJI_SMILEY_TEXTS = R.array.custom_smiley_texts;

    /**
     * 与 EMOJI_SMILEY_TEXTS 中的表情符号一一对应的图片
     */
    public static final int[] EMOJI_SMILEY_RES_IDS = {
            R.mipmap.e_angry,
            R.mipmap.e_beaming,
            R.mipmap.e_blowing_kiss,
            R.mipmap.e_confused,
            R.mipmap.e_crying,
            R.mipmap.e_disappointed_but_relieved,
            R.mipmap.e_downcast_sweat,
            R.mipmap.e_fearful,
            R.mipmap.e_grimacing,
            R.mipmap.e_grinning,
            R.mipmap.e_grinning_squinting,
            R.mipmap.e_grinning_sweat,
            R.mipmap.e_kissing,
            R.mipmap.e_loudly_crying,
            R.mipmap.e_neutral,
            R.mipmap.e_pensive,
            R.mipmap.e_pouting,
            R.mipmap.e_savoring_food,
            R.mipmap.e_sleepy,
            R.mipmap.e_slightly_smiling,
            R.mipmap.e_smiling,
            R.mipmap.e_smiling_heart_eyes,
            R.mipmap.e_smiling_sunglasses,
            R.mipmap.e_smirking,
            R.mipmap.e_steam_from_nose,
            R.mipmap.e_tears,
            R.mipmap.e_unamused,
            R.mipmap.e_winking,
            R.mipmap.e_winking_tongue,
    };


    private static SmileyParser sInstance;
    private final Context mContext;
    /**
     * Filled once in the constructor, and the map and regex are built from it there, so later
     * changes to this array do not reach them.
     */
    public String[] arrTextEMoji;
    private final HashMap<String, Integer> mSmileyToRes;
    private final Pattern mPattern;

    public static SmileyParser getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance = new SmileyParser(context);
    }

    private SmileyParser(Context context) {
        mContext = context;
        arrTextEMoji = mContext.getResources().getStringArray(EMOJI_SMILEY_TEXTS);
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();
    }

    private HashMap<String, Integer> buildSmileyToRes() {
        if (EMOJI_SMILEY_RES_IDS.length != arrTextEMoji.length) {
            // Throw an exception if someone updated EMOJI_SMILEY_RES_IDS
            // and failed to update arrTextEMoji.
            throw new IllegalStateException("ID和图片不匹配");
        }
        HashMap<String, Integer> smileyToRes = new HashMap<>();
        for (int i = 0; i < arrTextEMoji.length; i++) {
            // A code that appears twice keeps the image of its later position, because put
            // overwrites.
            smileyToRes.put(arrTextEMoji[i], EMOJI_SMILEY_RES_IDS[i]);
        }
        return smileyToRes;
    }

    private Pattern buildPattern() {
        // Set the StringBuilder capacity with the assumption that the average
        // smiley string length is 3.
        StringBuilder patternString = new StringBuilder(arrTextEMoji.length * 3);

        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        //括号表示捕获分组，()会把每个分组里的匹配的值保存起来，多个匹配值可以通过数字 n 来查看(n 是一个数字，表示第 n 个捕获组的内容)
        patternString.append('(');
        // Alternatives are tried left to right, so a code that is a prefix of a later one wins
        // where both fit. Pattern.quote makes characters like ':' or '(' literal. For codes "a"
        // and "ab" the pattern is (\Qa\E|\Qab\E), and the text "ab" matches only "a".
        for (String s : arrTextEMoji) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        //将最后一位'|'替换掉
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

    /**
     * 直接设置默认图片大小，如果需要指定大小，调用 addSmileySpansReSize 方法
     */
    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            // The matched text is one of the codes the pattern was built from, and those codes are
            // the map's keys, so the lookup finds an image.
            Integer resId = mSmileyToRes.get(matcher.group());
            // Matcher indices apply directly to builder because it holds the same characters as
            // text. find resumes after the previous match, so spans do not overlap.
            builder.setSpan(new ImageSpan(mContext, resId), matcher.start(),
                    matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 生成表情 ImageSpan, 设置表情的 宽和高
     *
     * @param text 需要转换表情的文本内容
     * @param w    单位 dp
     * @param h    单位 dp
     */
    public CharSequence addSmileySpansReSize(CharSequence text, int w, int h) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            Integer resId = mSmileyToRes.get(matcher.group());
            // Unlike addSmileySpans, this decodes a new Bitmap for each match. w and h are
            // converted from dp by SystemUtil.dp2px before sampling.
            builder.setSpan(new ImageSpan(mContext, decodeSampledBitmapFromResource(mContext.getResources(), resId, SystemUtil.dp2px(mContext, w), SystemUtil.dp2px(mContext, h))), matcher.start(),
                    matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // 设置解析options
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置可以获取options
        options.inJustDecodeBounds = true;

        // With inDensity equal to the screen density, decodeResource uses the same value as its
        // target density and does no density scaling. The measured size is therefore the image
        // file's own pixel size.
        options.inDensity = res.getDisplayMetrics().densityDpi;

        // 通过options解析器，获取options
        BitmapFactory.decodeResource(res, resId, options);

        // 计算采样率
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels, shrunk by inSampleSize. The decoder rounds values
        // that are not powers of two down to a power of two.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    //inJustDecodeBounds = true 仅仅解码边界,不用加载到内存中，节省内存
    //计算压缩大小（源文件和需要的大小的比值）
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // 原始图片的高和宽
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Example: a 120x60 image with a 40x40 request gives a height ratio of round(1.5)=2
            // and a width ratio of 3, so 2 is used and the image decodes to 60x30.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}
