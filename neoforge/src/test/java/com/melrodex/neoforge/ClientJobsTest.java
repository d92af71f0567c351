/*
 * Checks jobs the client starts with its own input on the shared NeoForge boot. PlayJobsTest
 * supplies the plumbing: floors, placing, looking, clicks and sneaking. Each test works at its own
 * x (11100 to 11700) at z 11100, reads both the server's objects and the client's copies, and
 * clears what it spawned.
 */
package com.melrodex.neoforge;

import static com.melrodex.neoforge.PlayJobsTest.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.daruma.DarumaOtoshi;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.client.fukuwarai.FukuwaraiClient;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.koma.KomaEntity;
import com.melrodex.registry.ModItems;
import com.melrodex.client.shishimai.ShishimaiClient;
import com.melrodex.util.PlayerData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Boot;

/** Jobs started by the client's own input (koma, daruma otoshi, fukuwarai, shishimai): the client acts on its copy of what the server holds. */
class ClientJobsTest {
    static final Boot B = Booted.BOOT;
    final ServerPlayer p = B.player;
    final ServerLevel level = B.overworld;
    /** The shared plumbing: the player's places and hands, saved and put back around each test. */
    final PlayJobsTest play = new PlayJobsTest();

    /**
     * Runs before each test so that restore can put the player's places and hands back.
     */
    @BeforeEach
    void save() {
        play.save();
    }

    @AfterEach
    void restore() {
        play.restore();
    }

    /** A stone floor around (x, z) with the block item placed at (x, 64, z), the player dz blocks south of it facing it. */
    BlockPos stage(int x, int z, int dz, Item block) {
        play.floor(x, z, 8);
        // Yaw 180 faces north, toward smaller z. stage(11300, 11100, 2, ...) puts the player at
        // (11300.5, 64, 11102.5), two blocks south of (11300, 64, 11100).
        play.place(x + 0.5, 64, z + dz + 0.5, 180, 0);
        BlockPos pos = new BlockPos(x, 64, z);
        // A null block leaves just the floor and the player, as the koma and shishimai tests use.
        if (block != null) play.placeBlock(block, pos);
        return pos;
    }

    /** A right click on the block's south face holding the stack, as the server's game mode takes it from the client. */
    void useOn(BlockPos pos, ItemStack held) {
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The south face is the one facing the player staged south of the block.
        play.useBlock(pos, Direction.SOUTH);
    }

