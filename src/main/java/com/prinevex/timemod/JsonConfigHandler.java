/*
 * Keeps the mod's settings in one shared static JsonObject, which loadConfig reads from the given
 * directory or creates there, and which saveConfig writes back as pretty-printed JSON after each
 * setter call. loadConfig must run first, since every other method reads config and saveConfig
 * writes to the file that loadConfig sets.
 */
package com.prinevex.timemod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JsonConfigHandler {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILENAME = "TimeLimit_config.json";
    private static File configFile;
    public static JsonObject config;

    /**
     * The getters fall back to these same values when a key is absent.
     */
    private static JsonObject defaultConfig() {
        JsonObject json = new JsonObject();
        json.addProperty("tiempo_juego", 14400);
        json.addProperty("tiempo_descanso", 43200);
        return json;
    }

    public static void loadConfig(File configDir) {
        configFile = new File(configDir, CONFIG_FILENAME);
        
        if (!configFile.exists()) {
            config = defaultConfig();
            // A missing file is written out with defaults at once, while an empty file only gets
            // defaults in memory.
            saveConfig();
        } else {
            try (FileReader reader = new FileReader(configFile)) {
                config = GSON.fromJson(reader, JsonObject.class);
                // Gson returns null for an empty file.
                if (config == null) {
                    config = defaultConfig();
                }
            } catch (IOException e) {
                e.printStackTrace();
                config = defaultConfig();
            }
        }
    }

    public static void saveConfig() {
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Métodos para acceder y modificar la configuración
    public static int getlimit() {
        return config.has("tiempo_juego") ? config.get("tiempo_juego").getAsInt() : 14400;
    }

    public static void setlimit(int value) {
        config.addProperty("tiempo_juego", value);
        saveConfig();
    }

    public static int getdescanso() {
        return config.has("tiempo_descanso") ? config.get("tiempo_descanso").getAsInt() : 43200;
    }

    public static void setdescanso(int time) {
        config.addProperty("tiempo_descanso", time);
        saveConfig();
    }

    public static void addRanklimit(String rank, int time) {
        // Rank "vip" is stored under "vip-limit", the key getRanklimit reads back.
        config.addProperty(rank+"-limit", time);
        saveConfig();
    }  

    public static int getRanklimit(String rank) {
        // Ranks with no entry get 0.
        return config.has(rank+"-limit") ? config.get(rank+"-limit").getAsInt() : 0;
    }

    public static String getRanksLimit() {
        String limits = new String();
        for (String key : config.keySet()) {
            // Matches any key containing "limit", so rank entries such as "vip-limit" match but
            // the two base keys do not.
            if (key.contains("limit")) {
                // Each entry starts with a newline, so the result begins with "\n", or is empty
                // when no key matches.
                limits = limits.concat("\n" + key + ": " + TimeMod.formatoTiempo(config.get(key).getAsInt()));
            }
        }
        return limits;
    }
}
