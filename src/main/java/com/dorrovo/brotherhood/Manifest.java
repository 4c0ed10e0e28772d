/*
 * Holds the custom permission name guarding this package's cloud-to-device messages.
 */
package com.dorrovo.brotherhood;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.dorrovo.brotherhood.permission.C2D_MESSAGE"; 
    } 
}
