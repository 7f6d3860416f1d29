/*
 * Holds the hero's changing game state: floor, stats, money, experience, key counts, owned tools,
 * opened maps and position. fromJson is the loading path; it replaces missing tools, keys and
 * mapOpen with empty containers so later calls such as haveLuckyGold can use them directly.
 * getAdditionDamage lets an expression evaluated against a GameContext override the base damage.
 * equals and hashCode agree on the same fields: the stats, the two flags and keys, while tools,
 * gameArgs, mapOpen, position and the introduce and finish flags take no part.
 */
package com.melvomex.game.bean;

import android.text.TextUtils;

import com.melvomex.game.expression.ExpressionEvaluator;
import com.melvomex.game.image.GameContext;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameMain extends BeanParent implements Serializable {
    private static final long serialVersionUID = 1L;
    public int floor;
    public int level;
    public int hp;
    public int damage;
    public int defense;
    public int money;
    public int exp;
    public boolean help;
    public boolean fly;

    public Map<String, Integer> keys;
    public Map<String, Integer> gameArgs;
    public Map<String, GameInformation.ToolProperty> tools;
    public Set<Integer> mapOpen;

    public HeroPositionBean position;
    public boolean isIntroduce;
    public boolean isFinish;

    /**
     * An expression whose result is a Number replaces damage, truncated by intValue: a result of
     * 12.7 gives 12. A null or empty expression, or a non-numeric result, keeps the plain damage
     * value.
     */
    public int getAdditionDamage(GameContext context, String damageAddition) {
        int selfDamage = damage;
        if (!TextUtils.isEmpty(damageAddition)) {
            Object value = ExpressionEvaluator.evaluate(context, damageAddition);
            if (value instanceof Number) {
                selfDamage = ((Number) value).intValue();
            }
        }
        return selfDamage;
    }

    public boolean haveLuckyGold() {
        // Ownership is decided only by the key "gold" in tools; tools must be non-null, which
        // fromJson ensures.
        return tools.containsKey("gold");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameMain gameMain = (GameMain) o;

        if (floor != gameMain.floor) return false;
        if (level != gameMain.level) return false;
        if (hp != gameMain.hp) return false;
        if (damage != gameMain.damage) return false;
        if (defense != gameMain.defense) return false;
        if (money != gameMain.money) return false;
        if (exp != gameMain.exp) return false;
        if (help != gameMain.help) return false;
        if (fly != gameMain.fly) return false;
        // keys must be non-null here; Map.equals compares entries, not the map implementation.
        return keys.equals(gameMain.keys);
    }

    @Override
    public int hashCode() {
        int result = floor;
        result = 31 * result + level;
        result = 31 * result + hp;
        result = 31 * result + damage;
        result = 31 * result + defense;
        result = 31 * result + money;
        result = 31 * result + exp;
        result = 31 * result + (help ? 1 : 0);
        result = 31 * result + (fly ? 1 : 0);
        result = 31 * result + keys.hashCode();
        return result;
    }

    public static GameMain fromJson(Gson gson, String json){
        // Gson leaves fields absent from the JSON as null, hence the three fill-ins below.
        GameMain gameMain = gson.fromJson(json, GameMain.class);
        if (gameMain.tools == null){
            gameMain.tools = new HashMap<String, GameInformation.ToolProperty>();
        }
        if (gameMain.keys == null){
            gameMain.keys = new HashMap<String, Integer>();
        }
        if (gameMain.mapOpen == null){
            gameMain.mapOpen = new HashSet<Integer>();
        }
        return gameMain;
    }
}
