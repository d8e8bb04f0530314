// Stand-in for Minecraft (host program): a boss bar and the players who see it.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private Component name;
    private float progress = 1;
    private BossBarColor color;

    /**
     * This stub ignores the overlay, which Minecraft's boss event keeps.
     */
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setColor(BossBarColor color) {
        this.color = color;
    }

    public void addPlayer(ServerPlayer player) {
        player.bossBars.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        player.bossBars.remove(this);
    }

    @Override
    public String toString() {
        return name + ", progress " + progress + ", " + color;
    }
}
