// Stand-in for FTB Ranks (not served): a rank and the players who hold it.
package dev.ftb.mods.ftbranks.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class Rank {
    private final String id;
    private final Set<String> holders = ConcurrentHashMap.newKeySet();

    public Rank(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Gives the rank to the named player. */
    public void add(String playerName) {
        holders.add(playerName);
    }

    public boolean isActive(ServerPlayer player) {
        return holders.contains(player.getGameProfile().getName());
    }
}
