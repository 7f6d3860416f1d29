package com.melvomex.game.bean;

import java.io.Serializable;

/**
 * Base of the beans that Gson reads from the tower's JSON files and that records save.
 */
public class BeanParent implements Serializable {
    private static final long serialVersionUID = 1L;
}
