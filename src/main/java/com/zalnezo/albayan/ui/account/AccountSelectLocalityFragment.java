/*
 * Lists the serviced localities of one city, whose id arrives through the fragment arguments, in
 * the language of the current locale. onActivityCreated shows a progress dialog and starts the
 * fetch. The callback dismisses the dialog, fills the list and installs a tap handler. A tap finds
 * the locality whose name in the current language equals the tapped text. It stores that
 * locality's English and Arabic names in the session and as user properties, then shows
 * AccountAddressFragment.
 */
package com.zalnezo.albayan.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.LocalityModels;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

import java.util.List;

/**
 * Fragment for selecting the Locality/Area that a customer resides in
 */
public class AccountSelectLocalityFragment extends ApiRequestBaseFragment {

    /**
     * -1 marks a missing city id. With -1, no fetch is made and the list stays empty.
     */
    private int cityId = -1;

    public static AccountSelectLocalityFragment newInstance(final int cityId) {
        final AccountSelectLocalityFragment accountSelectLocalityFragment =
            new AccountSelectLocalityFragment();

        final Bundle args = new Bundle();
        // The "cityId" key must match the key that onCreate reads back.
        args.putInt("cityId", cityId);
        accountSelectLocalityFragment.setArguments(args);
        return accountSelectLocalityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Arguments are only present when the fragment was built through newInstance;
            // otherwise cityId keeps -1.
            cityId = getArguments().getInt("cityId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_select_locality, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // Only a real city id triggers the request. With -1, no progress dialog is shown.
            if (cityId != -1) {

                AppUtils.showProgressDialog(getActivity());

                requestManager.fetchServicedLocalities(cityId,
                        new ApiManager.ServicedLocalitiesListener() {
                            @Override
                            public void onLocalitiesLoaded(final List<LocalityModels.Locality> response,
                                                           final List<String> localityList,
                                                           final List<String> localityListArabic) {

                                // Dismisses the dialog shown before the request.
                                AppUtils.dismissProgressDialog();

                                // If English locale, show English list of city localities
                                // if Arabic locale, show Arabic list of city localities
                                ListView localityListView =
                                        (ListView) getView().findViewById(R.id.list_account_locality);
                                // Rows use list_account_city_locality, with text in
                                // txt_account_city_locality_name, and show the Arabic list under
                                // an Arabic locale and the English list otherwise.
                                ArrayAdapter<String> localityAdapter =
                                        new ArrayAdapter<>(getActivity(),
                                                R.layout.list_account_city_locality,
                                                R.id.txt_account_city_locality_name,
                                                AppUtils.isArabicLocale() ?
                                                        localityListArabic : localityList);
                                localityListView.setAdapter(localityAdapter);

                                localityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        // Matches the tapped text against each locality's name in
                                        // the current language, not by position, so the list order
                                        // need not follow the response order. If two localities
                                        // share a name, the first one in the response is chosen.
                                        for (LocalityModels.Locality locality : response) {
                                            if ((AppUtils.isArabicLocale() ?
                                                    locality.getLocalityAr() : locality.getLocality())
                                                    .equals(parent.getAdapter().getItem(position))) {

                                                // Save the locality in SessionManager for later use;
                                                // update-to-date with selection
                                                final String selectedLocality = locality.getLocality();
                                                final String selectedLocalityArabic = locality.getLocalityAr();
                                                sessionManager.setLocality(selectedLocality);
                                                sessionManager.setArabicLocalityName(selectedLocalityArabic);

                                                // Store locality name as user properties
                                                database.setUserProperty("locality", selectedLocality);
                                                database.setUserProperty("arabicLocalityName", selectedLocalityArabic);

                                                final AccountAddressFragment accountAddressFragment =
                                                        AccountAddressFragment.newInstance();
                                                interactionListener.
                                                        showFragment(accountAddressFragment,
                                                                accountAddressFragment.getClass().getName(),
                                                                0, 0,
                                                                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                                                // Stops at the first match, so only one address
                                                // fragment is pushed per tap.
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                        }, this, this);
            }
        } else {
            // With no inflated view, the fragment removes itself from the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_activity_create_account), true);
    }
}
