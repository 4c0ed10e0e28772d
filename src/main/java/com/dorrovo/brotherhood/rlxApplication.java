/*
 * Holds a static flag that gates the activity's native calls and loads the "native-lib" JNI
 * library on request.
 */
package com.dorrovo.brotherhood;

import android.app.Application;

public class rlxApplication extends Application {

    public static boolean valid;

    public static void LoadModule() {
        System.loadLibrary("native-lib");
    }

    public static boolean isValid(){
        return valid;
    }

    public static void setValid(){
        valid = true;
    }

    public static native void setSku(int sku);
}