    /** Everything but players within r blocks of the spot goes. */
    void clear(BlockPos at, int r) {
        // AABB(at) is the one-block box, and inflate(r) grows it r blocks each way, so r = 4
        // clears a 9 by 9 by 9 box in the server level.
        level.getEntitiesOfClass(Entity.class, new AABB(at).inflate(r), e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
    }


    // ---- koma snap

    @Test
    void attackKeyAtATopsLandingSnapsItsSpinUp() {
        stage(11100, 11100, 0, null);
        KomaEntity top = play.throwKoma(22);
        // Up to 100 ticks for the top to land and start spinning.
        for (int i = 0; i < 100 && !top.isSpinning(); i++) B.tick();
        assertTrue(top.isSpinning(), "the top lands spinning");
        float landed = top.omega();
        click(0);
        // The click must lift omega by more than 10%: a top that landed at 10 must pass 11.
        assertTrue(top.omega() > landed * 1.1F, "the attack key at the landing snaps it: " + landed + " -> " + top.omega());
        top.discard();
    }

    // ---- daruma otoshi

    @Test
    void chargedAttackKeyStrikeKnocksADiscOut() {
        BlockPos pos = stage(11300, 11100, 2, ModItems.DARUMA_OTOSHI.get());
        DarumaOtoshiBlockEntity toy = (DarumaOtoshiBlockEntity) level.getBlockEntity(pos);
        assertNotNull(toy, "the daruma otoshi stands");
        // Kozuchi in hand, looking at the bottom disc's front; the swing charges up.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KOZUCHI.get()));
        B.tick(); // the client stands where the server put it, then turns; the server has the look a tick later
        // Aims at the bottom centre raised by one more than DarumaOtoshi.discY(0) in sixteenths of
        // a block, and moved 5/16 block toward the player's side.
        PlayJobsTest.lookAt(Vec3.atBottomCenterOf(pos).add(0, (DarumaOtoshi.discY(0) + 1) / 16.0, 5 / 16.0));
        // 20 ticks to charge the kozuchi's swing before the first strike.
        play.ticks(20);
        click(0);
        play.ticks(2);
        assertEquals(4, toy.count(), "a charged strike knocks the bottom disc out: " + toy.describe());
        // The same count is read from the client level's copy of the block entity.
        assertEquals(4, ((DarumaOtoshiBlockEntity) B.client.level.getBlockEntity(pos)).count(), "and the client sees it gone");
        // The kozuchi's attack speed sets when the swing is charged again: 5 ticks on, a strike only slides a disc.
        float before = toy.z(0);
        // With the 2 ticks above, the next click comes 5 ticks after the first strike.
        play.ticks(3);
        assertTrue(B.client.player.getAttackStrengthScale(0) < 1, "the client's aim marker shows the swing still charging");
        click(0);
        // 13 ticks after the weak strike pass the 12.5 ticks the swing needs, so the click after
        // this one strikes at full charge.
        play.ticks(13);
        assertEquals(4, toy.count(), "a strike 5 ticks after the last is weak: the disc stays");
        assertTrue(toy.z(0) != before, "though it slides");
        click(0);
        play.ticks(2);
        assertEquals(3, toy.count(), "once the swing is charged again (12.5 ticks) it strikes hard");
        clear(pos, 4);
    }

    // ---- fukuwarai

    @Test
    void seatedAtTheTableScrollTurnsAndTheUseKeyPlacesAPart() {
        BlockPos pos = stage(11500, 11100, 2, ModItems.CHABUDAI.get());
        PlayerData.of(p).remove("melrodex_fukuwarai_day"); // the shared world outlives a day
        // The first use is with the fukuwarai in hand and the second with an empty hand; after
        // both the table must be PLAYING.
        useOn(pos, new ItemStack(ModItems.FUKUWARAI.get()));
        useOn(pos, ItemStack.EMPTY);
        ChabudaiBlockEntity table = (ChabudaiBlockEntity) level.getBlockEntity(pos);
        assertEquals(ChabudaiBlockEntity.Stage.PLAYING, table.stage(), "seated: the game begins");
        // Blindfolded, with the first part in hand as the client sees it.
        ChabudaiBlockEntity seen = null;
        // Waits up to 200 ticks until the client is seated at its copy of the table and that copy
        // shows a part in hand at the client's game time.
        for (int i = 0; i < 200 && (seen == null || seen.inHand(B.client.level.getGameTime()) == null); i++) {
            B.tick();
            seen = FukuwaraiClient.seatedAt(B.client);
        }
        assertNotNull(seen, "the client sits at its copy of the table");
        // Window 0, x offset 0, y offset 1: one notch, through MouseHandlerMixin's scroll hook,
        // counted as one turn on the server's table.
        B.client.mouseHandler.onScroll(0, 0, 1);
        assertEquals(1, table.turns(), "a scroll notch turns the part in hand");
        // Read from the server's table before the use click, to compare with the rotation the
        // placed part keeps.
        float turned = table.handTurn(1);
        click(1);
        play.ticks(1);
        assertEquals(1, table.parts().size(), "the use key puts it down");
        assertEquals(turned, table.parts().get(0).rot(), 1e-3, "turned");
        // Press, then release, of the sneak key.
        PlayJobsTest.sneak(true);
        PlayJobsTest.sneak(false);
        assertNull(p.getVehicle(), "the sneak key stands the player up from the table");
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        clear(pos, 6);
    }

    // ---- shishimai

    @Test
    void aDanceClackedOnTheBeatEarnsOhineri() {
        stage(11700, 11100, 0, null);
        for (int i = 0; i < 4; i++) {
            Villager v = EntityType.VILLAGER.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
            // Four villagers on a 4.3-block circle around the player at 0, 90, 180 and 270
            // degrees: i = 1 gives cos ≈ 0 and sin = 1, so (x, z + 4.3).
            v.snapTo(p.getX() + 4.3 * Math.cos(i * Math.PI / 2), 64, p.getZ() + 4.3 * Math.sin(i * Math.PI / 2), 0, 0);
            level.addFreshEntity(v);
        }
        PlayerData.of(p).remove("melrodex_ohineri_day"); // the shared player's purse for the day
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.SHISHIGASHIRA.get()));
        play.ticks(1);
        // Sneak-use starts the dance; then the use key clacks on each beat the client counts.
        PlayJobsTest.sneak(true);
        click(1);
        play.ticks(1);
        PlayJobsTest.sneak(false);
        // The client player's entity id keys ShishimaiClient's dance state.
        int id = B.client.player.getId();
        assertTrue(ShishimaiClient.dancing(id), "the client dances to the server's start");
        int clacks = 0;
        // At most 1100 ticks, ending early once the client stops dancing.
        for (int i = 0; i < 1100 && ShishimaiClient.dancing(id); i++) {
            double beat = ShishimaiClient.beats(id);
            // Clacks when the beat count is within 0.05 of a whole beat: 3.97 is 0.03 from 4 and
            // clacks, while 3.9 is 0.1 away and does not. Negative counts never clack.
            if (beat >= 0 && Math.abs(beat - Math.round(beat)) < 0.05) {
                click(1);
                clacks++;
            }
            B.tick();
        }
        // The dance runs 96 beats, with one clack each.
        assertEquals(96, clacks, "a clack on every beat");
        // 80 more ticks for the crowd's tips to reach the inventory.
        play.ticks(80);
        assertTrue(p.getInventory().countItem(ModItems.OHINERI.get()) > 0, "the crowd tips ohineri");
        // Radius 16 takes in the villagers at 4.3 blocks and anything they dropped.
        clear(p.blockPosition(), 16);
    }
}
