/*
 * Runs the time-limit mod end to end: it starts one dedicated server in a temporary folder with
 * ftbranks counted as loaded, captures everything printed to System.out, and types console lines
 * such as join, leave, as, tab, bar, rank, dim or plain commands. Each test queues its lines on
 * the server thread through said, sleeps so the 50 ms tick loop can move timers, then checks the
 * captured text, the saved JSON files or the mod's static handlers. The server, its config file
 * and its player data are shared across tests. For that reason most tests first set the limit they
 * rely on and log out the players they joined.
 */
package com.prinevex.timemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod does, typed into the stand-in dedicated server's console, which loads the mod as NeoForge would. */
class TimeModTest {
    /**
     * Static, so JUnit makes one folder for the whole class; the server's config/ and world/
     * folders live under it.
     */
    @TempDir
    static Path dir;
    static DedicatedServer server;
    /**
     * Read before any test runs, because later tests rewrite the file with other limits and the
     * defaults would be gone.
     */
    static String configAtLoad;
    /**
     * The server thread writes here while the test thread resets and reads it, which is why said
     * locks on it.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        // Redirected before the server starts so output printed during mod loading is captured
        // too; true makes each println flush at once.
        System.setOut(new PrintStream(out, true));
        // Counting ftbranks as loaded lets the rank commands register; the rank test removes it
        // for a moment.
        server = DedicatedServer.start(dir, "ftbranks");
        configAtLoad = Files.readString(dir.resolve("config/TimeLimit_config.json"));
    }

    @AfterAll
    static void stop() {
        // Logs every remaining player out on the server thread before ending it.
        server.stop();
    }

    /** Runs the action on the server thread, waits, and returns what was printed meanwhile. */
    static String said(long waitMillis, Runnable action) throws InterruptedException {
        // Clearing first means the returned text holds only what this action and the wait
        // produced.
        synchronized (out) {
            out.reset();
        }
        // server::execute acts as the Executor, so the action joins the server's task queue; join
        // blocks until it has run, and an exception in it comes back as a CompletionException.
        CompletableFuture.runAsync(action, server::execute).join();
        // A tick passes about every 50 ms, so 1300 ms moves second-based timers by about one
        // second; with 0, the text printed by the action itself is already there.
        Thread.sleep(waitMillis);
        synchronized (out) {
            return out.toString();
        }
    }

    static String console(long waitMillis, String... lines) throws InterruptedException {
        // All lines run in one server task and in order, so no tick can fall between a join and
        // the commands after it.
        return said(waitMillis, () -> List.of(lines).forEach(server::console));
    }

    static String file(String name) throws Exception {
        return Files.readString(dir.resolve(name));
    }

    @Test
    void loadingWritesTheDefaultConfigAndReadsAnExistingOne() throws Exception {
        // 14400 s is 4 h and 43200 s is 12 h, the values written when no file existed.
        assertTrue(configAtLoad.contains("\"tiempo_juego\": 14400") && configAtLoad.contains("\"tiempo_descanso\": 43200"), configAtLoad);
        Path other = Files.createDirectory(dir.resolve("other"));
        // Only tiempo_juego is given, so the descanso checked below must fall back to its default.
        Files.writeString(other.resolve("TimeLimit_config.json"), "{\"tiempo_juego\": 100}");
        JsonConfigHandler.loadConfig(other.toFile());
        assertEquals(100, JsonConfigHandler.getlimit());
        assertEquals(43200, JsonConfigHandler.getdescanso());
        // An empty file must bring the limit back to the 14400 s default.
        Files.writeString(other.resolve("TimeLimit_config.json"), "");
        JsonConfigHandler.loadConfig(other.toFile());
        assertEquals(14400, JsonConfigHandler.getlimit());
        // Points the handler back at the server's config folder, since later tests read that file
        // to see what was saved.
        JsonConfigHandler.loadConfig(dir.resolve("config").toFile());
    }

    @Test
    void setLimitAndSetDescansoAreSavedAndRangesAndRightsChecked() throws Exception {
        // 3 2 1 is 3*3600 + 2*60 + 1 = 10921 s; Nop is not op, so his 0 0 1 must leave that value
        // in the file.
        console(300, "Time setLimit 3 2 1", "join Nop", "join Op op", "as Nop /Time setLimit 0 0 1");
        // Minutes and seconds are capped at 59, so 60 is refused before the command runs.
        assertTrue(console(0, "Time setLimit 1 60 0").contains("Integer must not be more than 59, found 60"));
        assertTrue(console(0, "Time setDescanso 0 0 -1").contains("Integer must not be less than 0, found -1"));
        assertTrue(file("config/TimeLimit_config.json").contains("\"tiempo_juego\": 10921"));
        // Nop's change is refused again; Op's 5 0 0 gives 5*3600 = 18000 s.
        console(0, "as Nop /Time setDescanso 0 0 1", "as Op /Time setDescanso 5 0 0", "leave Nop", "leave Op");
        assertTrue(file("config/TimeLimit_config.json").contains("\"tiempo_descanso\": 18000"));
        // With both gone, the console finds no player named Nop and says so.
        assertTrue(console(0, "as Nop /Time status").contains("No player online"));
    }

