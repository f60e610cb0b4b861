package com.facebook;

/**
 * Plain stand-in for the Facebook SDK's FacebookCallback (Facebook login cannot run on these
 * machines): how a login ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
