/*
 * A confirmation dialog that shows the text passed as "content_string" with OK and cancel buttons;
 * the host receives onConfirm through the NewGameListener that FragmentNavigator hands in through
 * setCallback.
 */
package com.melvomex.game.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvomex.game.fragment.BaseFragment;
import com.melvomex.magictower.R;

/**
 * Asks before a new game replaces the save: shows "content_string"; OK reports onConfirm, and
 * either button closes it.
 */
public class NewGameDialog extends BaseFragment {

    public interface NewGameListener extends FragmentCallback2 {
        void onConfirm();
    }

    private NewGameListener listener;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        // The callback bound to this class must be a NewGameListener, or this cast throws.
        listener = (NewGameListener) callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comm, container, false);
        ((TextView) view.findViewById(R.id.content)).setText(getArguments().getString("content_string"));
        view.findViewById(R.id.cancel).setOnClickListener(closeListener);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before reporting, so onConfirm can go on with this dialog already gone;
                // nothing is reported when no listener was bound.
                closeFragment();
                if (listener != null) listener.onConfirm();
            }
        });
        return view;
    }
}
