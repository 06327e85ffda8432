package com.zalnezo.albayan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's resources, assets and code load under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void resourcesAndFontLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Al Bayan", context.getString(R.string.app_name));
        assertNotNull(new VAGRoundedStdThinTextView(context).getTypeface());
    }
}
