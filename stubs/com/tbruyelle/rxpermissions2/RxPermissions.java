// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), written for this app: runtime permissions as an Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Emits whether all permissions are granted, asking the user (through the fragment) for those that are not. */
    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(fragment.getContext(), permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                return Observable.just(true);
            }
            // A new headless fragment is added for every request here; the library adds one
            // fragment once and reuses it.
            RequestFragment request = new RequestFragment();
            fragment.getChildFragmentManager().beginTransaction().add(request, null).commitNowAllowingStateLoss();
            request.requestPermissions(permissions, 1);
            return request.result;
        }).subscribeOn(AndroidSchedulers.mainThread()); // the fragment is asked on the main thread
    }

    /** Headless fragment that asks once and removes itself when answered. */
    public static class RequestFragment extends Fragment {
        final AsyncSubject<Boolean> result = AsyncSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            result.onNext(granted);
            result.onComplete();
        }
    }
}
