/*
 * Loads the serviced cities and lists them in the language of the current locale.
 * onActivityCreated shows a progress dialog and requests the cities. The callback dismisses the
 * dialog, fills the list and installs a tap handler. A tap finds the city whose name in the
 * current language equals the tapped text, stores its English and Arabic names in the session and
 * as user properties, and opens AccountSelectLocalityFragment with a city id.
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
import com.zalnezo.albayan.api.model.CityModels;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

import java.util.List;

/**
 * Fragment that displays a list of all Serviced Cities in the language of the locale.
 * When a city is selected, the Fragment moves on to AccountSelectLocalityFragment so that the
 * customer selects the area he resides in.
 */
public class CitySelectorFragment extends ApiRequestBaseFragment {

    public static CitySelectorFragment newInstance() {
        return new CitySelectorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_select_city, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_activity_create_account), false);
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

            // This dialog is dismissed at the start of onCitiesLoaded.
            AppUtils.showProgressDialog(getActivity());

            requestManager.fetchServicedCities(
                    new ApiManager.ServicedCitiesListener() {
                        @Override
                        public void onCitiesLoaded(final List<CityModels.City> response,
                                                   final List<String> cityList,
                                                   final List<String> cityListArabic) {

                            AppUtils.dismissProgressDialog();

                            // If English locale, show English list of cities
                            // if Arabic locale, show Arabic list of cities
                            ListView cityListView =
                                    (ListView) getView().findViewById(R.id.list_account_city);

                            // Shows the Arabic names under an Arabic locale and the English names
                            // otherwise, using the same row layout as the locality list.
                            ArrayAdapter cityAdapter =
                                    new ArrayAdapter<>(getActivity(),
                                            R.layout.list_account_city_locality, R.id.txt_account_city_locality_name,
                                            AppUtils.isArabicLocale() ? cityListArabic : cityList);

                            cityListView.setAdapter(cityAdapter);

                            cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // Finds the tapped city by comparing names in the current
                                    // language, and the first match in the response wins.
                                    for (CityModels.City city : response) {
                                        if ((AppUtils.isArabicLocale() ?
                                                city.getCityAr() : city.getCity())
                                                .equals(parent.getAdapter().getItem(position))) {

                                            // Save the city in SessionManager for later use;
                                            // update-to-date with selection
                                            final String selectedCity = city.getCity();
                                            final String selectedCityArabic = city.getCityAr();

                                            // Both the English and Arabic names go to the session
                                            // and the database.
                                            sessionManager.setCity(selectedCity);
                                            sessionManager.setArabicCityName(selectedCityArabic);

                                            // Store city name as user properties
                                            database.setUserProperty("city", selectedCity);
                                            database.setUserProperty("arabicCityName", selectedCityArabic);

                                            final AccountSelectLocalityFragment accountSelectLocalityFragment =
                                                    AccountSelectLocalityFragment.newInstance(response.get(position).getId());
                                            interactionListener.
                                                    showFragment(accountSelectLocalityFragment,
                                                            accountSelectLocalityFragment.getClass().getName(),
                                                            0, 0,
                                                            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
                                            // Stops after the first match so only one locality
                                            // screen is opened.
                                            break;
                                        }
                                    }
                                }
                            });


                    }
                }, this, this);
        } else {
            // With no inflated view, the fragment pops itself instead of loading cities.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
