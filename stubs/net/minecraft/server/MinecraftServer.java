// Stand-in for Minecraft (host program): a server that runs its tasks and ticks every 50 ms on its own thread.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands;
    private volatile boolean running = true;

    /** Starts a server whose world lies in dir/world; the mods are loaded before. */
    public MinecraftServer(Path dir) throws IOException {
        worldDir = Files.createDirectories(dir.resolve("world"));
        ServerLifecycleHooks.handleServerAboutToStart(this);
        commands = new Commands();
        new Thread(this::run, "Server thread").start();
    }

    private void run() {
        while (running) {
            for (Runnable task; (task = tasks.poll()) != null; ) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the task on the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Logs every player out, then ends the server thread. */
    public void stop() {
        CompletableFuture.runAsync(() -> {
            playerList.getPlayers().forEach(playerList::remove);
            running = false;
        }, this::execute).join();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console, at level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, 4, false);
    }

    public boolean isDedicatedServer() {
        return false;
    }
}
