// Stand-in for androidx.fragment (not served by Maven Central): the platform Activity under the
// name that the app extends.
package androidx.fragment.app;

import android.app.Activity;

/**
 * No fragment manager here, unlike androidx.fragment's FragmentActivity.
 */
public class FragmentActivity extends Activity {
}
