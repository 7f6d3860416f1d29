/*
 * Pages through a DialogueBean whose array alternates a speaker's sprite name and a text. Each
 * call to showPage draws the pair for the current page. A tap anywhere moves on one page, and
 * end_dialogue jumps past the last pair. When the page runs past the array, the fragment closes
 * and reports the bean to its DialogueListener, which runs the bean's action and opens the next
 * queued dialogue.
 */
package com.melvomex.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.image.SpriteSheet;
import com.melvomex.game.widget.HeadView;
import com.melvomex.magictower.R;

/**
 * Shows a DialogueBean ("dialogue") a page at a time: the speaker's sprite and the text. A tap
 * turns the page; after the last, or on end_dialogue, it closes and reports the bean.
 */
public class DialogueFragment extends BaseFragment {

    public interface DialogueListener extends FragmentCallback2 {
        void onDialogueEnd(DialogueBean bean);
    }

    private DialogueListener listener;
    private DialogueBean bean;
    private int page;
    private HeadView headView;
    private TextView textView;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        listener = (DialogueListener) callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialogue, container, false);
        bean = (DialogueBean) getArguments().getSerializable("dialogue");
        headView = (HeadView) view.findViewById(R.id.head_view);
        headView.setImageManager(GameContext.getImageResourceManager());
        textView = (TextView) view.findViewById(R.id.animate_text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                showPage();
            }
        });
        view.findViewById(R.id.end_dialogue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length / 2 is the first page without a full pair: for 4 entries it is 2, and 2 *
                // 2 + 1 = 5 is at least 4, so showPage ends the dialogue.
                page = bean.dialogue.length / 2;
                showPage();
            }
        });
        showPage();
        return view;
    }

    private void showPage() {
        // Page p uses entries 2p and 2p + 1, so a 4-entry array shows pages 0 and 1 and ends at
        // page 2. An empty array ends at once, and a final entry without a text is not shown.
        if (page * 2 + 1 >= bean.dialogue.length) {
            closeFragment();
            // Closes before reporting, so the listener can open the next dialogue right away.
            if (listener != null) listener.onDialogueEnd(bean);
            return;
        }
        SpriteSheet sheet = GameContext.getImageResourceManager();
        headView.setImageInfo(sheet.getImageInfo(bean.dialogue[page * 2]));
        textView.setText(bean.dialogue[page * 2 + 1]);
    }
}
