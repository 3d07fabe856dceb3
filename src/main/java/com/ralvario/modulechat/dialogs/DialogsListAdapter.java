/*
 * Shows dialogs in a RecyclerView with one plain TextView per row, built in code rather than
 * inflated. setItems copies the given list and redraws everything. Each bind writes the dialog
 * name, a line break and the last message text, then applies the style color if a style was set.
 */
package com.ralvario.modulechat.dialogs;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulechat.commons.models.IDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of DialogsList: one row per dialog with its name and last message.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<DIALOG> items = new ArrayList<>();
    private DialogListStyle dialogStyle;

    /**
     * Copies the caller's list rather than keeping it, so later changes to that list show only
     * after another setItems call.
     */
    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        items.addAll(dialogs);
        notifyDataSetChanged();
    }

    void setStyle(DialogListStyle dialogStyle) {
        this.dialogStyle = dialogStyle;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DIALOG dialog = items.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(dialog.getDialogName() + (dialog.getLastMessage() != null ? "\n" + dialog.getLastMessage().getText() : ""));
        // Without a style the TextView keeps its default color.
        if (dialogStyle != null) {
            row.setTextColor(dialogStyle.dialogTitleTextColor);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
