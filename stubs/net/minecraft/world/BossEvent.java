// Stand-in for Minecraft (host program): a boss bar's colours and styles.
package net.minecraft.world;

public abstract class BossEvent {
    /**
     * Fewer colours than Minecraft's own enum.
     */
    public enum BossBarColor { GREEN, YELLOW, RED }

    public enum BossBarOverlay { PROGRESS }
}
