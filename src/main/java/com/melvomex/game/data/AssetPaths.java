package com.melvomex.game.data;

import com.google.gson.Gson;
import com.melvomex.game.bean.MapBean;
import com.melvomex.magictower.AppApplication;
import com.melvomex.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the shipped tower's files lie under the assets, and the reading of its floors.
 */
public class AssetPaths {

    private static final String TOWER = "mt50/";

    public static String getAssetPath(String name) {
        return TOWER + name;
    }

    public static String getBgMusicFile() {
        return getAssetPath("bg_music.wav");
    }

    public static String getMapPath(int floor) {
        return getAssetPath("map/" + floor + ".json");
    }

    public static String readAsset(String assetPath) {
        InputStream inputStream = null;
        try {
            inputStream = AppApplication.appContext.getAssets().open(assetPath);
            return StreamUtils.readString(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(assetPath, e);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    /**
     * The floor as the running game holds it, or else a new copy as shipped.
     */
    public static MapBean readMap(String mapPath) {
        MapBean pooled = MapPool.getMap(mapPath);
        return pooled != null ? pooled : new Gson().fromJson(readAsset(mapPath), MapBean.class);
    }

    /**
     * The floor as readMap gives it.
     */
    public static MapBean loadMap(String mapPath) {
        return readMap(mapPath);
    }
}
