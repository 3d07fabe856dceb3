/*
 * Bridges RecyclerView-style holders to a ViewPager. instantiateItem takes a holder from a reuse
 * stack, or asks the subclass for a new one, then attaches its view and binds it. destroyItem
 * detaches the view and pushes the holder back for reuse. The holder object itself is the page key
 * the pager stores.
 */
package com.ralvario.moduleroom.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that reuses page holders. notifyDataSetChanged() binds the shown pages again, which
 * redraws their whiteboards; getPrimaryItem() is the holder of the current page.
 */
public abstract class BaseRecyclePagerAdapter<VH extends BaseRecyclePagerAdapter.PagerViewHolder> extends PagerAdapter {

    /**
     * Holders whose views are detached and that are waiting to be reused.
     */
    private final List<VH> recycled = new ArrayList<>();
    private Object primaryItem;

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Reuses the most recently recycled holder first. viewType is always 0, so a subclass gets
        // one kind of page.
        VH holder = recycled.isEmpty() ? onCreateViewHolder(container, 0) : recycled.remove(recycled.size() - 1);
        // Set before binding, so onBindViewHolder and later readers see the page's current
        // position.
        holder.mPosition = position;
        // The view is attached before binding, so the bind code runs on a view that already has a
        // parent.
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        recycled.add(holder);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Stays null until the pager first reports a primary page.
        primaryItem = object;
    }

    public Object getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast holds because every key comes from instantiateItem, which returns a holder.
        return ((PagerViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every page as gone on a data change, so it destroys
        // and rebuilds each page through the reuse path.
        return POSITION_NONE;
    }

    public static class PagerViewHolder {
        public final View itemView;
        public int mPosition;

        public PagerViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
