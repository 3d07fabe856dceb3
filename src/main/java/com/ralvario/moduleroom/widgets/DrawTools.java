/*
 * Builds a vertical toolbar of TextViews in code: four colour dots first, then one labelled entry
 * per tool. Each entry is tagged with its tool name, so one click handler can dispatch them all. A
 * colour click changes the current colour, and a click on one of the six drawing tools toggles it
 * and unselects the rest. Every click, action buttons included, is forwarded with the tool name,
 * the current colour and a checked flag. setVisibleTools toggles visibility, and closeTools can
 * block reopening.
 */
package com.ralvario.moduleroom.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Whiteboard toolbar: colours, drawing tools (one checked at a time), undo, redo, clear, zoom and
 * close. Hidden until setVisibleTools() shows it.
 */
public class DrawTools extends LinearLayout implements View.OnClickListener {

    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK};
    /**
     * Parallel to LABELS by index. Both need the same length and order, otherwise the constructor
     * mislabels entries or runs past the end of LABELS.
     */
    private static final String[] TOOLS = {"pen", "rect", "line", "text", "wand", "eraser", "pro", "next", "trash", "zoom_big", "zoom_small", "close"};
    private static final String[] LABELS = {"画笔", "矩形", "直线", "文字", "教鞭", "橡皮", "撤销", "重做", "清空", "放大", "缩小", "关闭"};
    /**
     * Only these entries keep a selected state; every other tag is a one-shot action.
     */
    private static final List<String> CHECKABLE = Arrays.asList("pen", "rect", "line", "text", "wand", "eraser");

    private ToolOnClickListener mListener;
    private int mColor = Color.RED;
    /**
     * Set by closeTools. While it is true, setVisibleTools can hide the toolbar but not show it.
     */
    private boolean mDisabled;

    public DrawTools(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCCFFFFFF);
        setVisibility(GONE);
        for (int color : COLORS) {
            // All dots share the tag color and carry their colour as text colour, which onClick
            // reads back as the new current colour.
            addTool("color", "●", color);
        }
        for (int i = 0; i < TOOLS.length; i++) {
            addTool(TOOLS[i], LABELS[i], Color.DKGRAY);
        }
    }

    private void addTool(String tool, String label, int textColor) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 8, 16, 8);
        view.setTag(tool);
        view.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        String tool = (String) v.getTag();
        // Colour dots and action buttons always report true.
        boolean checked = true;
        if (tool.equals("color")) {
            mColor = ((TextView) v).getCurrentTextColor();
        } else if (CHECKABLE.contains(tool)) {
            // Clicking the already selected tool clears every tool and reports false. Example:
            // with pen selected, a pen click leaves nothing selected and sends pen with false.
            checked = !v.isSelected();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (CHECKABLE.contains(child.getTag())) {
                    // Scans every child, so at most the clicked tool stays selected and
                    // highlighted.
                    child.setSelected(child == v && checked);
                    child.setBackgroundColor(child.isSelected() ? 0x3300AAFF : Color.TRANSPARENT);
                }
            }
        }
        if (mListener != null) {
            mListener.onClick(tool, mColor, checked);
        }
    }

    public void setToolOnClickListener(ToolOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the toolbar.
     *
     * @return true when it is shown now (drawing mode on)
     */
    public boolean setVisibleTools() {
        // Returns the state after the toggle. Example: hidden and disabled stays GONE and returns
        // false.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        } else if (!mDisabled) {
            setVisibility(VISIBLE);
        }
        return getVisibility() == VISIBLE;
    }

    /**
     * @param disable true closes the toolbar (as its close button does) and keeps it closed
     */
    public void closeTools(boolean disable) {
        mDisabled = disable;
        // With a listener, closing is delegated as a close event, so the listener itself must hide
        // the toolbar. This path bypasses onClick, so the tool selection is left as it was.
        if (disable && getVisibility() == VISIBLE) {
            if (mListener != null) {
                mListener.onClick("close", mColor, false);
            } else {
                setVisibility(GONE);
            }
        }
    }

    public interface ToolOnClickListener {
        void onClick(String tools, int color, boolean isChecked);
    }
}