    @Test
    void playerCommandsAnswerThePlayerAndRefuseTheConsole() throws Exception {
        String said = console(300, "Time setLimit 2 0 0", "join Ana op", "as Ana /Time status", "as Ana /Time verJugadores", "as Ana /Time verTareas");
        assertTrue(said.contains("Ana: Tiempo de juego: 2h 0m 0s | Tiempo de descanso: "), said);
        // The list is printed in the same task as the join, so no tick has yet added time.
        assertTrue(said.contains("Ana: Nombre: Ana Tiempo: 0h 0m 0s, Tiempo de descanso: 0h 0m 0s"), said);
        assertTrue(said.contains("Ana: task true true") && said.contains("Ana: task2 true true"), said);
        assertTrue(console(0, "Time status").contains("A player is required to run this command here"));
        // Pleb joined without op, and the test expects the Time command to answer him as an
        // unknown command.
        assertTrue(console(0, "join Pleb", "as Pleb /Time status").contains("Pleb: Unknown or incomplete command"));
        console(0, "leave Ana", "leave Pleb");
    }

    @Test
    void modTimeGivesTimeLeftAndRemovePlayerForgetsHim() throws Exception {
        // Cid joins and leaves at once, so he is a known player who is offline.
        console(300, "Time setLimit 2 0 0", "join Ben op", "join Cid");
        console(0, "leave Cid");
        // Offline Cid must still be offered for modTime's player argument.
        assertTrue(console(0, "tab Ben /Time modTime C").contains("Ben may type: [Cid]"));
        // With a 7200 s limit, giving Cid 30 s left means 7200 - 30 = 7170 s played; Cid is
        // offline, so no tick changes that.
        console(1300, "as Ben /Time modTime Cid 0 0 30", "as Ben /Time modTime Ben 0 1 0");
        assertEquals(7170, PlayerDataHandler.getPlayerTime("Cid"));
        // Ben was given 60 s left, so about a second later the bar shows 58 or 59 s.
        assertTrue(console(0, "bar Ben").contains("Tiempo: 0h 0m 5"), "the online player has a minute left");
        // The quotes are stripped, because the argument is read as a quoted phrase.
        console(300, "as Ben /Time removePlayer \"Cid\"", "leave Ben");
        assertFalse(PlayerDataHandler.getPlayerNames().contains("Cid"));
    }

    @Test
    void theBarCountsDownChangesColourAndKicksAtTheLimit() throws Exception {
        // Emptying and reloading the player data gives Gus fresh counters whatever earlier tests
        // stored.
        Files.writeString(dir.resolve("world/Time_PlayerData.json"), "");
        PlayerDataHandler.loadPlayerData();
        // The first bar is read in the same task as the join, before any tick updates it.
        assertTrue(console(2100, "Time setDescanso 0 1 0", "Time setLimit 2 0 0", "join Gus", "dim Gus", "bar Gus").contains("Gus sees the bar Time, progress 1.0, GREEN"));
        String bar = console(0, "bar Gus");
        // About 2 s have passed: 7198 / 7200 is about 0.9997, shown as 0.999...
        assertTrue(bar.contains("Gus sees the bar Tiempo: 1h 59m 5") && bar.contains("[#FFC040], progress 0.999") && bar.contains("GREEN"), bar);
        console(1100, "Time setLimit 0 50 0");
        bar = console(0, "bar Gus");
        assertTrue(bar.contains("Tiempo: 0h 49m 5") && bar.contains("YELLOW"), bar);
        console(1100, "Time setLimit 0 20 0");
        assertTrue(console(0, "bar Gus").contains(", RED"));
        // Gus has played about 4 s by now, which is over a 2 s limit; the kick names the 60 s
        // descanso as the time until he may return.
        String kick = console(1100, "Time setLimit 0 0 2");
        assertTrue(kick.contains("Gus was kicked: Has alcanzado el limite de horas, regresa en: 0h 1m 0s [#FF0000]"), kick);
        assertTrue(PlayerDataHandler.getPlayerTime("Gus") >= 4);
        // Joining again while still over the limit must kick him at once.
        assertTrue(console(1100, "join Gus").contains("Gus was kicked"), "still over the limit");
    }

