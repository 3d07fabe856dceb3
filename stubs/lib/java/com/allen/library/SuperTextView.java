// Stand-in for SuperTextView (com.allen.library): a row of left icon, left-top/left, center and right texts, right icon.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {

    public interface OnRightImageViewClickListener {
        void onClickListener(ImageView imageView);
    }

    private final ImageView leftIcon;
    private final ImageView rightIcon;
    private final TextView leftTopText;
    private final TextView leftText;
    private final TextView centerText;
    private final TextView rightText;

    public SuperTextView(Context context) {
        this(context, null);
    }

    /**
     * Only the four text attributes and the two icon attributes are read, each looked up by name;
     * the library reads many more of its own attributes, such as text colours and sizes, which
     * this stub ignores.
     */
    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int icon = (int) (36 * getResources().getDisplayMetrics().density);
        leftIcon = new ImageView(context);
        addView(leftIcon, new LayoutParams(icon, icon));
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        leftTopText = new TextView(context);
        leftText = new TextView(context);
        left.addView(leftTopText);
        left.addView(leftText);
        addView(left);
        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        addView(centerText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightText = new TextView(context);
        addView(rightText);
        rightIcon = new ImageView(context);
        addView(rightIcon, new LayoutParams(icon, icon));

        setLeftTopString(attrText(attrs, "sLeftTopTextString"));
        setLeftString(attrText(attrs, "sLeftTextString"));
        setCenterString(attrText(attrs, "sCenterTextString"));
        setRightString(attrText(attrs, "sRightTextString"));
        int leftRes = attrRes(attrs, "sLeftIconRes");
        leftIcon.setVisibility(leftRes != 0 ? VISIBLE : GONE);
        if (leftRes != 0) {
            leftIcon.setImageResource(leftRes);
        }
        int rightRes = attrRes(attrs, "sRightIconRes");
        rightIcon.setVisibility(GONE);
        if (rightRes != 0) {
            setRightIcon(rightRes);
        }
    }

    // attributes are looked up by name: the library's R is not part of this build
    private TypedArray attr(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        return attrs == null || id == 0 ? null : getContext().obtainStyledAttributes(attrs, new int[]{id});
    }

    private CharSequence attrText(AttributeSet attrs, String name) {
        TypedArray a = attr(attrs, name);
        if (a == null) {
            return null;
        }
        CharSequence text = a.getText(0);
        a.recycle();
        return text;
    }

    private int attrRes(AttributeSet attrs, String name) {
        TypedArray a = attr(attrs, name);
        if (a == null) {
            return 0;
        }
        int res = a.getResourceId(0, 0);
        a.recycle();
        return res;
    }

    public SuperTextView setLeftTopString(CharSequence text) {
        leftTopText.setText(text);
        return this;
    }

    public SuperTextView setLeftString(CharSequence text) {
        leftText.setText(text);
        return this;
    }

    public String getLeftString() {
        return leftText.getText().toString();
    }

    public SuperTextView setCenterString(CharSequence text) {
        centerText.setText(text);
        return this;
    }

    public SuperTextView setRightString(CharSequence text) {
        rightText.setText(text);
        return this;
    }

    /** The caller loads an image into it, so it is shown from then on. */
    public ImageView getLeftIconIV() {
        leftIcon.setVisibility(VISIBLE);
        return leftIcon;
    }

    public SuperTextView setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
        return this;
    }

    public SuperTextView setRightImageViewClickListener(final OnRightImageViewClickListener listener) {
        rightIcon.setOnClickListener(v -> listener.onClickListener(rightIcon));
        return this;
    }
}
