/*
 * Tests trader offers, prices and reputation through the Game harness. Most tests write a trader
 * TOML under traders/, reload, and spawn that trader. They then open its trade screen with
 * game.use, which gives the offer list, or null when the player is refused. A helper turns each
 * offer into a "cost [+ second cost] -> result" string, so whole lists can be compared at once.
 * The tests cover static and dynamic trades, inventory scanning, price changes from attacks,
 * reputation and daily sales, and reputation gained from completed trades, including the daily cap
 * and keeping it across a restart.
 */
package com.bravefen;

import com.bravefen.entity.ConfigurableTraderEntity;
import com.bravefen.reputation.TraderReputationManager;

import java.util.List;

import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TradingTest extends GameTest {
    /**
     * One static trade of 4 emeralds for 2 bread. The price checks below read its cost, so 4 is
     * the base that each modifier is measured against.
     */
    private static final String BREAD = "[[trades]]\nbuy = \"minecraft:emerald\"\nbuy_count = 4\nsell = \"minecraft:bread\"\nsell_count = 2\n";

    /**
     * Every config gets the given id and the name Merchant, the name shown in refusal and
     * reputation messages. The reload must come before the spawn so the new file is known.
     */
    private ConfigurableTraderEntity trader(String id, String body) {
        game.writeConfig("traders/" + id + ".toml", "id = \"" + id + "\"\nname = \"Merchant\"\n" + body);
        game.command("/bravefen reload");
        return game.spawn(id);
    }

    /**
     * The second cost is left out when its empty check is true, as in "4 minecraft:emerald -> 2
     * minecraft:bread". When it is present, it is joined with " + ".
     */
    private static List<String> offers(MerchantOffers offers) {
        return offers.stream().map(offer -> offer.m_45358_() + (offer.m_45364_().m_41619_() ? "" : " + " + offer.m_45364_())
                + " -> " + offer.m_45368_()).toList();
    }

    @Test
    void rightClickBuildsTheDoctorsOffersForThePlayerWithItsReputationLine() {
        game.enable("doctor");
        ConfigurableTraderEntity doctor = game.spawn("doctor");
        game.give("minecraft:spider_eye", 40);
        game.give("minecraft:bone", 8);

        // The doctor's offers are built when the screen is opened, from the 40 spider eyes and 8
        // bones just given. A neutral reputation line goes to chat, and the screen title carries
        // it too.
        MerchantOffers offers = game.use(doctor);

        assertEquals(List.of("2 minecraft:emerald -> 3 minecraft:golden_carrot", "24 minecraft:rotten_flesh -> 1 minecraft:emerald",
                        "32 minecraft:spider_eye -> 5 minecraft:emerald", "8 minecraft:bone -> 1 minecraft:emerald"),
                offers.stream().map(offer -> offer.m_45352_() + " -> " + offer.m_45368_()).toList());
        assertTrue(game.chat.contains("Doctor reputation: 0/100 (Neutral)"));
        assertEquals("Doctor | Rep 0 Neutral", game.player.f_36096_.title().getString());
    }

    @Test
    void staticTradesCarryASecondCostAndItemNbtAndSkipBrokenItems() {
        // Only the first trade survives. The second has sell NBT that is never closed, and the
        // third buys an unknown item, and both are skipped without dropping the valid trade. The
        // first trade's buy2 and buy2_count become the second cost, and its sell NBT keeps Damage
        // 5 and the display Name Edge.
        ConfigurableTraderEntity trader = trader("smith", """
                [[trades]]
                buy = "minecraft:diamond_sword"
                buy2 = "minecraft:netherite_ingot"
                buy2_count = 2
                sell = 'minecraft:netherite_sword{Damage:5,display:{Name:"Edge"}}'
                [[trades]]
                buy = "minecraft:emerald"
                sell = "minecraft:iron_sword{Damage:"
                [[trades]]
                buy = "minecraft:no_such_item"
                sell = "minecraft:bread"
                """);
        MerchantOffers offers = game.use(trader);
        assertEquals(1, offers.size());
        MerchantOffer offer = offers.get(0);
        assertEquals("2 minecraft:netherite_ingot", offer.m_45364_().toString());
        assertEquals(5, offer.m_45368_().m_41783_().m_128451_("Damage"));
        assertEquals("Edge", offer.m_45368_().m_41783_().m_128469_("display").m_128461_("Name"));
    }

    @Test
    void dynamicTradesNeedMinCountAndTurnBulkFromBulkBuyCount() {
        ConfigurableTraderEntity trader = trader("collector", """
                [[dynamic_trades]]
                buy = "minecraft:rotten_flesh"
                min_count = 16
                normal_buy_count = 16
                normal_sell_count = 1
                bulk_buy_count = 64
                bulk_sell_count = 5
                sell = "minecraft:emerald"
                """);
        // 15 flesh is below min_count 16, so there is no offer. 16 gives the normal 16 -> 1.
        // Adding 48 more makes 64, which reaches bulk_buy_count and switches the offer to 64 -> 5.
        game.give("minecraft:rotten_flesh", 15);
        assertEquals(List.of(), offers(game.use(trader)));
        game.give("minecraft:rotten_flesh", 1);
        assertEquals(List.of("16 minecraft:rotten_flesh -> 1 minecraft:emerald"), offers(game.use(trader)));
        game.give("minecraft:rotten_flesh", 48);
        assertEquals(List.of("64 minecraft:rotten_flesh -> 5 minecraft:emerald"), offers(game.use(trader)));
    }

    @Test
    void dynamicScanModesBlacklistAndMaxOffers() {
        game.give("minecraft:iron_ingot", 4);
        game.give("minecraft:bone", 4);
        game.give("minecraft:copper_ingot", 4);
        game.give("minecraft:string", 8);
        game.give("minecraft:leather", 2);
        // Shared scan settings: 4 -> 1 emerald normally, 8 -> 3 at bulk. Each case below appends
        // only its mode and filters.
        String scan = "[dynamic_scan]\nenabled = true\nnormal_buy_count = 4\nnormal_sell_count = 1\nbulk_buy_count = 8\nbulk_sell_count = 3\n";

        // In modid mode, iron and copper are offered and bone is blacklisted. max_offers keeps the
        // list at two entries even though string and leather are from the same mod.
        assertEquals(List.of("4 minecraft:iron_ingot -> 1 minecraft:emerald", "4 minecraft:copper_ingot -> 1 minecraft:emerald"),
                offers(game.use(trader("bymod", scan + "mode = \"modid\"\nmodid = \"minecraft\"\nblacklist = [\"minecraft:bone\"]\nmax_offers = 2\n"))));
        assertEquals(List.of(), offers(game.use(trader("othermod", scan + "mode = \"modid\"\nmodid = \"othermod\"\n"))));
        ConfigurableTraderEntity byTag = trader("bytag", scan + "mode = \"tag\"\ntag = \"forge:ingots/iron\"\n");
        assertEquals(List.of("4 minecraft:iron_ingot -> 1 minecraft:emerald"), offers(game.use(byTag)));
        // Adding 64 iron makes 68 held, which is enough for the bulk count of 8, so the tag offer
        // turns into 8 -> 3.
        game.give("minecraft:iron_ingot", 64);
        assertEquals(List.of("8 minecraft:iron_ingot -> 3 minecraft:emerald"), offers(game.use(byTag)));
        // With a whitelist, the iron tag no longer yields an offer: string at 8 meets the bulk
        // count, and leather, with only 2 held, is absent.
        assertEquals(List.of("8 minecraft:string -> 3 minecraft:emerald"),
                offers(game.use(trader("listed", scan + "mode = \"tag\"\ntag = \"forge:ingots/iron\"\nwhitelist = [\"minecraft:string\", \"minecraft:leather\"]\n"))));
        assertEquals(List.of(), offers(game.use(trader("off", scan + "mode = \"off\"\n"))));
    }

    @Test
    void anAttackRaisesPricesForAMinute() {
        // One hit raises the price by attacked_price_penalty, from 4 to 6. After 61 seconds, past
        // the minute the penalty lasts, it is back to 4.
        ConfigurableTraderEntity trader = trader("merchant", BREAD + "[behavior]\nattacked_price_penalty = 2\n");
        game.player.m_5706_(trader);
        assertEquals("6 minecraft:emerald", game.use(trader).get(0).m_45358_().toString());
        game.seconds(61);
        assertEquals("4 minecraft:emerald", game.use(trader).get(0).m_45358_().toString());
    }

    @Test
    void reputationStepsChangePricesAndHatedPlayersAreRefused() {
        ConfigurableTraderEntity trader = trader("merchant", BREAD);
        String key = TraderReputationManager.getReputationKey(trader);
        // The steps add up: +25 gives 25 and a price of 3, +35 gives 60 and a price of 2, -60
        // gives 0 and the base 4, and -25 gives -25 and a price of 6.
        int[][] steps = {{25, 3}, {35, 2}, {-60, 4}, {-25, 6}};
        for (int[] step : steps) {
            TraderReputationManager.addReputation(game.level, game.player, key, step[0], "test");
            assertEquals(step[1] + " minecraft:emerald", game.use(trader).get(0).m_45358_().toString());
        }
        // A further -50 brings the total to -75, which is Hated, so use is refused and the message
        // states the score.
        TraderReputationManager.addReputation(game.level, game.player, key, -50, "test");
        assertNull(game.use(trader));
        assertEquals("Merchant refuses to trade with you. Reputation: -75 (Hated)", game.lastChat());
    }

    @Test
    void theDailySaleIsTheSameOnEveryReopeningThatDay() {
        // A sale_chance of 1.0 always discounts, here by 1, from 4 to 3.
        ConfigurableTraderEntity always = trader("always", BREAD + "[behavior]\nsale_chance = 1.0\nsale_discount = 1\n");
        assertEquals("3 minecraft:emerald", game.use(always).get(0).m_45358_().toString());

        // Twelve copies at a 0.5 chance make it near certain that both the sale price of 2 and the
        // full price of 4 appear. Opening the screen again must give the identical list, so each
        // trade's roll holds for the day.
        ConfigurableTraderEntity sometimes = trader("sometimes", BREAD.repeat(12) + "[behavior]\nsale_chance = 0.5\nsale_discount = 2\n");
        List<String> first = offers(game.use(sometimes));
        assertTrue(first.contains("4 minecraft:emerald -> 2 minecraft:bread"));
        assertTrue(first.contains("2 minecraft:emerald -> 2 minecraft:bread"));
        assertEquals(first, offers(game.use(sometimes)));
    }

    @Test
    void aCompletedTradeGainsReputationOncePerTraderAndDay() {
        game.give("minecraft:emerald", 64);
        ConfigurableTraderEntity trader = trader("merchant", BREAD);
        game.use(trader);
        // The first completed trade gives +1 with its chat line. The second the same day adds
        // nothing, so the total stays at 1.
        game.player.f_36096_.takeResult(0);
        assertTrue(game.chat.contains("Reputation +1 | Merchant: 1/100 (Neutral) | trade completed"));
        game.player.f_36096_.takeResult(0);
        assertEquals(1, TraderReputationManager.getReputation(trader, game.player));

        ConfigurableTraderEntity other = game.spawn("merchant");
        game.use(other);
        game.player.f_36096_.takeResult(0);
        assertEquals(1, TraderReputationManager.getReputation(other, game.player));

        // 24000 is one Minecraft day in ticks. After this call the same trader grants again,
        // reaching 2.
        game.level.m_8615_(24000L);
        game.use(trader);
        game.player.f_36096_.takeResult(0);
        assertEquals(2, TraderReputationManager.getReputation(trader, game.player));
    }

    @Test
    void theDailyCapOfZeroGivesNothingAndMinusOneIsUnlimited() {
        game.give("minecraft:emerald", 64);
        ConfigurableTraderEntity trader = trader("merchant", BREAD);
        // Each pair is a cap and the gain expected from three trades. Each edit's from text is the
        // value the previous pass left: the default 1 for the first pass, then the 0 it wrote.
        for (int[] cap : new int[][] {{0, 0}, {-1, 3}}) {
            game.editConfig("reputation.toml", "trade_reputation_daily_cap = " + (cap[0] == 0 ? 1 : 0), "trade_reputation_daily_cap = " + cap[0]);
            game.command("/bravefen reload");
            int before = TraderReputationManager.getReputation(trader, game.player);
            game.use(trader);
            for (int i = 0; i < 3; i++) {
                game.player.f_36096_.takeResult(0);
            }
            assertEquals(cap[1], TraderReputationManager.getReputation(trader, game.player) - before);
        }
    }

    @Test
    void reputationIsKeptInTheWorldSaveAcrossARestart() {
        game.give("minecraft:emerald", 8);
        ConfigurableTraderEntity trader = trader("merchant", BREAD);
        game.use(trader);
        game.player.f_36096_.takeResult(0);
        game.restart();

        // The trader object from before the restart is stale, so the loaded copy is found by
        // matching UUID. Its chat line shows that the 1 point survived in the world save.
        ConfigurableTraderEntity loaded = game.traders().stream().filter(t -> t.m_20148_().equals(trader.m_20148_())).findFirst().orElseThrow();
        game.use(loaded);
        assertTrue(game.chat.contains("Merchant reputation: 1/100 (Neutral)"));
    }
}
