/*
 * Grid position and facing direction of the hero; copy returns an independent instance and set
 * overwrites this one in place from another.
 */
package com.melvomex.game.bean;

import java.io.Serializable;

public class HeroPositionBean extends BeanParent implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public int x, y;
    public Direction direction;

    public HeroPositionBean copy() {
        HeroPositionBean hpb = new HeroPositionBean();
        hpb.x = x;
        hpb.y = y;
        hpb.direction = direction;
        return hpb;
    }

    public void set(HeroPositionBean hpb) {
        x = hpb.x;
        y = hpb.y;
        direction = hpb.direction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeroPositionBean that = (HeroPositionBean) o;

        // Equality and hash use only x and y, so the same cell facing different directions
        // compares equal.
        if (x != that.x) return false;
        return y == that.y;

    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        return result;
    }

    @Override
    public String toString() {
        return "[" + x + "," + y + "," + direction + "]";
    }
}
