/*
 * Describes one map resource with combat stats, rewards, optional expression strings and text for
 * actions, messages and dialogue, and supports cloning and ordering by strength.
 */
package com.melvomex.game.bean;

import android.text.TextUtils;

import com.melvomex.game.image.GameContext;

import java.io.Serializable;

public class ResourcePropertyBean extends BeanParent implements Serializable, Cloneable, Comparable<ResourcePropertyBean> {
    public String name;
    public String res;
    public String thumbnail;//选一个作为该资源的显示名

    public int hp;
    public int damage;
    public int defense;
    public int money;
    public int exp;
    public String lifeDrain;
    public boolean isBoss;

    public boolean isFirst;

    public String damageAddition;

    public String action;
    public String message;
    public String dialogue;

    public String getResourceName() {
        // Falls back to res when thumbnail is null or empty.
        return !TextUtils.isEmpty(thumbnail) ? thumbnail : res;
    }

    public int getMoney(GameContext context) {
        // The reward doubles while the hero holds the "gold" tool: money 15 yields 30.
        return context.getGameMain().haveLuckyGold() ? money * 2 : money;
    }

    @Override
    public int compareTo(ResourcePropertyBean rpb) {
        // Orders by damage plus defense: 10+5 against 8+9 returns -2, so the first sorts earlier.
        return this.damage + this.defense - rpb.damage - rpb.defense;
    }

    @Override
    public ResourcePropertyBean clone() {
        ResourcePropertyBean copy = null;
        try {
            // super.clone copies every field shallowly; the catch path copies the same fields by
            // hand.
            copy = (ResourcePropertyBean) super.clone();
        } catch (CloneNotSupportedException ex) {
            copy = new ResourcePropertyBean();
            copy.name = name;
            copy.res = res;
            copy.thumbnail = thumbnail;

            copy.hp = hp;
            copy.damage = damage;
            copy.defense = defense;
            copy.exp = exp;

            copy.money = money;

            copy.isBoss = isBoss;
            copy.isFirst = isFirst;

            copy.lifeDrain = lifeDrain;
            copy.damageAddition = damageAddition;

            copy.action = action;
            copy.message = message;
            copy.dialogue = dialogue;
        }
        return copy;
    }
}
