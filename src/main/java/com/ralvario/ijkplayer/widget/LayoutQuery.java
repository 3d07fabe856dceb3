/*
 * Looks views up by id, under the root view when one was given and otherwise in the activity, and
 * caches each lookup. The last view looked up becomes the target of the setters that follow, and
 * each setter returns this for chaining.
 */
package com.ralvario.ijkplayer.widget;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Finds views by id, in the activity or under a root view, and sets them fluently:
 * {@code query.id(R.id.title).text("...").visible()}.
 */
public class LayoutQuery {
    private final Activity activity;
    private final View rootView;
    private final SparseArray<View> views = new SparseArray<>();
    private View view;

    public LayoutQuery(Activity activity) {
        this(activity, null);
    }

    public LayoutQuery(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public LayoutQuery id(int id) {
        // A null result is stored but reads back as null, so a missing id is searched again every
        // time. A found view stays cached even if the layout later replaces it.
        view = views.get(id);
        if (view == null) {
            view = rootView != null ? rootView.findViewById(id) : activity.findViewById(id);
            views.put(id, view);
        }
        return this;
    }

    /**
     * id() must be called first, or view is null. A target that is not a TextView throws
     * ClassCastException.
     */
    public LayoutQuery text(CharSequence text) {
        ((TextView) view).setText(text);
        return this;
    }

    public LayoutQuery image(int resId) {
        ((ImageView) view).setImageResource(resId);
        return this;
    }

    public LayoutQuery clicked(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    public LayoutQuery visible() {
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public LayoutQuery gone() {
        view.setVisibility(View.GONE);
        return this;
    }

    public boolean selected() {
        return view.isSelected();
    }
}
