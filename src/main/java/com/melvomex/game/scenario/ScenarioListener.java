/*
 * Callbacks a scenario uses to show a dialogue or to report that it has finished.
 */
package com.melvomex.game.scenario;

import com.melvomex.game.bean.DialogueBean;

public interface ScenarioListener {

    void showDialogue(DialogueBean dialogueBean);

    void finish();
}
