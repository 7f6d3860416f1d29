/*
 * Runs an action string. One prefixed with tool: selects a built-in item effect, and anything else
 * goes to ExpressionEvaluator. The item effects read the hero position and current map from
 * GameContext and edit map cells in place, clearing a cell by setting its element to the empty
 * string. Targets are recognised by image type from the image resource manager or, for two items,
 * by exact element name. Neighbour lookups share getAdjacentIndex, which turns grid coordinates
 * into row-major indices.
 */
package com.melvomex.game.scenario;

import android.text.TextUtils;

import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.HeroPositionBean;
import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.bean.ImageInfoBean.ImageType;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.bean.MapElementBean;
import com.melvomex.game.expression.ExpressionEvaluator;
import com.melvomex.game.image.GameContext;

public class ScenarioTools {
    private static final String TOOL_PREFIX = "tool:";

    /**
     * Expressions always yield true; only tools can return false. For example, "tool:hoe" becomes
     * "hoe" and returns the result of useHoe.
     */
    public static boolean runAction(GameContext gameContext, String actionAfter) {
        boolean result = true;
        if(actionAfter.startsWith(TOOL_PREFIX)) {
            actionAfter = actionAfter.substring(TOOL_PREFIX.length());
            result = runTool(gameContext ,actionAfter);
        } else {
            ExpressionEvaluator.execute(gameContext, actionAfter);
        }

        return result;
    }

    private static boolean runTool(GameContext gameContext, String toolName) {
        // Stays false for any tool name that the switch does not list.
        boolean result = false;

        switch (toolName) {
            case "hoe":
                result = useHoe(gameContext);
                break;
            case "explosive":
                result = useExplosive(gameContext);
                break;
            case "swing":
                result = useSwing(gameContext);
                break;
            case "swing_up": {
                // The target floor is relative to the current floor, and tryJumpFloor decides
                // whether the jump happens.
                int targetFloor = gameContext.getGameMain().floor + 1;
                result = jumpFloor(gameContext, targetFloor);
                break;
            }
            case "swing_down": {
                int targetFloor = gameContext.getGameMain().floor - 1;
                result = jumpFloor(gameContext, targetFloor);
                break;
            }
            case "yellow_big_key":
                result = useYellowKey(gameContext);
                break;
            case "kraft":
                result = useKraft(gameContext);
                break;
        }

        return result;
    }

    /**
     * Clears only the cell the hero faces, and only when its image type is wall; an off-map or any
     * other tile gives false.
     */
    private static boolean useHoe(GameContext gameContext) {
        boolean result = false;
        HeroPositionBean heroPosition = gameContext.getHeroPosition();
        MapBean currentMap = gameContext.getCurrentMap();

        int nextIndex = getNextIndex(currentMap, heroPosition);
        if(nextIndex >= 0) {
            MapElementBean boardElement = currentMap.mapData[nextIndex];
            ImageInfoBean nextImageInfo = GameContext.getImageResourceManager().getImageInfo(boardElement.element);
            if (nextImageInfo != null && nextImageInfo.type == ImageType.wall) {
                boardElement.element = "";
                result = true;
            }
        }

        return result;
    }

    private static boolean useExplosive(GameContext gameContext) {
        boolean result = false;
        HeroPositionBean heroPosition = gameContext.getHeroPosition();
        MapBean currentMap = gameContext.getCurrentMap();
        int x = heroPosition.x;
        int y = heroPosition.y;

        // |= evaluates every call, so all four neighbours are blasted even after one succeeds; the
        // result is true if any of them was.
        result |= explodeNeighbor(gameContext, currentMap, Direction.left, x, y);
        result |= explodeNeighbor(gameContext, currentMap, Direction.right, x, y);
        result |= explodeNeighbor(gameContext, currentMap, Direction.up, x, y);
        result |= explodeNeighbor(gameContext, currentMap, Direction.down, x, y);

        return result;
    }

    private static boolean explodeNeighbor(GameContext gameContext, MapBean currentMap, Direction direction, int x, int y) {
        boolean result = false;
        int index = getAdjacentIndex(currentMap, direction, x, y);
        if (index >= 0) {
            MapElementBean element = currentMap.mapData[index];
            ImageInfoBean imageInfo = GameContext.getImageResourceManager().getImageInfo(element.element);
            // && binds tighter than ||, so the boss check applies to enemies only: any wall or
            // door is cleared, and so is a non-boss enemy.
            if (imageInfo != null && (imageInfo.type == ImageType.wall || imageInfo.type == ImageType.door
                    || imageInfo.type == ImageType.enemy && !imageInfo.property.isBoss)) {
                element.element = "";
                // The cell's follow-up action runs only after its element has been cleared, and
                // only for a blast, not for the hoe.
                if(!TextUtils.isEmpty(element.actionAfter)) {
                    ExpressionEvaluator.execute(gameContext, element.actionAfter);
                }
                result = true;
            }
        }
        return result;
    }

