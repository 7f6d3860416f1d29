package com.melvomex.game.bean;

/**
 * One named sprite of the sheet: id lists its pieces (frames), type tells the engine what the cell
 * does, and property holds a monster's or an item's values.
 */
public class ImageInfoBean extends BeanParent {
    private static final long serialVersionUID = 1L;

    public enum ImageType {
        floor, wall, door, item, tool, enemy, npc, shop, stair, stairUp, stairDown, hero, end
    }

    public String name;
    public ImageType type;
    public int[] id;
    public ResourcePropertyBean property;

    public int getId() {
        return id[0];
    }

    public int getId(int index) {
        return id[index];
    }

    public int getIdLength() {
        return id.length;
    }
}
