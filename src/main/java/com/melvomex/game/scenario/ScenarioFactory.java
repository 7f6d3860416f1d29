/*
 * Maps scenario ids to MapLayer subclasses and builds one on request by calling the class's public
 * constructor that takes a Context. Any reflective failure while creating it is rethrown as a
 * RuntimeException that carries the id and the class name.
 */
package com.melvomex.game.scenario;

import android.content.Context;

import com.melvomex.game.widget.MapLayer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class ScenarioFactory {

    /**
     * Filled once by the static block below; create only reads it.
     */
    private static Map<String, Class<? extends MapLayer>> scenarioClasses = new HashMap<>();

    static {
        scenarioClasses.put("mt50_03", ScenarioMT50_03.class);
        scenarioClasses.put("mt50_10", ScenarioMT50_10.class);
        scenarioClasses.put("mt50_20", ScenarioMT50_20.class);
        scenarioClasses.put("mt50_42", ScenarioMT50_42.class);
    }

    public static MapLayer create(Context context, String id) {
        Class<? extends MapLayer> scenarioClass = scenarioClasses.get(id);
        try {
            Constructor<? extends MapLayer> constructor = scenarioClass.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (Exception e) {
            throw new RuntimeException("can not init " + id + ",class=" + scenarioClass.getName(), e);
        }
    }

}
