/*
 * Base fragment that, on creation, takes the shared session and database singletons and asks to be
 * retained across configuration changes. On attach, it casts the host context to the two callback
 * interfaces that subclasses use for navigation and for the delivery buttons.
 * FragmentTransactionType names the transaction kinds that subclasses pass to the host's
 * showFragment.
 */
package com.zalnezo.albayan.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.common.FragmentInteractionListener;
import com.zalnezo.albayan.common.DeliveryButtonController;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.database.DatabaseManager;

public class BaseFragment extends Fragment {
  protected SessionManager sessionManager;
  protected DatabaseManager database;

  protected FragmentInteractionListener interactionListener;
  protected DeliveryButtonController deliveryButtonController;
  public enum FragmentTransactionType {
    ADD,
    REPLACE,
    ADD_TO_BACK_STACK_AND_REPLACE,
    POP_BACK_STACK_AND_REPLACE,
    CLEAR_BACK_STACK_AND_REPLACE,
    CLEAR_BACK_STACK
  }

  /**
   * This delegates to the host's back handling, so it has the same effect as pressing the back
   * key.
   */
  protected void goBack() {
    getActivity().onBackPressed();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sessionManager = SessionManager.getInstance();
    database = DatabaseManager.getInstance();
    // A retained instance keeps these fields and is not recreated when the activity is rebuilt.
    setRetainInstance(true);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host must implement FragmentInteractionListener. Attaching to any other context throws.
      interactionListener = (FragmentInteractionListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement FragmentInteractionListener");
    }
    try {
      // The host must also implement DeliveryButtonController.
      deliveryButtonController = (DeliveryButtonController) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement DeliveryButtonController");
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getView()!=null){
      // This closes any soft keyboard still open once the fragment's view exists.
      AppUtils.hideSoftInput(getView());
    }
  }
}
