package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Replacement for okhttputils' StringCallback (the library is not served): just the two results
 * the app's code receives. The caller runs the OkHttp request and hands the outcome, on the main
 * thread, to one of them; id is the request's id (0 when none is given).
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
