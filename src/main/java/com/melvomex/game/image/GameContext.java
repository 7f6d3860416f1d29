/*
 * Holds the one running game: the hero's state in gameMain and the floor map in play. The tower's
 * information and sprite sheet sit in static fields and are loaded on first use. move is the main
 * entry: it turns the hero, looks up the sprite type of the next cell, and dispatches to stepping,
 * a door, a pick-up, a fight, dialogue, a shop, the stairs or the end. Floor changes reload the
 * map and place the hero. Events go out through the GameEventListener, which must be set before
 * moves that reach a shop, the end, a scenario, dialogue or a tool.
 */
package com.melvomex.game.image;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvomex.game.activity.SoundPlayer;
import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.GameInformation;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.bean.HeroPositionBean;
import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.bean.ImageInfoBean.ImageType;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.bean.MapElementBean;
import com.melvomex.game.bean.ResourcePropertyBean;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.expression.ExpressionEvaluator;
import com.melvomex.game.widget.FightResultToast;
import com.melvomex.game.widget.MessageToast;
import com.melvomex.magictower.AppApplication;
import com.melvomex.magictower.R;

/**
 * The running game and its rules. Scripts read and write the fields declared here by name:
 * currentMap, gameMain and gameInformation.
 */
public class GameContext {

    private static GameContext instance;

    /**
     * Parsed once from game_information.json and kept from then on.
     */
    private static GameInformation gameInformation;

    /**
     * Rebuilt by getImageResourceManager whenever it is missing or reports that it has been
     * released.
     */
    private static SpriteSheet imageResourceManager;

    private GameMain gameMain;

    private MapBean currentMap;

    private GameEventListener listener;

    /**
     * Runs load on the first call, which reads the auto save or the start state; later callers
     * share this one instance.
     */
    public static GameContext getInstance() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    /**
     * Starts the game anew from the auto save, or from the tower's start state when there is none.
     */
    public static void load() {
        Gson gson = new Gson();
        // The auto save may be absent, and restore is given the record just as it was read, null
        // included.
        MapPool.Record record = MapPool.readRecord(MapPool.AUTO);
        MapPool.restore(record);

        GameContext context = new GameContext();
        if (record != null) {
            context.gameMain = record.gameMain;
        } else {
            // With no auto save, the hero's state comes from the tower's game_main.json asset.
            context.gameMain = GameMain.fromJson(gson, AssetPaths.readAsset(AssetPaths.getAssetPath("game_main.json")));
        }
        // Reads the floor map from its asset and then passes it to MapPool.recycle, the same two
        // steps that changeFloor takes.
        context.currentMap = AssetPaths.loadMap(AssetPaths.getMapPath(context.gameMain.floor));
        MapPool.recycle(context.currentMap);
        // The starting floor is marked opened so that tryJumpFloor can fly back to it.
        context.gameMain.mapOpen.add(context.gameMain.floor);
        // The instance is published only after it is fully built.
        instance = context;
    }

    public static GameInformation getGameInformation() {
        if (gameInformation == null) {
            gameInformation = new Gson().fromJson(AssetPaths.readAsset(AssetPaths.getAssetPath("game_information.json")),
                    GameInformation.class);
        }
        return gameInformation;
    }

    public static SpriteSheet getImageResourceManager() {
        // A released sheet is replaced by a new one built from the tower's res value.
        if (imageResourceManager == null || imageResourceManager.isReleased()) {
            imageResourceManager = new SpriteSheet(getGameInformation().res);
        }
        return imageResourceManager;
    }

    public void setGameEventListener(GameEventListener listener) {
        this.listener = listener;
    }

    public GameMain getGameMain() {
        return gameMain;
    }

    public MapBean getCurrentMap() {
        return currentMap;
    }

    public HeroPositionBean getHeroPosition() {
        return gameMain.position;
    }

    public void setHeroPosition(HeroPositionBean position) {
        gameMain.position.set(position);
    }

    public void autoSave() {
        // Writes under MapPool.AUTO, the name that load reads back.
        MapPool.save(MapPool.AUTO, gameMain);
    }

    /**
     * Flies to an opened floor; the hero lands beside the stair that the floor is entered by.
     * False when the floor has not been opened.
     */
    public boolean tryJumpFloor(int floor) {
        if (!gameMain.mapOpen.contains(floor)) {
            return false;
        }
        // Going up lands beside the new floor's down stair and going down lands beside its up
        // stair, as if the stairs had been taken. For example, a jump from floor 3 to floor 5
        // looks for stairDown on floor 5. A jump to the current floor counts as going down.
        changeFloor(floor, floor > gameMain.floor ? ImageType.stairDown : ImageType.stairUp, null);
        return true;
    }

    public void jumpFloorWidthPositionChange(int floor, HeroPositionBean position) {
        // The given position is used as it is, and no stair is looked up.
        changeFloor(floor, null, position);
    }

