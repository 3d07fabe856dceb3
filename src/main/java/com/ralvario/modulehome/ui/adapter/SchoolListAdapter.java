/*
 * Lists schools in an ArrayAdapter, one SuperTextView per row showing the school name. Tapping a
 * name hands the position, school id, name and profile to an optional listener.
 */
package com.ralvario.modulehome.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allen.library.SuperTextView;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.mvp.m.SchoolModel;

public class SchoolListAdapter extends ArrayAdapter<SchoolModel> {

    private int mItemLayout;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The layout id is passed to the superclass and also kept for inflation in getView; items are
     * supplied through ArrayAdapter's own add methods.
     */
    public SchoolListAdapter(@NonNull Context context, int itemLayout) {
        super(context, itemLayout);
        mItemLayout = itemLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new row view is inflated on every call.
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false);
        final SchoolModel schoolModel = getItem(position);
        SuperTextView superTextView = view.findViewById(R.id.stv_school);
        superTextView.setCenterString(schoolModel.getSchoolName());
        superTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    // The listener is checked at tap time, so one set after rows are built still
                    // receives clicks.
                    mOnItemClickListener.OnItemClick(position, schoolModel.getSchoolId(), schoolModel.getSchoolName(), schoolModel.getProfile());
                }
            }
        });

        return view;
    }

    public interface OnItemClickListener {
        void OnItemClick(int position, String schoolId, String schoolName, String profile);
    }
}
