// Stand-in for FTB Ranks (not served): the ranks there are.
package dev.ftb.mods.ftbranks.api;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RankManager {
    private final Map<String, Rank> ranks = new ConcurrentHashMap<>();

    public Collection<Rank> getAllRanks() {
        return ranks.values();
    }

    public Rank getOrCreateRank(String id) {
        return ranks.computeIfAbsent(id, Rank::new);
    }
}
