/*
 * Shows one FAQ entry's question and answer, read from the arguments set by newInstance, under a
 * back toolbar, and hides the delivery buttons when the screen starts.
 */
package com.zalnezo.albayan.ui.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

public class SupportFaqDetailFragment extends BaseFragment {

    private VAGRoundedStdThinTextView descriptionTextView;
    private VAGRoundedStdThinTextView questionTextView;

    public SupportFaqDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Each key holds the other field: the title is stored under "Faqdescription" and the
     * description under "Faqtittle".
     */
    public static SupportFaqDetailFragment newInstance(String description, String title) {
        SupportFaqDetailFragment supportFAQDetailFragment = new SupportFaqDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Faqdescription", title);
        bundle.putString("Faqtittle", description);
        supportFAQDetailFragment.setArguments(bundle);
        return supportFAQDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_faq_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }

    private void bindViews(View view) {
        questionTextView = (VAGRoundedStdThinTextView) view
                .findViewById(R.id.txt_selected_faq_tittle);
        descriptionTextView = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_faq_desc);
        // Each key is read into the other view, which undoes the crossing in newInstance: the
        // title ends up in the question view and the description in the description view. Without
        // arguments, both views stay as inflated.
        if (getArguments() != null) {
            descriptionTextView.setText(getArguments().getString("Faqtittle"));
            questionTextView.setText(getArguments().getString("Faqdescription"));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R
                .string.support_txt_faq_detailed), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }
}
