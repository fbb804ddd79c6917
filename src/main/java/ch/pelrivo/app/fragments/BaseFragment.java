/*
 * Gives the app's fragments an attached flag, typed access to their host activity, and a back-key
 * hook that RootActivity calls first.
 */
package ch.pelrivo.app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ch.pelrivo.app.activities.BaseActivity;
import ch.pelrivo.app.activities.RootActivity;
import ch.pelrivo.app.interfaces.Commons;

public abstract class BaseFragment extends Fragment implements Commons {
    /**
     * True between onAttach and onDetach.
     */
    protected boolean mIsAttached;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        mIsAttached = false;
        super.onDetach();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public RootActivity getRootActivity() {
        // Casts the host, so a fragment hosted outside RootActivity throws ClassCastException. It
        // returns null while detached.
        return (RootActivity) getActivity();
    }

    /**
     * Offered the back key first; true when it was used.
     */
    public boolean onBackPressed() {
        // By default the activity handles the key.
        return false;
    }
}
