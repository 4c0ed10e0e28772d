// Stand-in for the Play services tasks API (com.google.android.gms.tasks): see Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
