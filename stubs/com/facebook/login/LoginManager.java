package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Plain stand-in for the Facebook SDK's LoginManager: Facebook login cannot run on these machines
 * (no Facebook app or service), so a login ends in the registered callback's onError, on a later
 * main-thread turn as a real login's result would; logOut has no session to end.
 */
public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * A login always ends in onError here, while the SDK opens a login screen that can succeed or
     * be cancelled.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> target.onError(new FacebookException("Facebook login is not available on this device")));
        }
    }

    /**
     * logOut does nothing here, while the SDK clears the current token and profile.
     */
    public void logOut() {
    }
}
