// Stand-in for FTB Ranks (not served): holds the one rank manager.
package dev.ftb.mods.ftbranks.impl;

import dev.ftb.mods.ftbranks.api.RankManager;

public class FTBRanksAPIImpl {
    public static final RankManager manager = new RankManager();
}
