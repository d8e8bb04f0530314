// Stand-in for Minecraft (host program): a player connected to the server; what he is sent is printed with his name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** The boss bars this player is shown. */
    public final Set<ServerBossEvent> bossBars = ConcurrentHashMap.newKeySet();

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        super(gameProfile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        System.out.println(getGameProfile().getName() + ": " + message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, false);
    }
}
