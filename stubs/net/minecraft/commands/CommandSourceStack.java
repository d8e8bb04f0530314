// Stand-in for Minecraft (host program): who runs a command, at which permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final boolean silent;

    /** player is null for the server console. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel, boolean silent) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(player, permissionLevel, true);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(player, level, silent);
    }

    public void sendFailure(Component message) {
        // Recolours the caller's component in place, even when silent; Minecraft instead wraps it
        // in a new red component.
        message.withStyle(style -> style.withColor(0xFF5555));
        if (silent) {
            return;
        }
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println(message);
        }
    }
}
