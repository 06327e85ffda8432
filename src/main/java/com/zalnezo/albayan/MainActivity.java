/*
 * An Activity subclass with no behavior of its own.
 */
package com.zalnezo.albayan;

import android.app.Activity;

public class MainActivity extends Activity {
}
