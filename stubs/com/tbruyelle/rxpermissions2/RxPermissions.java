package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Small working replacement of RxPermissions (the library is not served), with only what this app
 * calls: isGranted, and request, which asks Android for the permissions through a headless fragment
 * and emits true once all of them are granted, false otherwise.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Fragment fragment;

    public RxPermissions(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isGranted(permission);
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        RequestFragment requestFragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
        if (requestFragment == null) {
            requestFragment = new RequestFragment();
            fragmentManager.beginTransaction().add(requestFragment, TAG).commitNow();
        }
        requestFragment.requestPermissions(permissions, REQUEST_CODE);
        // The returned stream never completes and is shared by every request made through this
        // fragment, so earlier subscribers also get later answers; the library's stream emits once
        // and completes.
        return requestFragment.results;
    }

    /** Holds the pending request; Android delivers the answer to it. */
    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> results = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            results.onNext(granted);
        }
    }
}
