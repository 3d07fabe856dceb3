/*
 * Shows SchoolModel entries in a RecyclerView, each row with an image that Picasso loads from the
 * model's URL and a name whose underline follows the model's selected flag. Tapping a row marks
 * the entries whose name matches the tapped one as selected and clears all others. It then reports
 * the position to the registered listener and rebinds every row. A long press only reports the
 * position.
 */
package com.ralvario.modulelogin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulebase.ui.widget.UnderLineTextView;
import com.ralvario.modulelogin.R;
import com.ralvario.modulelogin.mvp.m.SchoolModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.MainListViewHolder> {

    private List<SchoolModel> schoolList;

    class MainListViewHolder extends RecyclerView.ViewHolder {
        public UnderLineTextView mTxtSchoolName;
        public ImageView mImageSchool;

        public MainListViewHolder(View itemView) {
            super(itemView);
            mTxtSchoolName = itemView.findViewById(R.id.txt_school_name);
            mImageSchool = itemView.findViewById(R.id.image_school);
        }
    }

    /**
     * Set this before rows are bound; rows bound while it is null get no click or long-click
     * handlers until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    public SchoolListAdapter(List<SchoolModel> schools) {
        schoolList = schools;
    }

    @Override
    public MainListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 导入简单item布局
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_register_item,
                parent, false);
        //new一个ViewHolder
        MainListViewHolder holder = new MainListViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MainListViewHolder holder, final int position) {
        // 通过holder这个ViewHolder来得到布局文件中对象
        if (schoolList != null) {
            Picasso.get()
                    .load(schoolList.get(position).getUrl())
                    .into(holder.mImageSchool);
            holder.mTxtSchoolName.setText(schoolList.get(position).getName());
            holder.mTxtSchoolName.setVisibleLine(schoolList.get(position).isSelected());
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is matched by name, not by position, so entries sharing the tapped
                    // name all become selected.
                    for (SchoolModel model : schoolList) {
                        if (model.getName().equals(schoolList.get(position).getName())) {
                            model.setSelected(true);
                        } else {
                            model.setSelected(false);
                        }
                    }
                    mOnItemClickListener.ItemOnClick(position);
                    // Rebinding every row lets each underline show the new selected flags, not
                    // just the tapped row.
                    notifyDataSetChanged();
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.ItemOnLongClick(position);
                    // Returning true consumes the long press, so no normal click is delivered
                    // after it.
                    return true;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called to read from it.
        return schoolList != null ? schoolList.size() : 0;
    }

    public interface OnItemClickListener {
        void ItemOnClick(int position);

        void ItemOnLongClick(int position);
    }


}
