package com.melvomex.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvomex.game.image.GameContext;
import com.melvomex.magictower.R;

/**
 * Shows a text ("content") under a sprite ("image", when given): a tool just found, or the
 * tower's introduce and finish texts. A tap closes it.
 */
public class TipFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tool_tip, container, false);
        String image = getArguments().getString("image");
        ImageView imageView = (ImageView) view.findViewById(R.id.tool_image);
        if (image != null) {
            imageView.setImageBitmap(GameContext.getImageResourceManager().getBitmap(image));
        } else {
            imageView.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tool_name)).setText(getArguments().getString("content"));
        view.setOnClickListener(closeListener);
        return view;
    }
}