    @Test
    void rankLimitsWithFtbRanksAndThePlainLimitWithout() throws Exception {
        // Vic gets the vip rank before he joins; Ron has no rank.
        console(0, "Time setLimit 1 0 0", "join Ron op", "rank vip Vic");
        assertTrue(console(0, "tab Ron /Time setRankLimit ").contains("Ron may type: [vip]"));
        assertTrue(console(0, "as Ron /Time setRankLimit vip 0 0 8", "as Ron /Time status").contains("vip-limit: 0h 0m 8s"));
        assertTrue(file("config/TimeLimit_config.json").contains("\"vip-limit\": 8"));
        // After about a second, Vic's 8 s rank limit shows 7 s while Ron still counts down from
        // the plain hour.
        console(1300, "join Vic");
        String bars = console(0, "bar Vic", "bar Ron");
        assertTrue(bars.contains("Vic sees the bar Tiempo: 0h 0m 7s") && bars.contains("Ron sees the bar Tiempo: 0h 59m"), bars);
        ServerPlayer vic = server.getPlayerList().getPlayerByName("Vic");
        // Without ftbranks in the mod list, Vic must fall back to the plain 3600 s limit.
        ModList.get().ids.remove("ftbranks");
        try {
            assertEquals(3600, TimeMod.getlimit(vic));
            // A new Commands posts RegisterCommandsEvent again, so the tree is rebuilt while
            // ftbranks is absent, and setRankLimit must then be unknown.
            Commands without = new Commands();
            assertTrue(said(0, () -> without.performPrefixedCommand(server.createCommandSourceStack(), "Time setRankLimit vip 0 0 9")).contains("Unknown or incomplete command"));
        } finally {
            // Restored in finally so later tests still see ranks even if an assertion failed.
            ModList.get().ids.add("ftbranks");
            console(0, "leave Vic", "leave Ron");
        }
    }

    @Test
    void aServerThatIsNotDedicatedRefusesTheLimit() throws Exception {
        // A plain MinecraftServer reports that it is not dedicated; its constructor also makes
        // itself the current server through handleServerAboutToStart.
        MinecraftServer single = new MinecraftServer(dir);
        try {
            ServerPlayer solo = new ServerPlayer(single, new GameProfile(UUID.randomUUID(), "Solo"), 4);
            assertTrue(said(0, () -> single.getPlayerList().placeNewPlayer(solo)).contains("Solo: Time Limit not available in singleplayer [#FF0000]"));
        } finally {
            single.stop();
            // Makes the dedicated server the current one again after the single-player server
            // replaced it.
            ServerLifecycleHooks.handleServerAboutToStart(server);
        }
    }

    @Test
    void offlinePlayersWhoPlayedRestUntilTheirCountersReset() throws Exception {
        // A descanso of 0 2 0 is 120 s of rest.
        console(300, "Time setDescanso 0 2 0", "join Off", "join On", "join New");
        console(0, "leave Off", "leave New");
        PlayerDataHandler.setTime("Off", 50);
        PlayerDataHandler.setTime("On", 50);
        // Only On is online; the assertions expect offline Off, who has 50 s played, to gain 60 s
        // of rest, and New, who never played, none.
        PlayerDataHandler.updateSleepingPlayers(new ArrayList<>(server.getPlayerList().getPlayers()));
        assertEquals(List.of(60, 0, 0), List.of(PlayerDataHandler.getsleepTime("Off"), PlayerDataHandler.getsleepTime("On"), PlayerDataHandler.getsleepTime("New")));
        PlayerDataHandler.updateSleepingPlayers(new ArrayList<>(server.getPlayerList().getPlayers()));
        PlayerDataHandler.updateSleepingPlayers(new ArrayList<>(server.getPlayerList().getPlayers()));
        // After two more calls Off's played and rest counters are both back to 0, while online On
        // keeps his 50 s.
        assertEquals(List.of(0, 0, 50), List.of(PlayerDataHandler.getPlayerTime("Off"), PlayerDataHandler.getsleepTime("Off"), PlayerDataHandler.getPlayerTime("On")));
        console(0, "leave On");
    }

    @Test
    void executeCommandAsServerRunsSilentlyAtLevelFour() throws Exception {
        String said = said(0, () -> {
            // setLimit needs op, so the file change shows the command ran at level 4.
            TimeMod.executeCommandAsServer(server, "/Time setLimit 0 0 7");
            TimeMod.executeCommandAsServer(server, "/Time status");
        });
        assertTrue(file("config/TimeLimit_config.json").contains("\"tiempo_juego\": 7"));
        // Run from the console, status would print this failure; its absence shows the output was
        // suppressed.
        assertFalse(said.contains("A player is required"), said);
    }
}
