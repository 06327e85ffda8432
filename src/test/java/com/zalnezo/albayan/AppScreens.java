/*
 * Base class for screen tests. The public backend rule gives each test a fresh BackendServer and a
 * signed-out app. openLoginOptions builds LoginOptionsActivity and stores it in activity, and
 * every helper reads that field, so a test must open a screen before it waits, taps, types or
 * reads. click and openLoginOptions run the main looper afterwards, so work posted by the tap or
 * by startup has run before the test looks at the views.
 */
package com.zalnezo.albayan;

import static com.zalnezo.albayan.TestSupport.idle;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnezo.albayan.ui.LoginOptionsActivity;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: the stand-in backend and the screen under test, worked the way
 * the user works it: wait for a view, tap, type, and read the errors and texts it shows.
 */
public abstract class AppScreens {

    /**
     * JUnit applies a rule only when it is held in a public field, and it runs the rule's setup
     * before every test method.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    protected Activity activity;

    /** Opens the sign-in options for a new ("newUser") or a returning ("existingUser") user. */
    protected void openLoginOptions(String userMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOptionsActivity.class)
                .putExtra("LoginActivityUser", userMode);
        // setup() takes the activity through create, start and resume. idle then runs whatever
        // those steps posted to the main looper.
        activity = Robolectric.buildActivity(LoginOptionsActivity.class, intent).setup().get();
        idle();
    }

    protected void waitFor(int id) {
        // Used for views that appear only after a backend reply. The wait polls the looper for up
        // to 10 seconds and then fails with an AssertionError.
        TestSupport.idleUntil(() -> activity.findViewById(id) != null, 10000);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * There is no idle here. The next click or idle runs anything the text change posted.
     */
    protected void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Returns null when the field shows no error, which matches a field that passed its check.
     */
    protected String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The text of a view that the user can see; fails if it is not shown. */
    protected String shownText(int id) {
        TextView view = (TextView) activity.findViewById(id);
        assertTrue(view.isShown());
        return view.getText().toString();
    }
}
