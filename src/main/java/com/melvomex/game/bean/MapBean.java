package com.melvomex.game.bean;

/**
 * One floor: mapData holds mapWidth * mapHeight cells row by row, so cell (x, y) is
 * mapData[x + y * mapWidth]. floorImage is the sprite drawn under every cell.
 */
public class MapBean extends BeanParent {
    private static final long serialVersionUID = 1L;
    public int mapFloor;
    public int mapWidth;
    public int mapHeight;
    public String floorImage;
    public MapElementBean[] mapData;
}
