/*
 * Resolves strings through StringResources, ResourceIds and R under Robolectric, checking that the
 * numeric ids held in the code point at the intended texts.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.platform.ResourceIds;
import app.resources.StringResources;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The code writes string ids as numbers; aapt must give the strings exactly those ids.
     */
    @Test
    public void stringsResolveUnderTheNumbersThatTheCodeWrites() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("This copy of the game is not licensed. Please get it from the store.", context.getString(StringResources.text_piracy));
        assertEquals("Quit", context.getString(R.string.text_quit));
        // Comparing the ids themselves catches a mismatch that equal texts under two different ids
        // would hide.
        assertEquals(R.string.text_quit, StringResources.text_quit);
        assertEquals("Do you really want to quit?", context.getString(ResourceIds.text_really_quit));
    }
}
