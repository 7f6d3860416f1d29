package com.melvomex.game.bean;

/**
 * The four ways the hero can face. The sprite sheet holds a hero image under each name.
 */
public enum Direction {
    up, down, left, right
}
