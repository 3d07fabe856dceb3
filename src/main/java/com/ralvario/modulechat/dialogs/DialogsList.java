package com.ralvario.modulechat.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulechat.commons.models.IDialog;

/**
 * The DialogsList widget displays a list of dialogs.
 */
public class DialogsList extends RecyclerView {

    private DialogListStyle dialogStyle;

    public DialogsList(Context context) {
        // No attributes are parsed here, so dialogStyle stays null and setAdapter passes null to
        // the adapter.
        super(context);
    }

    public DialogsList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseStyle(context, attrs);
    }

    public DialogsList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseStyle(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Defaults only: an adapter set before attaching has already chosen its own.
        if (getLayoutManager() == null) {
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            ItemAnimator animator = new DefaultItemAnimator();
            setLayoutManager(layoutManager);
            setItemAnimator(animator);
        }
    }

    /**
     * {@link RecyclerView#setAdapter(RecyclerView.Adapter)} is not allowed in DialogsList. Use
     * {@link DialogsList#setAdapter(DialogsListAdapter)} instead.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        throw new IllegalArgumentException("You can't set adapter to DialogsList. Use #setAdapter(DialogsListAdapter) instead.");
    }

    /**
     * Sets a new adapter to provide item views on demand, with a reversed layout.
     *
     * @param adapter The new adapter to set.
     */
    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter) {
        setAdapter(adapter, true);
    }

    /**
     * Sets a new adapter to provide item views on demand.
     *
     * @param adapter           The new adapter to set.
     * @param reverseLayout     Passed to the layout manager as its reverse layout flag.
     */
    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter,
                                                    boolean reverseLayout) {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turns off change crossfades so an updated dialog row is redrawn in place.
        animator.setSupportsChangeAnimations(false);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, reverseLayout);
        setItemAnimator(animator);
        setLayoutManager(layoutManager);
        // The style is set before super.setAdapter so the first bound rows already use it.
        adapter.setStyle(dialogStyle);
        // Must call super here, because this class's own setAdapter(Adapter) always throws.
        super.setAdapter(adapter);
    }

    private void parseStyle(Context context, AttributeSet attrs) {
        dialogStyle = DialogListStyle.parse(context, attrs);
    }
}
