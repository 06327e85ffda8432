/*
 * Lists support query subtypes as tappable rows, showing either the Arabic label or the default
 * label depending on the listener's language. A click reports the chosen subtype's default label,
 * Arabic label and support type back to the listener. Each row's position is stored as the text
 * view's tag during binding and read back on click. setSupportQuerySelectListener has to be called
 * before rows are bound for the language choice to apply.
 */
package com.zalnezo.albayan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.model.SupportSubTypes.SupportSubType;

import java.util.ArrayList;
import java.util.List;

public class SupportQueryAdapter extends RecyclerView.Adapter {

    /**
     * May be null; binding then shows the default labels and clicks are ignored.
     */
    private SupportQuerySelectListener querySelectListener;

    /**
     * The initializer is replaced by the constructor argument, so the list shown is the caller's
     * own list object.
     */
    private List<SupportSubType> supportQueries = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSupportQuery((SupportQueryViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSupportQueryViewHolder(viewGroup, i);
    }

    public SupportQueryAdapter(List<SupportSubType> supportQueries) {
        this.supportQueries = supportQueries;
    }

    public void setSupportQuerySelectListener(SupportQuerySelectListener supportQuerySelectListener) {
        this.querySelectListener = supportQuerySelectListener;
    }

    public interface SupportQuerySelectListener {
        void onSupportQuerySelected(String query, String queryAr, String type);
        String getLanguage();
    }

    class SupportQueryViewHolder extends RecyclerView.ViewHolder
                implements
                View.OnClickListener {

        private TextView queryView;

        public SupportQueryViewHolder(View itemView) {
            super(itemView);
            queryView = (TextView) itemView.findViewById(R.id.txt_support_query);
            queryView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (querySelectListener != null) {
                // Unboxes the Integer tag set in bindSupportQuery, so it always matches the
                // position this view was last bound to.
                int position = (int)v.getTag();
                querySelectListener.onSupportQuerySelected(supportQueries.get(position).getSubType(),
                        supportQueries.get(position).getSubTypeAr(), supportQueries.get(position).getSupportType());
            }
        }
    }

    public SupportQueryViewHolder createSupportQueryViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_support_query_item, viewGroup, false);
        return new SupportQueryViewHolder(view);
    }

    public void bindSupportQuery(SupportQueryViewHolder queryViewHolder, int i) {
        // Any casing of "Arabic" from getLanguage selects getSubTypeAr; a null language, any other
        // value or a missing listener falls back to getSubType.
        if (querySelectListener != null && querySelectListener.getLanguage() != null
                    && querySelectListener.getLanguage().equalsIgnoreCase("Arabic"))
            queryViewHolder.queryView.setText(supportQueries.get(i).getSubTypeAr());
        else
            queryViewHolder.queryView.setText(supportQueries.get(i).getSubType());

        // Position is read back in onClick
        queryViewHolder.queryView.setTag(i);
    }

    @Override
    public int getItemCount() {
        // Size of the caller's list; a null list passed to the constructor would throw here.
        return supportQueries.size();
    }
}