    /**
     * The hero lands at position, or else beside the floor's stair of that type.
     */
    private void changeFloor(int floor, ImageType arriveBy, HeroPositionBean position) {
        // Replaces the current map with the floor's map. The listener hears of the change only
        // after the floor number, the opened floors and the hero's position are all updated.
        currentMap = AssetPaths.loadMap(AssetPaths.getMapPath(floor));
        MapPool.recycle(currentMap);
        gameMain.floor = floor;
        // Every floor reached is marked opened, which is what tryJumpFloor checks.
        gameMain.mapOpen.add(floor);
        if (position != null) {
            setHeroPosition(position);
        } else {
            placeBesideStair(arriveBy);
        }
        if (listener != null) {
            listener.onFloorChange(floor);
        }
    }

    private void placeBesideStair(ImageType stairType) {
        // Scans the cells in row-major order and takes the first stair of the given type. Around
        // that stair, directions are tried in Direction.values() order, and the first cell inside
        // the map with no element wins. If there is no such stair or no free neighbour, the hero's
        // position is left unchanged.
        for (int i = 0; i < currentMap.mapData.length; i++) {
            ImageInfoBean info = imageInfo(currentMap.mapData[i]);
            if (info != null && info.type == stairType) {
                for (Direction direction : Direction.values()) {
                    // Turns a cell index into coordinates: on a map 11 wide, index 25 is column 3,
                    // row 2, and a step right gives x 4.
                    int x = i % currentMap.mapWidth + dx(direction);
                    int y = i / currentMap.mapWidth + dy(direction);
                    if (inMap(x, y) && TextUtils.isEmpty(cell(x, y).element)) {
                        gameMain.position.x = x;
                        gameMain.position.y = y;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Left is -1 in x, and up is -1 in y because rows grow downward.
     */
    private static int dx(Direction direction) {
        return direction == Direction.left ? -1 : direction == Direction.right ? 1 : 0;
    }

    private static int dy(Direction direction) {
        return direction == Direction.up ? -1 : direction == Direction.down ? 1 : 0;
    }

    private boolean inMap(int x, int y) {
        return x >= 0 && x < currentMap.mapWidth && y >= 0 && y < currentMap.mapHeight;
    }

    private MapElementBean cell(int x, int y) {
        // Row-major lookup: cell (3, 2) on a map 11 wide is index 3 + 2*11 = 25.
        return currentMap.mapData[x + y * currentMap.mapWidth];
    }

    private static ImageInfoBean imageInfo(MapElementBean cell) {
        // An empty element is a bare floor cell and gives null, which move treats as walkable.
        return TextUtils.isEmpty(cell.element) ? null : getImageResourceManager().getImageInfo(cell.element);
    }

    /**
     * Turns the hero that way and acts on the next cell by its kind. Returns the monster of a won
     * fight, else null.
     */
    public ResourcePropertyBean move(Direction direction) {
        HeroPositionBean position = gameMain.position;
        // The hero turns even when the move is blocked or would leave the map.
        position.direction = direction;
        int x = position.x + dx(direction);
        int y = position.y + dy(direction);
        if (!inMap(x, y)) {
            return null;
        }
        MapElementBean cell = cell(x, y);
        ImageInfoBean info = imageInfo(cell);
        ResourcePropertyBean monster = null;
        if (info == null) {
            stepOn(cell, x, y);
        } else {
            switch (info.type) {
                // Opening a door does not move the hero; the door's cell is emptied, so the next
                // move walks through.
                case door:
                    openDoor(cell);
                    break;
                case item:
                case tool:
                    // The cell is emptied before stepOn, so the hero moves onto an empty cell, and
                    // any cell action or dialogue runs after the pick-up.
                    pickUp(cell, info);
                    stepOn(cell, x, y);
                    break;
                case enemy:
                    // A won fight empties the cell, but the hero stays where he is; only the
                    // monster's property is returned.
                    if (fight(cell, info.property)) {
                        monster = info.property;
                    }
                    break;
                case npc:
                    showDialog(cell, info.property);
                    break;
                case shop:
                    listener.onShop(MapPool.getShopBean(cell.element));
                    break;
                case stairUp:
                    // Climbing arrives beside the next floor's down stair, and descending arrives
                    // beside the lower floor's up stair.
                    changeFloor(gameMain.floor + 1, ImageType.stairDown, null);
                    break;
                case stairDown:
                    changeFloor(gameMain.floor - 1, ImageType.stairUp, null);
                    break;
                case end:
                    listener.onEnd();
                    break;
                default:
                    // Walls and the floor's other fixtures block.
                    break;
            }
        }
        return monster;
    }

    private void stepOn(MapElementBean cell, int x, int y) {
        // The hero moves before the cell's action runs, so a script that reads the position sees
        // the new cell.
        gameMain.position.x = x;
        gameMain.position.y = y;
        if (!TextUtils.isEmpty(cell.action)) {
            ExpressionEvaluator.execute(this, cell.action);
        }
        // With no npc, only the cell's own dialog list can be shown.
        showDialog(cell, null);
        if (!TextUtils.isEmpty(cell.scenario)) {
            listener.onEvent(cell.scenario);
        }
    }

    private void showDialog(MapElementBean cell, ResourcePropertyBean npc) {
        if (cell.dialog != null) {
            // A cell's own dialog list takes priority over an npc's single dialogue line, and each
            // entry goes to the listener in order.
            for (DialogueBean bean : cell.dialog) {
                listener.onDialogue(bean);
            }
        } else if (npc != null && !TextUtils.isEmpty(npc.dialogue)) {
            // The speaker is named by the cell's element.
            listener.onDialogue(new DialogueBean(cell.element, npc.dialogue));
        }
    }

    /**
     * A door named KEY_door takes one KEY from gameMain.keys; a door of no key (iron) opens by
     * script only.
     */
    private void openDoor(MapElementBean cell) {
        // Strips the _door suffix, so an element named blue_door gives the key blue. The element
        // must be at least as long as the suffix, or substring throws.
        String key = cell.element.substring(0, cell.element.length() - "_door".length());
        for (GameInformation.KeyProperty keyProperty : getGameInformation().keys) {
            if (keyProperty.name.equals(key)) {
                Integer count = gameMain.keys.get(key);
                // A missing count counts as no key. With a key, the count drops by one and the
                // cell empties.
                if (count != null && count > 0) {
                    gameMain.keys.put(key, count - 1);
                    cell.element = "";
                    SoundPlayer.playEffect(SoundPlayer.SoundEffect.openDoor);
                } else {
                    MessageToast.show(R.string.no_key);
                }
            }
        }
    }

    private void pickUp(MapElementBean cell, ImageInfoBean info) {
        // The cell is emptied before the item's action runs.
        cell.element = "";
        ResourcePropertyBean property = info.property;
        if (property != null && !TextUtils.isEmpty(property.action)) {
            ExpressionEvaluator.execute(this, property.action);
        }
        if (property != null && !TextUtils.isEmpty(property.message)) {
            MessageToast.show(property.message);
        }
        SoundPlayer.playEffect(SoundPlayer.SoundEffect.getGood);
        // Only tools go to the listener to be shown; other items end with the toast and the sound.
        if (info.type == ImageType.tool) {
            listener.onImageShow(info);
        }
    }

    /**
     * The hero loses lifeDrain's value first, then the monster's hit for each of its strikes: one
     * fewer than the hero's blows, or as many when it strikes first. A fight the hero cannot
     * survive, or whose hit does no harm, is refused.
     */
    private boolean fight(MapElementBean cell, ResourcePropertyBean monster) {
        // The hero's damage comes from getAdditionDamage with the monster's damageAddition, less
        // the monster's defense. The monster's hit is clamped at zero, so a strong defense takes
        // no loss from strikes.
        int heroHit = gameMain.getAdditionDamage(this, monster.damageAddition) - monster.defense;
        int monsterHit = Math.max(0, monster.damage - gameMain.defense);
        int drain = 0;
        if (!TextUtils.isEmpty(monster.lifeDrain)) {
            // lifeDrain is a script expression evaluated against this context, and its result must
            // be a Number.
            drain = ((Number) ExpressionEvaluator.evaluate(this, monster.lifeDrain)).intValue();
        }
        if (heroHit <= 0) {
            MessageToast.show(R.string.fight_fail);
            return false;
        }
        // Ceiling division gives the blows that bring the monster's hp to zero. With hp 100 and
        // heroHit 30, blows = (100+29)/30 = 4. A monster without isFirst then strikes 3 times, so
        // with monsterHit 15 and no drain the loss is 45.
        int blows = (monster.hp + heroHit - 1) / heroHit;
        int strikes = monster.isFirst ? blows : blows - 1;
        int loss = drain + strikes * monsterHit;
        // A loss equal to the hero's hp is refused too, so a won fight always leaves at least 1
        // hp.
        if (loss >= gameMain.hp) {
            MessageToast.show(R.string.fight_fail);
            return false;
        }
        if (drain > 0) {
            MessageToast.show(AppApplication.appContext.getString(R.string.lift_drain_tip, drain));
        }
        // Results are applied only after both checks have passed, so a refused fight changes
        // nothing.
        gameMain.hp -= loss;
        cell.element = "";
        int money = monster.getMoney(this);
        gameMain.money += money;
        gameMain.exp += monster.exp;
        FightResultToast.showFightResult(money, monster.exp);
        SoundPlayer.playEffect(SoundPlayer.SoundEffect.fight);
        // actionAfter runs last, after hp, money and exp have been updated.
        if (!TextUtils.isEmpty(cell.actionAfter)) {
            ExpressionEvaluator.execute(this, cell.actionAfter);
        }
        return true;
    }
}
