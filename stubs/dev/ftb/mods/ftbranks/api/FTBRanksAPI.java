// Stand-in for FTB Ranks (not served): the way to its rank manager.
package dev.ftb.mods.ftbranks.api;

import dev.ftb.mods.ftbranks.impl.FTBRanksAPIImpl;

public class FTBRanksAPI {
    public static RankManager manager() {
        return FTBRanksAPIImpl.manager;
    }
}
