/*
 * Lets the user set two address lines, a serviced city and a serviced locality. The form is
 * prefilled from the session: the edited values once SessionManager.addressEdited is set,
 * otherwise the saved profile address, with the street fields standing in for empty address lines.
 * Cities load first. Their callback selects the stored city and then loads that city's localities,
 * so a locality fetch only ever follows a city fetch or a city pick. The two ready flags make each
 * spinner's listener skip the first selection event it reports, so only later picks show the
 * address-change message and, for cities, reload the localities. On a valid submit the chosen
 * values go to sessionManager, the stored location is reset, and the profile screen replaces this
 * form.
 */
package com.zalnezo.albayan.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager.ServicedCitiesListener;
import com.zalnezo.albayan.api.ApiManager.ServicedLocalitiesListener;
import com.zalnezo.albayan.api.model.CityModels.City;
import com.zalnezo.albayan.api.model.LocalityModels.Locality;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

import java.util.List;

/**
 * Edits address lines, city and locality. Nothing reaches sessionManager until submit passes
 * validation.
 */
public class ProfileAddressFragment extends ApiRequestBaseFragment implements View.OnClickListener, BaseActivity.CancelListener{
    private EditText addressLine1Edit;
    private EditText addressLine2Edit;
    private Spinner citySpinner;
    private Spinner localitySpinner;
    /**
     * These city and locality names, in English and Arabic, are what submit saves. They start
     * empty, take the first or the matching entry of each loaded list, and then follow the user's
     * picks.
     */
    private String selectedCityName = "";
    private String selectedLocalityName = "";
    private String selectedCityArabicName = "";
    private String selectedLocalityArabicName = "";
    /**
     * With these flags each spinner's listener skips the first selection event it reports, and
     * only later events count as user picks. localitySelectionReady is reset around every locality
     * reload.
     */
    private boolean citySelectionReady = false;
    private boolean localitySelectionReady = false;
    /**
     * The first serviced city's id when the stored city is not found in the serviced list.
     */
    private int selectedCityId = 1;
    /**
     * Read from PreferenceStore at submit. The value PROFILE_FIRST_TIME_GENERATE keeps the edit
     * flag from being set.
     */
    private String profileMode;

