// Stand-in for the Facebook SDK's result callback: onSuccess(result) on success, onCancel() on
// cancel, onError(error) on error.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
