package com.melvomex.game.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.bean.ShopBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.magictower.AppApplication;
import com.melvomex.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The floors that the running game holds, keyed by their asset path, and the saved records: one
 * JSON file a name under the app's files, "auto" being the auto save. A record holds GameMain and
 * every floor that the game has loaded.
 */
public class MapPool {

    public static final String AUTO = "auto";

    private static final Map<String, MapBean> maps = new HashMap<>();

    private static Map<String, ShopBean> shops;

    public static class Record {
        public transient String name;
        public transient long time;
        public GameMain gameMain;
        public Map<String, MapBean> maps;
    }

    private static File recordFile(String name) {
        File dir = new File(AppApplication.appContext.getFilesDir(), "records");
        dir.mkdirs();
        return new File(dir, name + ".json");
    }

    public static boolean hasSavedGame() {
        return recordFile(AUTO).exists();
    }

    /**
     * False when the auto save is there and could not be deleted.
     */
    public static boolean deleteSave() {
        File file = recordFile(AUTO);
        return !file.exists() || file.delete();
    }

    public static boolean renameSave(String from, String to) {
        return recordFile(from).renameTo(recordFile(to));
    }

    /**
     * Writes GameMain and the floors held now under the name.
     */
    public static boolean save(String name, GameMain gameMain) {
        Record record = new Record();
        record.gameMain = gameMain;
        record.maps = maps;
        OutputStream out = null;
        try {
            out = new FileOutputStream(recordFile(name));
            out.write(new Gson().toJson(record).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.close(out);
        }
    }

    /**
     * The record of that name, or null when there is none.
     */
    public static Record readRecord(String name) {
        File file = recordFile(name);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Gson gson = new Gson();
            JsonObject json = JsonParser.parseString(StreamUtils.readString(in)).getAsJsonObject();
            Record record = new Record();
            record.name = name;
            record.time = file.lastModified();
            record.gameMain = GameMain.fromJson(gson, json.get("gameMain").toString());
            record.maps = gson.fromJson(json.get("maps"), new TypeToken<HashMap<String, MapBean>>() {}.getType());
            return record;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.close(in);
        }
    }

    /**
     * Every saved record, the newest first.
     */
    public static List<Record> getRecords() {
        List<Record> records = new ArrayList<>();
        File[] files = recordFile(AUTO).getParentFile().listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".json")) {
                    Record record = readRecord(name.substring(0, name.length() - 5));
                    if (record != null) {
                        records.add(record);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Makes the record's floors the ones the game holds; null starts with none.
     */
    public static void restore(Record record) {
        maps.clear();
        if (record != null) {
            maps.putAll(record.maps);
        }
    }

    public static MapBean getMap(String mapPath) {
        return maps.get(mapPath);
    }

    /**
     * Hands a floor back to the game, so that loadMap gives it, edits and all, and saves keep it.
     */
    public static void recycle(MapBean mapBean) {
        maps.put(AssetPaths.getMapPath(mapBean.mapFloor), mapBean);
    }

    /**
     * Keeps the floor and writes it into the auto save at once.
     */
    public static void saveMap(MapBean mapBean) {
        recycle(mapBean);
        save(AUTO, GameContext.getInstance().getGameMain());
    }

    public static ShopBean getShopBean(String name) {
        return shops().get(name);
    }

    /**
     * The shops that the shortcut can show as they are: a styled shop's texts are templates that
     * only its own cell's ShopFragment fills in.
     */
    public static ShopBean[] getShopBeans() {
        List<ShopBean> plain = new ArrayList<>();
        for (ShopBean shop : shops().values()) {
            if (shop.style == null) {
                plain.add(shop);
            }
        }
        return plain.toArray(new ShopBean[0]);
    }

    private static Map<String, ShopBean> shops() {
        if (shops == null) {
            shops = new Gson().fromJson(AssetPaths.readAsset(AssetPaths.getAssetPath("shop.json")),
                    new TypeToken<LinkedHashMap<String, ShopBean>>() {}.getType());
        }
        return shops;
    }
}
