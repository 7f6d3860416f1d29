/*
 * Holds game-wide setup data: real and shown map ranges, hero and enemy property descriptors, key
 * descriptions, named tools plus two dedicated tool slots, and text fields. ToolProperty is the
 * only type here with behaviour: its clone gives the copy its own content list.
 */
package com.melvomex.game.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GameInformation extends BeanParent {
    public int realMapMin, realMapMax;
    public int showMapMin, showMapMax;
    public HeroProperty[] heroProperty;
    public String[] enemyProperty;
    public KeyProperty[] keys;

    public ToolProperty flyTool, propertySeeker;
    public TreeMap<String, ToolProperty> tools;
    public String res;
    public String avatar;
    public String introduce;
    public String finish;

    public enum UseState {
        active, passive;
    }

    public static class ToolProperty implements Serializable, Cloneable {
        public String name;
        public String image;
        public String value;
        public UseState state;
        public int timeLimit;
        public String action;
        public String tips;
        public List<String> contentList;

        @Override
        public Object clone() {
            ToolProperty copy;
            try {
                copy = (ToolProperty) super.clone();
            } catch (CloneNotSupportedException ex) {
                // The fallback copies each scalar field by hand; contentList is handled below for
                // both paths.
                copy = new ToolProperty();
                copy.name = name;
                copy.image = image;
                copy.value = value;
                copy.state = state;
                copy.timeLimit = timeLimit;
                copy.action = action;
                copy.tips = tips;
            }

            // A fresh ArrayList replaces the reference copied by super.clone, so adding or
            // removing entries on the copy leaves the original's list untouched, while the strings
            // are shared; a null list stays null.
            if (contentList != null) {
                copy.contentList = new ArrayList<>();
                copy.contentList.addAll(contentList);
            }
            return copy;
        }
    }

    public static class KeyProperty {
        public String name;
        public String value;
        public String image;
    }

    public static class HeroProperty {
        public String name;
        public String value;
    }
}
