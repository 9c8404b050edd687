/** Stand-in for the Rx permission helper: request(permission) emits whether it is granted,
 *  asking the framework through a headless fragment (tag "RxPermissions") when it is not yet. */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private final Activity act;
    public RxPermissions(Activity a) { act = a; }

    public Observable<Boolean> request(String p) {
        if (ContextCompat.checkSelfPermission(act, p) == PackageManager.PERMISSION_GRANTED) return Observable.just(true);
        RxPermissionsFragment f = new RxPermissionsFragment();
        FragmentManager fm = act.getFragmentManager();
        fm.beginTransaction().add(f, "RxPermissions").commit();
        fm.executePendingTransactions();
        // Asks straight away, on this call; the library asks only when the returned Observable is
        // subscribed.
        f.requestPermissions(new String[]{p}, 1);
        return f.granted;
    }

    /** Receives the answer, emits it and removes itself. */
    public static class RxPermissionsFragment extends Fragment {
        final AsyncSubject<Boolean> granted = AsyncSubject.create();

        @Override public void onRequestPermissionsResult(int code, String[] ps, int[] r) {
            granted.onNext(r.length > 0 && r[0] == PackageManager.PERMISSION_GRANTED);
            granted.onComplete();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
