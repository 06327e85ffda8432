/*
 * Shows FAQ announcements as rows whose text is each announcement's title, and forwards taps on
 * that text to the fragment given at construction. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which only delegate to createFaqViewHolder and bindFaq. The click listener is
 * attached once per holder when it is created, and it reports the row's position rather than the
 * announcement itself.
 */
package com.zalnezo.albayan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.model.AnnouncementModels;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.support.SupportFaqListFragment;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter {

    /**
     * Set from the fragment in the constructor, so that fragment must implement this interface; it
     * must not be null, because onClick calls it without a check.
     */
    private OnFaqClickListener listener;

    /**
     * Holds the caller's list itself rather than a copy, so getItemCount and bindFaq follow
     * whatever that list contains at the time they run.
     */
    private List<AnnouncementModels.Announcement> faqs;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        bindFaq((FaqViewHolder)vh, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFaqViewHolder(viewGroup, i);
    }

    public interface OnFaqClickListener {
        void onFaqClick(int position);
    }

    public FaqAdapter(SupportFaqListFragment supportFragment, List<AnnouncementModels.Announcement> faqs) {
        this.listener = supportFragment;
        this.faqs = faqs;
    }

    class FaqViewHolder extends RecyclerView.ViewHolder
            implements
            View.OnClickListener {

        private VAGRoundedStdThinTextView queryView;

        public FaqViewHolder(View itemView) {
            super(itemView);
            queryView = (VAGRoundedStdThinTextView)itemView.findViewById(R.id.txt_faq_query);
            queryView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes only the position, so the receiver has to look up the entry in the same list
            // that was given to the constructor.
            listener.onFaqClick(getPosition());
        }
    }

    public FaqViewHolder createFaqViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.support_faqs_item, viewGroup, false);
        return new FaqViewHolder(view);
    }

    public void bindFaq(FaqViewHolder faqViewHolder, int i) {
        // Each row's text is the title of the announcement at the same index.
        faqViewHolder.queryView.setText(faqs.get(i).getTitle());
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }
}
