/*
 * Builds the fly tool's screen from two sources: the floor bounds come from the tower's
 * information and the hero's floor comes from the running game. The selector's pick goes straight
 * to the host's listener. The scroll to the current floor is posted so that it runs only after
 * layout.
 */
package com.melvomex.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvomex.game.bean.GameInformation;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.MapFloorSelectView;
import com.melvomex.magictower.R;

/**
 * The fly tool's floor selector over showMapMin..showMapMax, scrolled to the current floor.
 */
public class FlyFragment extends BaseFragment {

    /**
     * Joins the host callback with the selector's pick listener, so the one object given to
     * setCallback serves both roles.
     */
    public interface FlyListener extends FragmentCallback2, MapFloorSelectView.OnMapSelectListener {
    }

    private FlyListener listener;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        // The cast throws ClassCastException when the host does not implement FlyListener.
        // setCallback must run before onCreateView, or the selector is given a null listener.
        listener = (FlyListener) callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_fly, container, false);
        GameInformation information = GameContext.getGameInformation();
        final MapFloorSelectView selector = (MapFloorSelectView) view.findViewById(R.id.map_floor_selector);
        selector.setFloorRange(information.showMapMin, information.showMapMax);
        selector.setCurrentFloor(GameContext.getInstance().getGameMain().floor);
        selector.setOnMapSelectListener(listener);
        // Posted because the selector's floor positions and the scroll view's size are known only
        // after the first layout pass; scrolling inside onCreateView would run before anything is
        // measured.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.fly_scroll).scrollTo(0, selector.getCurrentFloorY());
            }
        });
        view.findViewById(R.id.back).setOnClickListener(closeListener);
        return view;
    }
}