    private static boolean useSwing(GameContext gameContext) {
        boolean result = false;
        HeroPositionBean heroPosition = gameContext.getHeroPosition();
        MapBean currentMap = gameContext.getCurrentMap();

        int x = heroPosition.x;
        int y = heroPosition.y;

        // Mirrors the hero through the map's centre: on a map 11 wide, x = 2 gives 8, and y is
        // mapped the same way using the height.
        int targetX = currentMap.mapWidth - 1 - x;
        int targetY = currentMap.mapHeight - 1 - y;
        // On an odd-sized map, a hero at the exact centre maps to itself, and the swing fails.
        if (targetX != x || targetY != y) {
            int index = currentMap.mapWidth * targetY + targetX;
            // Only an empty target cell is accepted, and the new position faces the opposite
            // direction.
            if (TextUtils.isEmpty(currentMap.mapData[index].element)) {
                HeroPositionBean targetPositionBean = new HeroPositionBean();
                targetPositionBean.x = targetX;
                targetPositionBean.y = targetY;

                switch (heroPosition.direction) {
                    case left:
                        targetPositionBean.direction = Direction.right;
                        break;
                    case right:
                        targetPositionBean.direction = Direction.left;
                        break;
                    case up:
                        targetPositionBean.direction = Direction.down;
                        break;
                    case down:
                        targetPositionBean.direction = Direction.up;
                        break;
                }

                // Replaces the whole position bean instead of editing the current one.
                gameContext.setHeroPosition(targetPositionBean);
                result = true;
            }
        }

        return result;
    }

    private static boolean jumpFloor(GameContext gameContext, int targetFloor) {
        return gameContext.tryJumpFloor(targetFloor);
    }

    /**
     * Opens every cell named exactly yellow_door on the current floor at once; returns true if at
     * least one was found.
     */
    private static boolean useYellowKey(GameContext gameContext) {
        boolean result = false;
        MapBean currentMap = gameContext.getCurrentMap();

        for (MapElementBean boardElement : currentMap.mapData) {
            if (TextUtils.equals(boardElement.element, "yellow_door")) {
                boardElement.element = "";
                result = true;
            }
        }

        return result;
    }

    /**
     * Matches the element name wall exactly, unlike the hoe and the explosive, which check the
     * image type.
     */
    private static boolean useKraft(GameContext gameContext) {
        boolean result = false;
        MapBean currentMap = gameContext.getCurrentMap();

        for (MapElementBean boardElement : currentMap.mapData) {
            if (TextUtils.equals(boardElement.element, "wall")) {
                boardElement.element = "";
                result = true;
            }
        }

        return result;
    }

    /**
     * x and y are local copies, so shifting them leaves the caller's values alone. For example,
     * with width 11, (0,3) moved left gives x = -1 and returns -1, while (1,3) moved left gives
     * 11·3 + 0 = 33.
     */
    private static int getAdjacentIndex(MapBean mapBean, Direction direction, int x, int y) {
        int index = -1;
        switch (direction) {
            case left:
                x--;
                break;
            case right:
                x++;
                break;
            case up:
                y--;
                break;
            case down:
                y++;
                break;
        }

        if(x >= 0 && x < mapBean.mapWidth && y >= 0 && y < mapBean.mapHeight) {
            index = mapBean.mapWidth * y + x;
        }

        return index;
    }

    /**
     * Index of the tile the hero faces, or -1 if that tile lies off the map.
     */
    private static int getNextIndex(MapBean mapBean, HeroPositionBean heroPosition) {
        return getAdjacentIndex(mapBean, heroPosition.direction, heroPosition.x, heroPosition.y);
    }

    /**
     * || stops at the first side that holds a stair, checking left, right, up and down in that
     * order.
     */
    public static boolean isNextToStair(GameContext gameContext) {
        HeroPositionBean heroPosition = gameContext.getHeroPosition();
        MapBean currentMap = gameContext.getCurrentMap();
        int x = heroPosition.x;
        int y = heroPosition.y;
        return isStairAt(currentMap, Direction.left, x, y) ||
                isStairAt(currentMap, Direction.right, x, y) ||
                isStairAt(currentMap, Direction.up, x, y) ||
                isStairAt(currentMap, Direction.down, x, y);
    }

    private static boolean isStairAt(MapBean currentMap, Direction direction, int x, int y) {
        boolean result = false;
        int index = getAdjacentIndex(currentMap, direction, x, y);
        if (index >= 0) {
            MapElementBean element = currentMap.mapData[index];
            ImageInfoBean imageInfo = GameContext.getImageResourceManager().getImageInfo(element.element);
            // Any of the three stair types counts.
            if (imageInfo != null && (imageInfo.type == ImageType.stair || imageInfo.type == ImageType.stairDown ||
                    imageInfo.type == ImageType.stairUp)) {
                result = true;
            }
        }
        return result;
    }
}
