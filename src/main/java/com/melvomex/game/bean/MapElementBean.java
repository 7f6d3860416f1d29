package com.melvomex.game.bean;

/**
 * One cell of a floor. element names the sprite standing there (empty for none). action runs when
 * the hero steps on the cell, actionAfter when its monster is beaten or blown up, scenario names
 * the scene that the cell starts, and dialog is shown when the hero reaches it.
 */
public class MapElementBean extends BeanParent {
    private static final long serialVersionUID = 1L;
    public String element;
    public String action;
    public String actionAfter;
    public String scenario;
    public DialogueBean[] dialog;
}
