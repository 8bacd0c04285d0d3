/*
 * Persists reputation per player as world saved data. For each player UUID it keeps a map from
 * string key to score, and a map from key to a day-stamped trade gain count. get() always fetches
 * the instance held by the server's m_129783_ level, and load and m_7176_ convert both maps to and
 * from NBT lists. Setters replace single entries and then call m_77762_. Getters never create
 * entries; they answer with the caller's fallback or with zero.
 */
package com.bravefen.reputation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class TraderReputationData extends SavedData {
    private static final String DATA_NAME = "adaptive_traders_reputation";

    /**
     * The outer key is the player and the inner key is whatever string the caller uses; an absent
     * player or key reads as the caller's fallback.
     */
    private final Map<UUID, Map<String, Integer>> playerScores = new HashMap<>();
    /**
     * Holds at most one day per player and key; older days are not kept.
     */
    private final Map<UUID, Map<String, DailyTradeGain>> dailyTradeGains = new HashMap<>();

    public static TraderReputationData get(ServerLevel level) {
        // Reputation is shared across dimensions, so it is always stored in the overworld.
        ServerLevel overworld = level.m_7654_().m_129783_();
        // Passes the NBT loader, the no-arg constructor and DATA_NAME, so every caller shares the
        // one instance stored under that name.
        return overworld.m_8895_().m_164861_(
                TraderReputationData::load,
                TraderReputationData::new,
                DATA_NAME
        );
    }

    public static TraderReputationData load(CompoundTag tag) {
        TraderReputationData data = new TraderReputationData();
        ListTag players = tag.m_128437_("Players", 10);

        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.m_128728_(i);

            // Entries lacking a Player UUID are skipped rather than failing the whole load.
            if (!playerTag.m_128403_("Player")) {
                continue;
            }

            UUID playerUuid = playerTag.m_128342_("Player");
            Map<String, Integer> scores = new HashMap<>();

            ListTag scoreList = playerTag.m_128437_("Scores", 10);

            for (int j = 0; j < scoreList.size(); j++) {
                CompoundTag scoreTag = scoreList.m_128728_(j);
                String key = scoreTag.m_128461_("Key");
                int score = scoreTag.m_128451_("Score");

                // Blank keys are dropped, so a score saved under a blank key does not come back on
                // reload.
                if (!key.isBlank()) {
                    scores.put(key, score);
                }
            }

            // A player is kept even with no scores, so that player still appears in the next save.
            data.playerScores.put(playerUuid, scores);

            Map<String, DailyTradeGain> tradeGains = new HashMap<>();
            ListTag tradeGainList = playerTag.m_128437_("DailyTradeGains", 10);

            for (int j = 0; j < tradeGainList.size(); j++) {
                CompoundTag gainTag = tradeGainList.m_128728_(j);
                String key = gainTag.m_128461_("Key");
                long day = gainTag.m_128454_("Day");
                int count = gainTag.m_128451_("Count");

                if (!key.isBlank()) {
                    tradeGains.put(key, new DailyTradeGain(day, count));
                }
            }

            data.dailyTradeGains.put(playerUuid, tradeGains);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();

        // Players are enumerated from playerScores, so daily gain records are written only for
        // players that also have a score map.
        for (UUID playerUuid : playerScores.keySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128362_("Player", playerUuid);

            ListTag scoreList = new ListTag();
            Map<String, Integer> scores = playerScores.getOrDefault(playerUuid, new HashMap<>());

            for (Map.Entry<String, Integer> scoreEntry : scores.entrySet()) {
                CompoundTag scoreTag = new CompoundTag();
                scoreTag.m_128359_("Key", scoreEntry.getKey());
                scoreTag.m_128405_("Score", scoreEntry.getValue());
                scoreList.add(scoreTag);
            }

            playerTag.m_128365_("Scores", scoreList);
            ListTag tradeGainList = new ListTag();
            Map<String, DailyTradeGain> gains = dailyTradeGains.getOrDefault(playerUuid, new HashMap<>());

            for (Map.Entry<String, DailyTradeGain> gainEntry : gains.entrySet()) {
                CompoundTag gainTag = new CompoundTag();
                gainTag.m_128359_("Key", gainEntry.getKey());
                gainTag.m_128356_("Day", gainEntry.getValue().day);
                gainTag.m_128405_("Count", gainEntry.getValue().count);
                tradeGainList.add(gainTag);
            }

            playerTag.m_128365_("DailyTradeGains", tradeGainList);
            players.add(playerTag);
        }

        tag.m_128365_("Players", players);
        return tag;
    }

    /**
     * A missing player or key yields the caller's fallback without storing anything.
     */
    public int getScore(UUID playerUuid, String key, int fallback) {
        Map<String, Integer> scores = playerScores.get(playerUuid);

        if (scores == null) {
            return fallback;
        }

        return scores.getOrDefault(key, fallback);
    }

    public void setScore(UUID playerUuid, String key, int score) {
        Map<String, Integer> scores = playerScores.computeIfAbsent(playerUuid, uuid -> new HashMap<>());
        scores.put(key, score);
        m_77762_();
    }

    /**
     * A record stamped with another day counts as zero, which resets the daily count without
     * deleting anything. For example, a stored day 12 with count 1 returns 1 when asked for day 12
     * and 0 when asked for day 13.
     */
    public int getDailyTradeGainCount(UUID playerUuid, String key, long day) {
        Map<String, DailyTradeGain> gains = dailyTradeGains.get(playerUuid);

        if (gains == null) {
            return 0;
        }

        DailyTradeGain gain = gains.get(key);

        if (gain == null) {
            return 0;
        }

        if (gain.day != day) {
            return 0;
        }

        return gain.count;
    }

    /**
     * Overwrites the single record for this key, so writing for day 13 discards day 12's count.
     */
    public void setDailyTradeGainCount(UUID playerUuid, String key, long day, int count) {
        Map<String, DailyTradeGain> gains = dailyTradeGains.computeIfAbsent(playerUuid, uuid -> new HashMap<>());
        gains.put(key, new DailyTradeGain(day, count));
        m_77762_();
    }

    private static class DailyTradeGain {
        private final long day;
        private final int count;

        private DailyTradeGain(long day, int count) {
            this.day = day;
            this.count = count;
        }
    }
}
