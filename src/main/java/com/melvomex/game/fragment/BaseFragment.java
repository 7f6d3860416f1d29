package com.melvomex.game.fragment;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the app's fragments. Shown in a container it acts as a page on the back stack; shown
 * alone it is a dialog. Its callback comes from FragmentNavigator.
 */
public class BaseFragment extends DialogFragment {

    /**
     * The activity that closes a fragment shown in its container.
     */
    public interface FragmentCallback {
        void closeFragment();
    }

    /**
     * What a fragment reports to its host; each fragment names its own kind.
     */
    public interface FragmentCallback2 {
    }

    protected View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeFragment();
        }
    };

    public void setCallback(FragmentCallback2 callback) {
    }

    public void closeFragment() {
        if (getShowsDialog()) {
            dismiss();
        } else {
            ((FragmentCallback) getActivity()).closeFragment();
        }
    }
}
