/*
 * Keeps one shared instance that owns the dialog, the adapter and the backing list. dialog()
 * dismisses any previous dialog, builds a new one with a fresh adapter over the same mUsers list,
 * fills the list and shows the dialog. notifyUserList copies the caller's entries into mUsers and
 * refreshes, so the adapter never holds a caller's list.
 */
package com.ralvario.moduleuser.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ralvario.moduleuser.R;
import com.ralvario.moduleuser.adapter.UserListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton dialog listing the users of the room with their camera and microphone state.
 */
public class UserListDialog {

    private static UserListDialog instance;
    /**
     * The one backing list reused by every adapter; its contents are cleared and refilled, never
     * swapped.
     */
    private final List<HashMap> mUsers = new ArrayList<>();
    private UserListAdapter mAdapter;
    private AlertDialog mDialog;

    private UserListDialog() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UserListDialog getInstance() {
        if (instance == null) {
            instance = new UserListDialog();
        }
        return instance;
    }

    public UserListDialog dialog(Context context, List<HashMap> users) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.user_list_dialog_view, null);
        // Recreated on each call with the new context's inflater, so the adapter always belongs to
        // the current dialog.
        mAdapter = new UserListAdapter(LayoutInflater.from(context), mUsers);
        ((ListView) view.findViewById(R.id.user_list)).setAdapter(mAdapter);
        mDialog = new AlertDialog.Builder(context).setView(view).create();
        // Reads mDialog when clicked, so it dismisses whichever dialog is current at that time.
        view.findViewById(R.id.user_list_close).setOnClickListener(v -> mDialog.dismiss());
        // Runs after mAdapter is assigned, so the guard in notifyUserList passes. Returns this for
        // chaining.
        notifyUserList(users);
        mDialog.show();
        return this;
    }

    /**
     * Shows the given list (the caller may have replaced its list object); does nothing before the
     * dialog was first opened.
     */
    public void notifyUserList(List<HashMap> users) {
        if (mAdapter != null) {
            // users must be non-null. Its entries are copied, and later changes to it show only
            // after another call.
            mUsers.clear();
            mUsers.addAll(users);
            mAdapter.notifyDataSetChanged();
        }
    }
}