    public static ProfileAddressFragment newInstance() {
        return new ProfileAddressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_address, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no view there is nothing to bind, so the fragment pops the back stack instead.
        if(getView() != null) {
            getView().findViewById(R.id.profile_address_conteiner).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so it still reaches other
                    // handlers after the keyboard is hidden.
                    return false;
                }
            });

            addressLine1Edit = (EditText)getView().findViewById(R.id.edt_account_address_line1);
            addressLine2Edit = (EditText)getView().findViewById(R.id.edt_account_address_line2);
            citySpinner = (Spinner) getView().findViewById(R.id.spin_city);
            localitySpinner = (Spinner) getView().findViewById(R.id.spin_locality);

            // Once a submit has set SessionManager.addressEdited, the edited values are shown
            // again instead of the saved profile.
            if (SessionManager.addressEdited) {
                loadCities(sessionManager.getEditedAddressCity());
                addressLine1Edit.setText(sessionManager.getEditedAddressLine1());
                addressLine2Edit.setText(sessionManager.getEditedAddressLine2());
            } else {
                loadCities(sessionManager.getCityName());
                // An empty saved address line falls back to the street field. For example, an
                // empty address line with street "Main St" shows "Main St".
                addressLine1Edit.setText(sessionManager.getAddressLine().equals("") ? sessionManager.getStreet1() : sessionManager.getAddressLine());
                addressLine2Edit.setText(sessionManager.getAddressLine2().equals("") ? sessionManager.getStreet2() : sessionManager.getAddressLine2());
            }

            getView().findViewById(R.id.btn_account_edit_address_submit).setOnClickListener(this);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showCancelToolbar(getResources().getString(R.string.title_edit_address), this);
    }

    private void showAddressChangeMessage() {
        // Shown on each user pick of a city or locality after the spinner's first selection event.
        AppUtils.showErrorDialog(getString(R.string.address_change_message), getString(R.string.ok), true, getActivity());
    }

    /**
     * inCity is compared, ignoring case, with the English city names only.
     */
    private void loadCities(final String inCity) {
        AppUtils.showProgressDialog(getActivity());
        requestManager.fetchServicedCities(new ServicedCitiesListener() {
            @Override
            public void onCitiesLoaded(final List<City> response,
                                       List<String> cityList,
                                       List<String> cityListArabic) {
                AppUtils.dismissProgressDialog();
                // The spinner shows English or Arabic names by locale. The listener below compares
                // against the same localized names.
                ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getActivity(),
                        R.layout.item_spinner_lead, (!AppUtils.isArabicLocale()) ? cityList :
                        cityListArabic);
                cityAdapter.setDropDownViewResource(R.layout.item_spinner);
                citySpinner.setAdapter(cityAdapter);
                // pos is the index in response. It selects the right spinner row only while the
                // adapter list keeps the same order as response. Without a match, the first city
                // that the spinner shows is the selected one.
                if (!response.isEmpty()) {
                    selectedCityId = response.get(0).getId();
                    selectedCityName = response.get(0).getCity();
                    selectedCityArabicName = response.get(0).getCityAr();
                }
                int pos = 0;
                for (City currentCity : response) {
                    String city = currentCity.getCity();
                    if (city.equalsIgnoreCase(inCity)) {
                        citySpinner.setSelection(pos);
                        selectedCityId = currentCity.getId();
                        selectedCityName = currentCity.getCity();
                        selectedCityArabicName = currentCity.getCityAr();
                        break;
                    }
                    pos++;
                }

                // A non-empty adapter already has position 0 selected, so this branch runs only
                // for an empty city list, which shows no row to write the stored city into. It then
                // loads localities for city id 1.
                if (citySpinner.getSelectedItem() == null) {
                    TextView city = (TextView)citySpinner.getSelectedView();
                    if (city != null) city.setText(inCity);
                    loadLocalities(1);
                    // Cleared as each locality load starts, so the locality spinner's first
                    // selection event after the reload is not taken as a user pick.
                    localitySelectionReady = false;
                } else {
                    loadLocalities(selectedCityId);
                    localitySelectionReady = false;
                }

                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // On a later pick, the city whose localized name equals the adapter item
                        // at the chosen position is found. The first such match reloads its
                        // localities and updates the selected names.
                        if (citySelectionReady) {
                            showAddressChangeMessage();
                            for (City city : response) {
                                String cityName = (AppUtils.isArabicLocale()) ? city.getCityAr() : city.getCity();
                                if (cityName.equals(parent.getAdapter().getItem(position))) {
                                    loadLocalities(city.getId());
                                    selectedCityName = city.getCity();
                                    selectedCityArabicName = city.getCityAr();
                                    break;
                                }
                            }
                        }
                        citySelectionReady = true;
                        // Locality picks are skipped again until the reloaded locality spinner
                        // reports its first selection.
                        localitySelectionReady = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        }, this, this);
    }

    /**
     * Each call replaces the locality adapter and listener, so only the latest city's localities
     * can be picked.
     */
    private void loadLocalities(final int cityId) {
        AppUtils.showProgressDialog(getActivity());
        requestManager.fetchServicedLocalities(cityId, new ServicedLocalitiesListener() {
            @Override
            public void onLocalitiesLoaded(final List<Locality> response,
                                           List<String> localityList,
                                           List<String> localityListArabic) {
                AppUtils.dismissProgressDialog();
                ArrayAdapter<String> localitiesAdapter = new ArrayAdapter<>(getActivity(),
                        R.layout.item_spinner_lead, (!AppUtils.isArabicLocale()) ? localityList :
                        localityListArabic);
                localitiesAdapter.setDropDownViewResource(R.layout.item_spinner);
                localitySpinner.setAdapter(localitiesAdapter);
                // Without a match, the first locality that the spinner shows is the selected one.
                if (!response.isEmpty()) {
                    selectedLocalityName = response.get(0).getLocality();
                    selectedLocalityArabicName = response.get(0).getLocalityAr();
                }
                int pos = 0;
                for (Locality currentLocality : response) {
                    String locality = currentLocality.getLocality();
                    // The stored name is the edited area after a submit, otherwise the profile's
                    // locality. It is compared, ignoring case, with the English names.
                    if (locality.equalsIgnoreCase((SessionManager.addressEdited) ? sessionManager.getEditedAddressArea() : sessionManager.getLocalityName())) {
                        localitySpinner.setSelection(pos);
                        selectedLocalityName = currentLocality.getLocality();
                        selectedLocalityArabicName = currentLocality.getLocalityAr();
                        break;
                    }

                    pos++;
                }

                // As with cities, this runs only for an empty locality list, which shows no row
                // to write the stored name into.
                if (localitySpinner.getSelectedItem() == null) {
                    TextView localities = (TextView) localitySpinner.getSelectedView();
                    if (localities != null) localities.setText((SessionManager.addressEdited) ? sessionManager.getEditedAddressArea() : sessionManager.getLocalityName());
                }

                // Reset so the selection event from the new adapter does not show the change
                // message.
                localitySelectionReady = false;
                localitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Matched the same way as cities, by localized name against the adapter
                        // item. The English and Arabic names of the first match are kept.
                        if (localitySelectionReady) {
                            showAddressChangeMessage();
                            for (Locality locality : response) {
                                String localityName = (AppUtils.isArabicLocale()) ? locality.getLocalityAr() : locality.getLocality();
                                if (localityName.equals(parent.getAdapter().getItem(position))) {
                                    selectedLocalityName = locality.getLocality();
                                    selectedLocalityArabicName = locality.getLocalityAr();
                                    break;
                                }
                            }
                        }
                        localitySelectionReady = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        }, this, this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_account_edit_address_submit){
            String addressLine1 = addressLine1Edit.getText().toString().trim();
            String addressLine2 = addressLine2Edit.getText().toString().trim();

            // The first line must always validate. The second is checked only when it is not
            // empty.
            if(AppUtils.validateAddress(addressLine1Edit) && (addressLine2.isEmpty() || AppUtils.validateAddress(addressLine2Edit))) {

                // Both spinners need a selected item, and an empty list leaves it null.
                if (citySpinner.getSelectedItem() != null) {
                    if (localitySpinner.getSelectedItem() != null) {
                        sessionManager.setEditedAddressLine1(addressLine1);
                        // This way a second line is never stored without a first.
                        if (addressLine1.isEmpty()) {
                            sessionManager.setEditedAddressLine2("");
                        } else {
                            sessionManager.setEditedAddressLine2(addressLine2);
                        }
                        sessionManager.setArabicCityName(selectedCityArabicName);
                        sessionManager.setArabicLocalityName(selectedLocalityArabicName);
                        sessionManager.setEditedAddressCity(selectedCityName);
                        sessionManager.setEditedAddressArea(selectedLocalityName);

                        profileMode = PreferenceStore.getString(getActivity(), "PROFILE_MODE");

                        // Outside first-time profile creation, the profile is flagged as being
                        // edited.
                        if (!profileMode.equals("PROFILE_FIRST_TIME_GENERATE")) {
                            PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE", "PROFILE_EDIT");
                        }

                        SessionManager.addressEdited = true;
                        // Clearing the session location makes ProfileMapFragment, which ignores a
                        // null location, centre on the default location next time. The user's
                        // stored latitude and longitude are zeroed as well.
                        sessionManager.setLocation(null);
                        database.setUserDoubleProperty("latitude", 0.0);
                        database.setUserDoubleProperty("longitude", 0.0);
                        openProfileFragment();
                    } else {
                        ((TextView) citySpinner.getSelectedView()).setError(getString(R.string.locality_not_selected_error));
                    }
                } else {
                    // An empty city list shows no row to carry the error.
                    AppUtils.showErrorDialog(getString(R.string.city_not_selected_error), getString(R.string.ok), true, getActivity());
                }
            }
        }
    }

    @Override
    public void onCancelPressed() {
        // Cancel leaves the form without writing anything to sessionManager.
        openProfileFragment();
    }

    private void openProfileFragment() {
        ProfileFragment profileFragment = ProfileFragment.newInstance();
        // The back stack is cleared, so going back from the profile does not return to this form.
        interactionListener.showFragment(profileFragment, profileFragment.getClass().getName(),  0, 0,
                BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
    }
}
