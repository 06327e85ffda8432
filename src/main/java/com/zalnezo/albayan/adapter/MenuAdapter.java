/*
 * Lists menu entries from ItemInfo objects, each row showing a name and an image, and reports row
 * taps to the Context given to the constructor, which has to implement MenuItemClickListener.
 */
package com.zalnezo.albayan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.c.ItemInfo;

import java.util.Collections;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private LayoutInflater inflater;
    private List<ItemInfo> items = Collections.emptyList();
    private Context context;

    /**
     * An inner class so that it can read the adapter's context when casting it to the click
     * listener.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView iconView;
        public MenuItemClickListener listener;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_menu_item);
            iconView = (ImageView) itemView.findViewById(R.id.img_menu_item);
            itemView.setOnClickListener(this);
            // A Context that does not implement MenuItemClickListener makes this cast throw
            // ClassCastException as soon as the first row is created.
            listener = (MenuItemClickListener) context;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter's data is
            // being updated, so the listener may receive -1.
            listener.onItemClick(getAdapterPosition());
        }

    }

    public interface MenuItemClickListener {
        void onItemClick(int clickedItemIndex);
    }

    public MenuAdapter(Context context, List<ItemInfo> inData) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so changes to it show here once this
        // adapter is notified.
        items = inData;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_menu_items, parent, false);
        return new MenuViewHolder(view);
    }

    public void bindMenuViewHolder(MenuViewHolder holder, int position) {
        ItemInfo current = items.get(position);
        holder.titleView.setText(current.getItemName());
        // getItemImage is used as a drawable resource id.
        holder.iconView.setImageResource(current.getItemImage());
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMenuViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder viewHolder, int i) {
        bindMenuViewHolder(viewHolder, i);
    }
}
