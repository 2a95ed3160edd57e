// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which no registry here serves:
// request(String...) emits true when every permission is granted, asking the user through
// Android's runtime permission call (a headless fragment gets the result) when one is not.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // With no permissions at all this returns true, whereas the library throws an
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT < 23 || allGranted(permissions)) {
            return Observable.just(true);
        }
        FragmentManager fm = mActivity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        fragment.subjects.put(++fragment.lastCode, subject); // each request is answered on its own code
        // The request goes out here, when request() is called, and includes permissions that are
        // already granted. The library asks only for ungranted ones, and only once its Observable
        // is subscribed, so a late subscriber to this subject can miss the result.
        fragment.requestPermissions(permissions, fragment.lastCode);
        return subject;
    }

    private boolean allGranted(String... permissions) {
        for (String p : permissions) {
            if (mActivity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class PermissionsFragment extends Fragment {
        final Map<Integer, PublishSubject<Boolean>> subjects = new HashMap<>();
        int lastCode = 41;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = true;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> subject = subjects.remove(requestCode);
            if (subject != null) {
                subject.onNext(granted);
                subject.onComplete();
            }
        }
    }
}
