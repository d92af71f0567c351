/*
 * Builds a layered mochi offering on a stand through STAGE values 0 to 3, driven by player clicks:
 * useItemOn adds mochi and then the MIKAN, and once the block is CRACKED splits it with the KINE.
 * useWithoutItem shows hints or, when sneaking, takes one layer back. STAGE selects the outline
 * from SHAPES and decides what is returned or dropped, while completion, splitting and layer
 * removal clear BLESSED and CRACKED. Completing an offering in the Overworld registers its
 * position as a shrine in NewYearData, and splitting, removing the top layer or removing the block
 * unregisters it. Arrival and splitting effects are sent as block events and drawn on the client
 * by triggerEvent.
 */
package com.melrodex.block;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 鏡餅。三宝の上に搗き立ての餅と橙を右クリックで段積みする。
 *
 * <p>段数:
 * <ol>
 *   <li>三宝 + 餅2個</li>
 *   <li>+ 餅1個</li>
 *   <li>+ 橙（=供え完成）</li>
 * </ol>
 * 完成した鏡餅はオーバーワールドでは社として登録され、割れた後に杵で鏡開きできる。
 */
public class KagamiMochiBlock extends HorizontalDirectionalBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone; codec() returns this instance.
     */
    public static final MapCodec<KagamiMochiBlock> CODEC = simpleCodec(KagamiMochiBlock::new);
    /** 0..3 の段積みステージ。3 で供え完成。 */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 3);
    /** 福が宿っている状態。鏡開きで欠片が出る。 */
    public static final BooleanProperty BLESSED = BooleanProperty.create("blessed");
    /** 割れて鏡開きできる状態。 */
    public static final BooleanProperty CRACKED = BooleanProperty.create("cracked");

    /** blockEvent ID: 歳神の到来演出。 */
    public static final int EVENT_ARRIVE = 1;
    /** blockEvent ID: 鏡開きの演出。param=1 は福入り、param=0 は通常。 */
    public static final int EVENT_BIRAKI = 2;

    /** 段ごとの当たり判定。 */
    private static final VoxelShape SANBO = Shapes.or(
            Block.box(2, 5, 2, 14, 7, 14),
            Block.box(3, 0, 3, 13, 5, 13));
    private static final VoxelShape LARGE = Block.box(3, 6, 3, 13, 10, 13);
    private static final VoxelShape SMALL = Block.box(4, 10, 4, 12, 13, 12);
    /**
     * Indexed directly by STAGE, so the array needs exactly four entries for values 0..3. Each
     * entry adds one layer, and the stage 3 top piece reaches 16.5 pixels, slightly above the
     * block's top face.
     */
    private static final VoxelShape[] SHAPES = {
            SANBO,
            Shapes.or(SANBO, LARGE),
            Shapes.or(SANBO, LARGE, SMALL),
            Shapes.or(SANBO, LARGE, SMALL, Block.box(6, 13, 6, 10, 16.5, 10))
    };

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public KagamiMochiBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STAGE, 0)
                .setValue(BLESSED, false)
                .setValue(CRACKED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STAGE, BLESSED, CRACKED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces the placing player: a player looking north places it with FACING south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES[state.getValue(STAGE)];
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Needs a sturdy upward face on the block directly below; air below fails the check.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighborState,
            RandomSource rand) {
        // Only a change below can remove the block by turning it into air; updates from other
        // directions keep the state unchanged.
        return (dir == Direction.DOWN && !state.canSurvive(level, pos))
                ? Blocks.AIR.defaultBlockState() : state;
    }

    /** 右クリックで段積み。完成後は杵で鏡開き。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        int stage = state.getValue(STAGE);
        if (stage < 2 && stack.is(ModItems.TSUKITATE_MOCHI.get())) {
            // Holding one mochi at stage 0 in survival shows the need_two message and returns
            // CONSUME without changing anything; creative players skip both the count check and
            // the shrink.
            int need = stage == 0 ? 2 : 1; // 最初の段は餅2個、次の段は1個
            if (stack.getCount() < need && !player.getAbilities().instabuild) {
                if (!level.isClientSide()) {
                    player.sendOverlayMessage(Component.translatable("message.melrodex.kagami.need_two"));
                }
                // CONSUME marks the click as handled, so the empty-hand hints in useWithoutItem
                // don't run.
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide()) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(need);
                }
                // Stacking only raises STAGE; BLESSED and CRACKED keep whatever values they had at
                // this step.
                level.setBlock(pos, state.setValue(STAGE, stage + 1), Block.UPDATE_ALL);
                // Pitch rises per layer, 1.1 for the first and 1.25 for the second, and the
                // particles below likewise start 0.2 higher per stage.
                level.playSound(null, pos, ModSounds.USU_INSERT.get(), SoundSource.BLOCKS, 0.8f, 1.1f + stage * 0.15f);
                if (level instanceof ServerLevel server) {
                    server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, ModItems.TSUKITATE_MOCHI.get()),
                            pos.getX() + 0.5, pos.getY() + 0.7 + stage * 0.2, pos.getZ() + 0.5, 6, 0.2, 0.05, 0.2, 0.04);
                }
            }
            return InteractionResult.SUCCESS;
        }
        // 餅の上に橙で、供え完成 (stage→3)。
        if (stage == 2 && stack.is(ModItems.MIKAN.get())) {
            if (!level.isClientSide()) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                // Completion resets BLESSED and CRACKED, so each new offering starts unblessed and
                // must be cracked again before the KINE can split it.
                level.setBlock(pos, state.setValue(STAGE, 3).setValue(BLESSED, false).setValue(CRACKED, false),
                        Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1f, 1.2f);
                ModAdvancements.grant(player, "kagami_mochi");
                if (level instanceof ServerLevel server) {
                    // Only Overworld offerings are registered as shrines, and the message below
                    // differs by dimension to match.
                    if (server.dimension() == Level.OVERWORLD) {
                        NewYearData.get(server).addShrine(pos);
                    }
                    server.sendParticles(ModParticles.GOLD_SPARKLE.get(), pos.getX() + 0.5, pos.getY() + 1.0,
                            pos.getZ() + 0.5, 14, 0.3, 0.25, 0.3, 0.03);
                    // オーバーワールドなら新年までの日数を、それ以外では対象外であることを告げる。
                    player.sendOverlayMessage(server.dimension() == Level.OVERWORLD
                            ? countdown(server)
                            : Component.translatable("message.melrodex.kagami.not_overworld"));
                }
            }
            return InteractionResult.SUCCESS;
        }
        // 完成した鏡餅は割れていれば杵で鏡開きできる。
        if (stage == 3 && stack.is(ModItems.KINE.get())) {
            // An uncracked offering is not split; the message depends on BLESSED, and CONSUME
            // still keeps the empty-hand path from running.
            if (!state.getValue(CRACKED)) {
                if (!level.isClientSide()) {
                    player.sendOverlayMessage(Component.translatable(state.getValue(BLESSED)
                            ? "message.melrodex.kagami.not_hard" : "message.melrodex.kagami.wait_for_god"));
                }
                return InteractionResult.CONSUME;
            }
            if (!level.isClientSide()) {
                // The client returned earlier, so on this branch the level is the server's
                // ServerLevel and the cast matches.
                kagamiBiraki((ServerLevel) level, pos, state, player);
            }
            return InteractionResult.SUCCESS;
        }
        // Any other held item falls through to useWithoutItem, so clicking with an unrelated item
        // still shows hints or removes a layer.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Maps the day count from NewYearManager to a message: negative means the new year has passed,
     * 0 is today, 1 is tomorrow, and larger values are passed as an argument, so 5 yields
     * complete_days with 5.
     */
    private static Component countdown(ServerLevel server) {
        long days = NewYearManager.daysUntilNewYear(server);
        if (days < 0) return Component.translatable("message.melrodex.kagami.complete");
        if (days == 0) return Component.translatable("message.melrodex.kagami.complete_today");
        if (days == 1) return Component.translatable("message.melrodex.kagami.complete_tomorrow");
        return Component.translatable("message.melrodex.kagami.complete_days", days);
    }

    /** 鏡開き。福入りなら加護付きの欠片 8〜10 個、そうでなければ切り餅 4 個と橙を落とし、三宝に戻す。 */
    private static void kagamiBiraki(ServerLevel level, BlockPos pos, BlockState old, Player player) {
        boolean blessed = old.getValue(BLESSED);
        ItemStack result;
        if (blessed) {
            // nextInt(3) gives 0 to 2, so the blessed drop is 8, 9 or 10 pieces.
            result = new ItemStack(ModItems.KAGAMI_KAKERA.get(), 8 + level.getRandom().nextInt(3));
            // この社に記録された加護を欠片に写す。
            NewYearData.HomeBlessing home = NewYearData.get(level).blessings().get(pos);
            // If no blessing is recorded at this position, the component is set to an empty list;
            // this lookup runs before removeShrine further down.
            List<Engi> aspects = new ArrayList<>(home != null ? home.aspects() : List.of());
            result.set(ModDataComponents.BLESSING.get(), List.copyOf(aspects));
        } else {
            result = new ItemStack(ModItems.KIRI_MOCHI.get(), 4);
        }
        // Both stacks drop at the same point just below the block top, and the MIKAN comes back
        // whether or not the offering was blessed.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, result);
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                new ItemStack(ModItems.MIKAN.get()));
        // Going back to stage 0 leaves the stand in place with its facing unchanged.
        level.setBlock(pos, old.setValue(STAGE, 0).setValue(BLESSED, false).setValue(CRACKED, false),
                Block.UPDATE_ALL);
        NewYearData.get(level).removeShrine(pos);
        level.playSound(null, pos, ModSounds.KAGAMI_CRACK.get(), SoundSource.BLOCKS, 1f, 1.0f);
        level.playSound(null, pos, ModSounds.USU_POUND_PERFECT.get(), SoundSource.BLOCKS, 0.8f, 0.8f);
        // The param tells triggerEvent which item's chips to scatter and whether to add gold
        // sparkles.
        level.blockEvent(pos, old.getBlock(), EVENT_BIRAKI, blessed ? 1 : 0);
        player.sendOverlayMessage(Component.translatable(blessed
                ? "message.melrodex.kagami.biraki_blessed" : "message.melrodex.kagami.biraki"));
        player.awardStat(Stats.ITEM_USED.get(ModItems.KINE.get()));
    }

    /** クライアント側で blockEvent の演出を出す。 */
    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // On the server, returning true for the two known ids is what lets the game forward the
        // block event to clients; the effects themselves are drawn only in the client branch
        // below.
        if (!level.isClientSide()) {
            return id == EVENT_ARRIVE || id == EVENT_BIRAKI;
        }
        Vec3 top = Vec3.atBottomCenterOf(pos).add(0, 1.0, 0);
        var rand = level.getRandom();
        if (id == EVENT_ARRIVE) {
            for (int i = 0; i < 24; i++) {
                // 24 particles spaced 15 degrees apart move outward at speed 0.16, forming a ring
                // just below the top point.
                double ring = i / 24.0 * Math.PI * 2;
                level.addParticle(ModParticles.GOLD_SPARKLE.get(), top.x, top.y - 0.2, top.z,
                        Math.cos(ring) * 0.16, 0.02, Math.sin(ring) * 0.16);
            }
            Fx.popText(top.add(0, 0.9, 0), "message.melrodex.toshigami.welcome",
                    0xFFE08A, 0x5A2A00, 1.0f);
            return true;
        }
        if (id == EVENT_BIRAKI) {
            // 欠片か切り餅の粒を飛び散らせる。param=1 は金の粒子も加える。
            Item scatter = param == 1 ? ModItems.KAGAMI_KAKERA.get() : ModItems.KIRI_MOCHI.get();
            var chips = ItemStackTemplate.fromNonEmptyStack(new ItemStack(scatter));
            // 26 chip particles burst upward at 0.15 to 0.35, with a random sideways spread of up
            // to 0.175 in each horizontal axis.
            for (int i = 0; i < 26; i++) {
                level.addParticle(new ItemParticleOption(ParticleTypes.ITEM, chips), top.x, top.y - 0.3, top.z,
                        (rand.nextDouble() - 0.5) * 0.35, 0.15 + rand.nextDouble() * 0.2, (rand.nextDouble() - 0.5) * 0.35);
            }
            level.addParticle(ModParticles.IMPACT_RING.get(), top.x, pos.getY() + 0.45, top.z, 0, 0, 0);
            if (param == 1) {
                for (int i = 0; i < 20; i++) {
                    level.addParticle(ModParticles.GOLD_SPARKLE.get(), top.x, top.y - 0.3, top.z,
                            (rand.nextDouble() - 0.5) * 0.2, 0.05 + rand.nextDouble() * 0.12, (rand.nextDouble() - 0.5) * 0.2);
                }
            }
            Fx.popText(top.add(0, 0.6, 0), "message.melrodex.kagami.paka",
                    0xFFFFFF, 0x6A3A10, 1.1f);
            return true;
        }
        // Unknown ids are left unhandled on the client as well.
        return false;
    }

    /** 右クリックでステージ確認。しゃがみ右クリックで1段撤去。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        int stage = state.getValue(STAGE);
        // Sneaking at stage 0 falls through to the hint below, since there is no layer to take
        // back.
        if (player.isSecondaryUseActive() && stage != 0) {
            // 福が宿った供えは崩せない。
            if (stage == 3 && state.getValue(BLESSED)) {
                if (!level.isClientSide()) {
                    player.sendOverlayMessage(Component.translatable("message.melrodex.kagami.hint_blessed"));
                }
                return InteractionResult.SUCCESS;
            }
            if (!level.isClientSide()) {
                // 最上段が橙なら橙を、それ以外は餅を (段1なら2個) 返す。
                ItemStack back = stage == 3
                        ? new ItemStack(ModItems.MIKAN.get())
                        : new ItemStack(ModItems.TSUKITATE_MOCHI.get(), stage == 1 ? 2 : 1);
                // The returned items match what adding that layer cost: stage 1 gives back 2
                // mochi, stage 2 one mochi, stage 3 the MIKAN. If the inventory can't take them,
                // they are dropped at the player.
                if (!player.getInventory().add(back)) {
                    player.drop(back, false, Prediction.SERVER_ONLY);
                }
                // Taking a layer back clears BLESSED and CRACKED, and the shrine entry is removed
                // only when leaving stage 3.
                level.setBlock(pos, state.setValue(STAGE, stage - 1).setValue(BLESSED, false).setValue(CRACKED, false),
                        Block.UPDATE_ALL);
                if (stage == 3 && level instanceof ServerLevel server) {
                    NewYearData.get(server).removeShrine(pos);
                }
            }
            return InteractionResult.SUCCESS;
        }
        // Hints are sent only on the server, but both sides return SUCCESS.
        if (level instanceof ServerLevel server) {
            Component hint = switch (stage) {
                case 0 -> Component.translatable("message.melrodex.kagami.hint0");
                case 1 -> Component.translatable("message.melrodex.kagami.hint1");
                case 2 -> Component.translatable("message.melrodex.kagami.hint2");
                // At stage 3 CRACKED takes priority over BLESSED, and only an offering with
                // neither flag shows the countdown.
                default -> state.getValue(CRACKED) ? Component.translatable("message.melrodex.kagami.hint_cracked")
                        : state.getValue(BLESSED)
                        ? Component.translatable("message.melrodex.kagami.hint_blessed")
                        : countdown(server);
            };
            player.sendOverlayMessage(hint);
        }
        return InteractionResult.SUCCESS;
    }

    /** 撤去時、積んだ餅と橙を落とし、社の登録を外す。 */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // Counts the mochi already stacked: stage 1 holds 2, stages 2 and 3 hold 3. For example,
        // removing a finished offering drops 3 TSUKITATE_MOCHI plus 1 MIKAN.
        int bases = state.getValue(STAGE) >= 2 ? 3 : state.getValue(STAGE) == 1 ? 2 : 0;
        if (bases > 0) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                    new ItemStack(ModItems.TSUKITATE_MOCHI.get(), bases));
        }
        if (state.getValue(STAGE) == 3) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                    new ItemStack(ModItems.MIKAN.get()));
        }
        // The shrine entry is removed at every stage, not only at stage 3.
        NewYearData.get(level).removeShrine(pos);
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
    }

    /** 福が宿っている間は金色の粒子が漂う。 */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        // One call in three spawns a sparkle on a circle of radius 0.4 around the centre, between
        // 0.6 and 1.2 above the base.
        if (state.getValue(BLESSED) && rand.nextInt(3) == 0) {
            double angle = rand.nextDouble() * Math.PI * 2;
            level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                    pos.getX() + 0.5 + Math.cos(angle) * 0.4,
                    pos.getY() + 0.6 + rand.nextDouble() * 0.6,
                    pos.getZ() + 0.5 + Math.sin(angle) * 0.4, 0, 0.015, 0);
        }
    }

    /** ピックでは三宝を返す。 */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean halfTransparent) {
        // The same SANBO item is returned at every stage.
        return new ItemStack(ModItems.SANBO.get());
    }
}
