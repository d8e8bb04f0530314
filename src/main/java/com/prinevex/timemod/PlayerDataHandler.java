package com.prinevex.timemod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Keeps {"players":[{"name","time","timeSleep"}]} in Time_PlayerData.json in the world root. Every
 * synchronized accessor loads it on first use and rewrites the whole file after a change.
 */
public class PlayerDataHandler {
    
    private static JsonObject playerData;

    // Cargar los datos de jugadores desde el archivo
    public static void loadPlayerData() {
        try {
            // Needs a running server, because the path comes from the current world.
            File file = new File(ServerLifecycleHooks.getCurrentServer().getWorldPath(LevelResource.ROOT).toFile(), "Time_PlayerData.json");
            if (file.exists()) {
                JsonReader reader = new JsonReader(new FileReader(file));
                JsonElement data = JsonParser.parseReader(reader);
                // An empty file parses to JsonNull and becomes an empty object. On a read error
                // the data also starts empty, so the next save writes only what was added after
                // that.
                playerData = data.isJsonNull() ? new JsonObject() : data.getAsJsonObject();
                reader.close();
            } else {
                // Si el archivo no existe, creamos un objeto vacío
                playerData = new JsonObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            playerData = new JsonObject();
        }
    }

    // Guardar los datos de jugadores en el archivo
    public static void savePlayerData() {
        try {
            FileWriter writer = new FileWriter(new File(ServerLifecycleHooks.getCurrentServer().getWorldPath(LevelResource.ROOT).toFile(), "Time_PlayerData.json"));
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(playerData, writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Agregar un jugador si aún no existe
    public static synchronized void addOrUpdatePlayer(String playerName, int time) {
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");

        // Si no existe la lista de jugadores, creamos una nueva
        if (playersArray == null) {
            playersArray = new JsonArray();
            playerData.add("players", playersArray);
        }

        // Buscar si el jugador ya existe
        boolean playerExists = false;
        for (JsonElement element : playersArray) {
            JsonObject playerObject = element.getAsJsonObject();
            if (playerObject.get("name").getAsString().equalsIgnoreCase(playerName)) {
                playerExists = true;
                break;
            }
        }

        // Si el jugador no existe, lo agregamos a la lista
        if (!playerExists) {
            JsonObject newPlayerObject = new JsonObject();
            newPlayerObject.addProperty("name", playerName);
            newPlayerObject.addProperty("time", time);
            newPlayerObject.addProperty("timeSleep", 0);
            playersArray.add(newPlayerObject);
        }

        savePlayerData();
    }

    /**
     * An unknown name changes nothing, but the file is still rewritten.
     */
    public static synchronized void setTime (String playerName, int time) {
        System.out.println("Setting time for " + playerName + " to " + time);
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");

        // Buscar si el jugador ya existe
        if (playersArray != null) {
            for (JsonElement element : playersArray) {
                JsonObject playerObject = element.getAsJsonObject();
                if (playerObject.get("name").getAsString().equalsIgnoreCase(playerName)) {
                    playerObject.addProperty("time", time);
                    break;
                }
            }
        }

        savePlayerData();
    }

    /**
     * An unknown player reads as 0, the same value a reset leaves.
     */
    public static synchronized int getPlayerTime(String playerName) {
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");

        // Buscar si el jugador ya existe
        if (playersArray != null) {
            for (JsonElement element : playersArray) {
                JsonObject playerObject = element.getAsJsonObject();
                if (playerObject.get("name").getAsString().equalsIgnoreCase(playerName)) {
                    return playerObject.get("time").getAsInt();
                }
            }
        }
        return 0;
    }

    public static synchronized int getsleepTime(String playerName) {
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");

        // Buscar si el jugador ya existe
        if (playersArray != null) {
            for (JsonElement element : playersArray) {
                JsonObject playerObject = element.getAsJsonObject();
                if (playerObject.get("name").getAsString().equalsIgnoreCase(playerName)) {
                    return playerObject.get("timeSleep").getAsInt();
                }
            }
        }
        return 0;
    }

    /**
     * Drops every entry whose name matches ignoring case. Nothing is saved when there is no
     * players array yet.
     */
    public static synchronized void removePlayer(String playerName) {
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");
        if (playersArray != null) {
            JsonArray newPlayersArray = new JsonArray();

            // Filtrar al jugador que queremos eliminar
            for (JsonElement element : playersArray) {
                JsonObject playerObject = element.getAsJsonObject();
                if (!playerObject.get("name").getAsString().equalsIgnoreCase(playerName)) {
                    newPlayersArray.add(playerObject);
                }
            }

            playerData.add("players", newPlayersArray);
            savePlayerData();
        }
    }

    public static synchronized void checkallplayers(ServerPlayer player) {
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");

        if (playersArray != null) {
            for (JsonElement element : playersArray) {
                JsonObject playerObject = element.getAsJsonObject();
                String playerName = playerObject.get("name").getAsString();
                String time = TimeMod.formatoTiempo(playerObject.get("time").getAsInt());
                String sleeping = TimeMod.formatoTiempo(playerObject.get("timeSleep").getAsInt());
                player.sendSystemMessage(Component.literal("Nombre: " + playerName + " Tiempo: " + time + ", Tiempo de descanso: " + sleeping));
            }
        }
    }

    /**
     * Each call adds 60 to timeSleep for every stored player who is offline and has nonzero time.
     * With the default rest of 43200, the 721st offline call reaches 43260, which exceeds the
     * limit and resets both counters.
     */
    public static synchronized void updateSleepingPlayers(ArrayList<ServerPlayer> players) {
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");

        if (playersArray != null) {
            for (JsonElement element : playersArray) {
                JsonObject playerObject = element.getAsJsonObject();
                // Los jugadores desconectados con tiempo jugado acumulan descanso
                boolean encontrado = players.stream().anyMatch(p -> p.getGameProfile().getName().equals(playerObject.get("name").getAsString()));
                
                if (!encontrado && playerObject.get("time").getAsInt() != 0) {
                    int time = playerObject.get("timeSleep").getAsInt();
                    time = time + 60;
                    playerObject.addProperty("timeSleep", time);
                } 
                // Tras descansar lo suficiente se reinician los contadores
                if (playerObject.get("timeSleep").getAsInt() > JsonConfigHandler.getdescanso()) { 
                    playerObject.addProperty("time", 0);
                    playerObject.addProperty("timeSleep", 0);
                }
            }
            
            savePlayerData();
        }
    }

    /**
     * Names come back in their stored casing and file order.
     */
    public static synchronized List<String> getPlayerNames() {
        if (playerData == null) {
            loadPlayerData();
        }

        JsonArray playersArray = playerData.getAsJsonArray("players");
        List<String> names = new ArrayList<>();

        if (playersArray != null) {
            for (JsonElement element : playersArray) {
                JsonObject playerObject = element.getAsJsonObject();
                names.add(playerObject.get("name").getAsString());
            }
        }

        return names;
    }
}
