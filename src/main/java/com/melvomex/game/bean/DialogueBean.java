package com.melvomex.game.bean;

/**
 * A dialogue of speaker and text pairs, e.g. ("thief", "Wake up", "hero", "What?"). The speaker is
 * a sprite name. action, when set, is a script run once the dialogue ends.
 */
public class DialogueBean extends BeanParent {
    private static final long serialVersionUID = 1L;
    public String[] dialogue;
    public String action;

    public DialogueBean(String... dialogue) {
        this.dialogue = dialogue;
    }
}
