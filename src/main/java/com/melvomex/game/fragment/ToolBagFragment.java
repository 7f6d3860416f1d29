/*
 * Shows the tool bag as an overlay. Tapping the root view closes the fragment, and tapping a tool
 * forwards that tool to the host's ToolBagListener. The set of tools comes from GameInformation
 * once, when the view is built. Their current state is read again from the game's main data on
 * every resume, so changes made while the fragment was hidden show up.
 */
package com.melvomex.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvomex.game.bean.GameInformation;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.ToolBag;
import com.melvomex.magictower.R;

public class ToolBagFragment extends BaseFragment implements ToolBag.OnToolItemClickListener {

    private ToolBagListener listener;

    private ToolBag toolBag;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        listener = (ToolBagListener) callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_bag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        toolBag = (ToolBag) view.findViewById(R.id.tool_bag);
        toolBag.setToolCount(GameContext.getGameInformation().tools);
        toolBag.setOnToolItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so toolBag is already bound when the state map is applied.
        toolBag.setToolStateMap(GameContext.getInstance().getGameMain().tools);
    }

    @Override
    public void onToolItemClick(GameInformation.ToolProperty tool) {
        if (listener != null) listener.onToolItemClick(tool);
    }

    public interface ToolBagListener extends FragmentCallback2 {
        void onToolItemClick(GameInformation.ToolProperty tool);
    }

}
