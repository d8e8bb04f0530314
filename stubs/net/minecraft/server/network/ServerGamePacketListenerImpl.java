// Stand-in for Minecraft (host program): a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Kicks the player: he is told why and logged out. */
    public void disconnect(Component reason) {
        System.out.println(player.getGameProfile().getName() + " was kicked: " + reason);
        player.getServer().getPlayerList().remove(player);
    }
}
