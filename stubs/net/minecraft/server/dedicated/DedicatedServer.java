// Stand-in for Minecraft's dedicated server (host program): loads the mods as NeoForge would, then runs the lines typed into its console.
package net.minecraft.server.dedicated;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbranks.api.FTBRanksAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path dir) throws IOException {
        super(dir);
    }

    @Override
    public boolean isDedicatedServer() {
        return true;
    }

    /** Arguments name further mods that count as loaded, as their jars in the mods folder would: ftbranks. */
    public static void main(String[] args) throws Exception {
        DedicatedServer server = start(Path.of("").toAbsolutePath(), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            String typed = line;
            server.execute(() -> server.console(typed));
        }
        server.stop();
        System.exit(0);
    }

    /** Loads the mods, as NeoForge does before the server, then starts a server whose folders lie in dir. */
    public static DedicatedServer start(Path dir, String... mods) throws Exception {
        FMLPaths.loadAbsolutePaths(dir);
        ModList.get().ids.addAll(List.of(mods));
        ModList.loadMods();
        return new DedicatedServer(dir);
    }

    /** One console line: join, leave, dim, as, tab, bar, rank, or a command run as the console. */
    public void console(String line) {
        String[] words = line.split(" ", 3);
        ServerPlayer player = words.length > 1 ? getPlayerList().getPlayerByName(words[1]) : null;
        if (player == null && List.of("leave", "dim", "as", "tab", "bar").contains(words[0])) {
            System.out.println("No player online is named " + (words.length > 1 ? words[1] : ""));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
                getPlayerList().placeNewPlayer(new ServerPlayer(this, new GameProfile(id, words[1]), words.length > 2 && words[2].equals("op") ? 4 : 0));
            }
            case "leave" -> getPlayerList().remove(player);
            case "dim" -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
            case "as" -> getCommands().performPrefixedCommand(player.createCommandSourceStack(), words[2]);
            case "tab" -> System.out.println(words[1] + " may type: " + getCommands().getDispatcher()
                    .getCompletionSuggestions(Commands.trimOptionalPrefix(words[2]), player.createCommandSourceStack()).join().list());
            case "bar" -> player.bossBars.forEach(bar -> System.out.println(words[1] + " sees the bar " + bar));
            case "rank" -> {
                if (ModList.get().isLoaded("ftbranks")) {
                    FTBRanksAPI.manager().getOrCreateRank(words[1]).add(words[2]);
                } else {
                    System.out.println("FTB Ranks is not loaded");
                }
            }
            default -> getCommands().performPrefixedCommand(createCommandSourceStack(), line);
        }
    }
}
