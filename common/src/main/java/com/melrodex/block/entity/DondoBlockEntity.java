/*
 * Runs a bonfire pyre block. While it is unlit, players stack fuel onto it one item at a time, and
 * fill, offerings and yorishiro decorations are counted as they go. Once fill reaches MIN_FILL a
 * fire starter lights it, and from then on the phase comes only from the game time elapsed since
 * litTime. The server tick keeps the block's FIRE property in step with the phase, flies kakizome
 * sheets, tries the send-off, burns items and entities in the flames and warms nearby players. The
 * client tick and block events draw the effects, and state moves through NBT saves and update
 * tags.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.DondoBlock;
import com.melrodex.compat.fd.FarmersDelight;
import com.melrodex.daruma.Wishes;
import com.melrodex.dondo.Dondo;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.fx.Fx;
import com.melrodex.item.MochiPoleItem;
import com.melrodex.kakizome.Kakizome;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.omikuji.Fortune;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.registry.ModTags;
import com.melrodex.util.NbtCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DondoBlockEntity extends BlockEntity {
	/**
	 * Order a lit pyre moves through as time passes; phase(long) picks one from elapsed ticks, and
	 * UNLIT is used only while litTime holds the sentinel.
	 */
	public enum Phase {UNLIT, IGNITE, BLAZE, COLLAPSE, EMBERS, ASH}

	/**
	 * Fill is capped here; offerings can still be stacked once it is reached.
	 */
	public static final int MAX_FILL = 48;
	/**
	 * Least fill needed before light() accepts a fire starter.
	 */
	public static final int MIN_FILL = 12;
	/**
	 * Length of the ignite phase in ticks; the blaze phase follows and its length varies with
	 * fill.
	 */
	public static final int IGNITE = 160;
	public static final int COLLAPSE = 40;
	public static final int EMBERS = 3600;
	/**
	 * Ticks after the ignite phase ends before serverTick starts trying the send-off.
	 */
	public static final int ASCENT_DELAY = 100;

	/**
	 * Block event ids sent through level.blockEvent and drawn in triggerEvent; the server returns
	 * true for ids 1 to 4.
	 */
	public static final int EVENT_POP = 1;
	public static final int EVENT_COLLAPSE = 2;
	public static final int EVENT_LIGHT = 3;
	public static final int EVENT_BURN = 4;

	/**
	 * Sentinel for an unlit pyre; litTime is compared with it instead of a separate flag.
	 */
	private static final long UNLIT = Long.MIN_VALUE;
	/**
	 * Cap on entries in stacked; stack() refuses at the cap and burn() stops appending once it is
	 * reached.
	 */
	private static final int MAX_STACKED = 64;

	/**
	 * One-count stacks in the order they were placed; sneaking with an empty hand takes back the
	 * last one.
	 */
	private final List<ItemStack> stacked = new ArrayList<>();
	private long litTime = UNLIT;
	/**
	 * Blaze length in ticks, set once at lighting as 400 + 12 * fill.
	 */
	private int blaze;
	/**
	 * Set by recount() from stacked, and also set directly by burn() for offerings that may never
	 * enter stacked, such as kakizome.
	 */
	private boolean sacred;
	private int yorishiro;
	/**
	 * True once the send-off has been settled either way, so tryAscent stops running.
	 */
	private boolean ascended;
	/**
	 * True once launchSheets has fired, so stacked sheets fly only once per burn.
	 */
	private boolean sheetsFlown;
	private int fill;
	/**
	 * Game time of the last pop event seen on this client; it starts halfway to Long.MIN_VALUE so
	 * that the current time minus it stays huge without overflowing.
	 */
	public long clientPopTime = Long.MIN_VALUE / 2;
	/**
	 * Seed of the last pop, copied from the block event parameter.
	 */
	public int clientPopSeed;

	public DondoBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.DONDO.get(), pos, state);
	}

	public int fill() {
		return fill;
	}

	public boolean isLit() {
		return litTime != UNLIT;
	}

	public boolean isSacred() {
		return sacred;
	}

	public int yorishiro() {
		return yorishiro;
	}

	public int blazeTicks() {
		return blaze;
	}

	/**
	 * Read-only view; the list changes only through this class.
	 */
	public List<ItemStack> stacked() {
		return Collections.unmodifiableList(stacked);
	}

	public Phase phase() {
		return level == null ? Phase.UNLIT : phase(level.getGameTime());
	}

	/**
	 * Elapsed time is tested against cumulative bounds. For example, fill 24 gives blaze 688, so 0
	 * to 159 ticks is IGNITE, up to 847 is BLAZE, up to 887 is COLLAPSE, up to 4487 is EMBERS and
	 * ASH after that.
	 */
	public Phase phase(long time) {
		if (litTime == UNLIT) return Phase.UNLIT;
		long a = time - litTime;
		if (a < IGNITE) return Phase.IGNITE;
		if (a < IGNITE + blaze) return Phase.BLAZE;
		if (a < IGNITE + blaze + COLLAPSE) return Phase.COLLAPSE;
		if (a < IGNITE + blaze + COLLAPSE + EMBERS) return Phase.EMBERS;
		return Phase.ASH;
	}

	/**
	 * Ticks since lighting plus the partial tick, or -1 when there is no level or the pyre is
	 * unlit.
	 */
	public float age(float partialTick) {
		return level == null || litTime == UNLIT ? -1 : (float) (level.getGameTime() - litTime) + partialTick;
	}

	/**
	 * Elapsed tick at which blaze ends; serverTick fires the collapse event when t equals it, so
	 * the event happens once.
	 */
	public long blazeEnd() {
		return IGNITE + blaze;
	}

	/**
	 * Height of the flame top above the block base. During ignite the fuel cover height is eased
	 * by smoothstep, plus 0.6. During blaze it climbs from CROWN to CROWN + roar over 40 ticks,
	 * and roar runs from 1.2 up to 3.6 at fill 48 (fill 24 gives 2.4). Collapse lerps down to 1.6,
	 * and after that it stays at 0.9. A negative age returns 0.
	 */
	public float flameTop(float age) {
		if (age < 0) return 0;
		float cover = Dondo.coverHeight(fill);
		if (age < IGNITE) return cover * smooth(age / IGNITE) + 0.6F;
		float roar = 1.2F + 2.4F * fill / MAX_FILL;
		if (age < IGNITE + blaze) return Dondo.CROWN + roar * Math.min(1, (age - IGNITE) / 40.0F);
		float c = (age - IGNITE - blaze) / COLLAPSE;
		if (c < 1) return Mth.lerp(c, Dondo.CROWN + roar, 1.6F);
		return 0.9F;
	}

	/**
	 * Smoothstep 3t² - 2t³ after clamping t to 0..1; for example t = 0.5 gives 0.5 and t = 0.25
	 * gives 0.15625.
	 */
	private static float smooth(float t) {
		t = Mth.clamp(t, 0, 1);
		return t * t * (3 - 2 * t);
	}

	/**
	 * Returns 12 or 20 when the point lies inside the phase's hot zone, else 0. d is the
	 * horizontal distance from the block centre and y the height above the block base.
	 */
	public int heatAt(Vec3 at) {
		Phase phase = phase();
		if (phase == Phase.UNLIT || phase == Phase.ASH) return 0;
		double dx = at.x - (worldPosition.getX() + 0.5);
		double dz = at.z - (worldPosition.getZ() + 0.5);
		double d = Math.sqrt(dx * dx + dz * dz);
		double y = at.y - worldPosition.getY();
		float age = age(0);
		return switch (phase) {
			// During ignite the zone follows the fuel cone radius at that height, widened by 0.7,
			// up to the rising flame top.
			case IGNITE -> y >= 0 && y <= flameTop(age) && d <= Dondo.coneRadius((float) y) + 0.7 ? 12 : 0;
			case BLAZE, COLLAPSE -> y >= -0.2 && y <= flameTop(age) && d <= 2.1 ? 20 : 0;
			case EMBERS -> y >= 0 && y <= 1.9 && d <= 1.7 ? 12 : 0;
			case UNLIT, ASH -> 0;
		};
	}

	/**
	 * The checks run in order. A mochi pole always passes. In ash any item collects the ash. A
	 * fire starter lights only an unlit pyre. Any other item with fuel value is stacked when
	 * unlit, or tossed straight into the fire in any burning or embers phase. The client returns
	 * SUCCESS with the server so both agree, but only the server changes state.
	 */
	public InteractionResult useItem(ItemStack stack, Player player, InteractionHand hand) {
		if (level == null) return InteractionResult.TRY_WITH_EMPTY_HAND;
		Phase phase = phase();
		if (stack.getItem() instanceof MochiPoleItem) return InteractionResult.PASS;
		if (phase == Phase.ASH) {
			if (!level.isClientSide()) collectAsh(player);
			return InteractionResult.SUCCESS;
		}
		// Fire starters are tested before fuel value, so an item that is both lights the pyre and
		// is never stacked.
		if (Dondo.isFireStarter(stack)) {
			if (phase != Phase.UNLIT) return InteractionResult.TRY_WITH_EMPTY_HAND;
			if (!level.isClientSide()) light(stack, player, hand);
			return InteractionResult.SUCCESS;
		}
		int value = Dondo.fuelValue(stack);
		if (value <= 0) return InteractionResult.TRY_WITH_EMPTY_HAND;
		if (!level.isClientSide()) {
			if (phase == Phase.UNLIT) stack(stack, value, player);
			else toss(stack, player);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * On the server, sneaking on an unlit, non-empty pyre takes back the last stacked item and
	 * returns it without its offerer mark; otherwise it shows the status, or collects the ash in
	 * the ash phase.
	 */
	public InteractionResult useEmpty(Player player) {
		if (level == null) return InteractionResult.PASS;
		Phase phase = phase();
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		if (phase == Phase.ASH) collectAsh(player);
		else if (phase == Phase.UNLIT && player.isSecondaryUseActive() && !stacked.isEmpty()) {
			ItemStack back = forgetOfferer(stacked.remove(stacked.size() - 1));
			// Fill is clamped at zero because the removed item's fuel value is subtracted from a
			// total that was capped when items went on.
			fill = Math.max(0, fill - Dondo.fuelValue(back));
			recount();
			if (!player.getInventory().add(back)) player.drop(back, false, Prediction.SERVER_ONLY);
			changed();
			status(player);
		} else status(player);
		return InteractionResult.CONSUME;
	}

	/**
	 * The unlit status reports fill out of MAX_FILL and the yorishiro count, and switches to the
	 * ready wording once fill reaches MIN_FILL.
	 */
	private void status(Player player) {
		Component text = switch (phase()) {
			case UNLIT -> Component.translatable(fill >= MIN_FILL
					? "message.melrodex.dondo.status_ready"
					: "message.melrodex.dondo.status", fill, MAX_FILL, yorishiro);
			case IGNITE, BLAZE, COLLAPSE -> Component.translatable("message.melrodex.dondo.status_burning");
			case EMBERS -> Component.translatable("message.melrodex.dondo.status_embers");
			case ASH -> Component.translatable("message.melrodex.dondo.status_ash");
		};
		player.sendOverlayMessage(text);
	}

	/**
	 * Runs only on the server, hence the cast. An offering skips the fill cap but not the 64-entry
	 * cap. Fill is clamped, so fill 46 plus value 4 gives 48.
	 */
	private void stack(ItemStack stack, int value, Player player) {
		ServerLevel server = (ServerLevel) level;
		if ((fill >= MAX_FILL && !Dondo.isOffering(stack)) || stacked.size() >= MAX_STACKED) {
			player.sendOverlayMessage(Component.translatable("message.melrodex.dondo.full"));
			return;
		}
		if (refuseDecoration(stack, player)) return;
		// A single copy is taken before the hand stack shrinks; in creative the hand stack is left
		// whole.
		ItemStack one = stack.copyWithCount(1);
		if (!player.getAbilities().instabuild) stack.shrink(1);
		// Only wish daruma record who offered them, so that lighting can credit that player later.
		if (one.is(ModItems.WISH_DARUMA.get())) markOfferer(one, player);
		stacked.add(one);
		fill = Math.min(MAX_FILL, fill + value);
		recount();
		changed();
		boolean offering = Dondo.isOffering(one);
		level.playSound(null, worldPosition,
				offering ? SoundEvents.BAMBOO_PLACE : SoundEvents.GRASS_PLACE, SoundSource.BLOCKS,
				1, 0.8F + level.getRandom().nextFloat() * 0.3F);
		// The particle burst is centred at 60% of the new cover height and spread over a quarter
		// of it.
		float h = Dondo.coverHeight(fill);
		server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
						ItemStackTemplate.fromNonEmptyStack(new ItemStack(one.getItem()))),
				worldPosition.getX() + 0.5, worldPosition.getY() + h * 0.6, worldPosition.getZ() + 0.5,
				10, 0.6, h * 0.25, 0.6, 0.05);
		if (offering) {
			server.sendParticles(ModParticles.GOLD_SPARKLE.get(), worldPosition.getX() + 0.5,
					worldPosition.getY() + h * 0.6, worldPosition.getZ() + 0.5, 6, 0.5, 0.4, 0.5, 0.02);
		}
		status(player);
	}

	/**
	 * Burns one item at once at 1.4 blocks above the base centre; a player who is not a
	 * ServerPlayer is passed as null and gets no personal credit.
	 */
	private void toss(ItemStack stack, Player player) {
		if (refuseDecoration(stack, player)) return;
		ItemStack one = stack.copyWithCount(1);
		if (!player.getAbilities().instabuild) stack.shrink(1);
		burn(one, player instanceof ServerPlayer s ? s : null,
				Vec3.atBottomCenterOf(worldPosition).add(0, 1.4, 0));
		player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
	}

	/**
	 * Yorishiro decorations can't go on the fire while the god is still visiting;
	 * the player is told how long remains.
	 */
	private boolean refuseDecoration(ItemStack stack, @Nullable Player player) {
		// Returns false, and so allows the item, unless it is a yorishiro decoration and the god
		// is still visiting.
		if (!stack.is(ModTags.Items.YORISHIRO)
				|| !NewYearManager.godStillVisiting((ServerLevel) level)) {
			return false;
		}
		if (player != null) {
			long days = NewYearManager.daysUntilKoshogatsu((ServerLevel) level);
			// Zero or fewer days left uses the tonight message instead of a day count.
			MutableComponent message = days <= 0
					? Component.translatable("message.melrodex.dondo.matsu_no_uchi_tonight")
					: Component.translatable("message.melrodex.dondo.matsu_no_uchi", days);
			player.sendOverlayMessage(message.withStyle(ChatFormatting.YELLOW));
		}
		return true;
	}

	/**
	 * Rebuilds both counters from stacked alone; loadLegacy merges in saved values for offerings
	 * that were burned and never stacked.
	 */
	private void recount() {
		sacred = false;
		yorishiro = 0;
		for (ItemStack s : stacked) {
			if (Dondo.isOffering(s)) sacred = true;
			if (s.is(ModTags.Items.YORISHIRO)) yorishiro++;
		}
	}

	private void light(ItemStack starter, Player player, InteractionHand hand) {
		// Too little fill returns before the starter is used, so nothing is consumed.
		if (fill < MIN_FILL) {
			player.sendOverlayMessage(Component.translatable("message.melrodex.dondo.need_more", MIN_FILL));
			return;
		}
		// A fire charge is used up unless in creative, a damageable starter loses one durability
		// in the slot of the hand used, and any other starter is left as it was.
		if (starter.is(Items.FIRE_CHARGE)) {
			if (!player.getAbilities().instabuild) starter.shrink(1);
		}
		else if (starter.isDamageableItem()) {
			starter.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
					? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
		}
		litTime = level.getGameTime();
		// Example: the minimum fill of 12 gives 544 ticks of blaze, and the full 48 gives 976.
		blaze = 400 + 12 * fill;
		ascended = false;
		sheetsFlown = false;
		changed();
		// Flag 3 updates neighbours and sends the new FIRE state to clients.
		level.setBlock(worldPosition, getBlockState().setValue(DondoBlock.FIRE, DondoBlock.Fire.BURNING), 3);

		level.playSound(null, worldPosition, ModSounds.DONDO_IGNITE.get(), SoundSource.BLOCKS, 2.5F, 1);
		level.playSound(null, worldPosition, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1, 1);
		// Clients answer EVENT_LIGHT with a ring of flames in triggerEvent.
		level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_LIGHT, 0);
		Dondo.register(level, worldPosition);

		// Each stacked wish daruma is credited to its stored offerer; a missing mark or an offline
		// player passes null.
		for (ItemStack s : stacked) {
			if (!s.is(ModItems.WISH_DARUMA.get())) continue;
			UUID by = offerer(s);
			Wishes.offered(by == null ? null : ((ServerLevel) level).getServer().getPlayerList().getPlayer(by), s);
		}
		ModAdvancements.grant(player, "dondo");
		ServerLevel server = (ServerLevel) level;
		// Warns only when there are decorations to send off, the god has not been seen off, homes
		// were visited this year, and the send-off window is not open yet.
		if (yorishiro > 0 && !NewYearData.get(server).seenOff
				&& !NewYearManager.homesVisitedThisYear(server).isEmpty()
				&& !NewYearManager.sendOffOpen(server)) {
			player.sendSystemMessage(Component.translatable("message.melrodex.dondo.too_early")
					.withStyle(ChatFormatting.YELLOW));
		}
		Component lit = Component.translatable(sacred
				? "message.melrodex.dondo.lit_sacred" : "message.melrodex.dondo.lit")
				.withStyle(ChatFormatting.GOLD);
		// Squared distances are compared, so the lit message reaches players within 48 blocks.
		for (ServerPlayer p : ((ServerLevel) level).players()) {
			if (p.distanceToSqr(Vec3.atCenterOf(worldPosition)) < 48 * 48) p.sendOverlayMessage(lit);
		}
	}

	/**
	 * Gives 2 + fill / 12 ash, so fill 30 yields 4. Fill, stacked and litTime are reset before the
	 * block is removed, so if onRemoved runs during removal it sees an empty unlit pyre and drops
	 * nothing more.
	 */
	private void collectAsh(Player player) {
		ServerLevel server = (ServerLevel) level;
		int count = 2 + fill / 12;
		ItemStack ash = new ItemStack(ModItems.DONDO_ASH.get(), count);
		if (!player.getInventory().add(ash)) player.drop(ash, false, Prediction.SERVER_ONLY);
		server.playSound(null, worldPosition, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 1, 0.8F);
		server.sendParticles(ParticleTypes.WHITE_ASH, worldPosition.getX() + 0.5,
				worldPosition.getY() + 0.4, worldPosition.getZ() + 0.5, 40, 1, 0.2, 1, 0.02);
		player.sendOverlayMessage(Component.translatable("message.melrodex.dondo.ash_collected"));
		fill = 0;
		stacked.clear();
		litTime = UNLIT;
		server.removeBlock(worldPosition, false);
	}

	/**
	 * An unlit pyre drops its stacked items without offerer marks, and an ash pile drops the same
	 * ash count as collecting; in any burning or embers phase the contents are lost.
	 */
	public void onRemoved(BlockState state) {
		if (level == null || level.isClientSide()) return;
		Dondo.unregister(level, worldPosition);
		double x = worldPosition.getX() + 0.5;
		double y = worldPosition.getY() + 0.8;
		double z = worldPosition.getZ() + 0.5;
		Phase phase = phase();
		if (phase == Phase.UNLIT) {
			for (ItemStack s : stacked) Containers.dropItemStack(level, x, y, z, forgetOfferer(s.copy()));
		}
		else if (phase == Phase.ASH) {
			Containers.dropItemStack(level, x, y, z, new ItemStack(ModItems.DONDO_ASH.get(), 2 + fill / 12));
		}
		stacked.clear();
	}

	/**
	 * Runs every server tick but does nothing while unlit; t is the elapsed tick count that
	 * phase() and flameTop are measured against.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, DondoBlockEntity pyre) {
		if (pyre.litTime == UNLIT) return;
		ServerLevel server = (ServerLevel) level;
		long t = level.getGameTime() - pyre.litTime;
		Phase phase = pyre.phase(level.getGameTime());

		DondoBlock.Fire want = switch (phase) {
			case UNLIT -> DondoBlock.Fire.NONE;
			case IGNITE, BLAZE, COLLAPSE -> DondoBlock.Fire.BURNING;
			case EMBERS -> DondoBlock.Fire.EMBERS;
			case ASH -> DondoBlock.Fire.ASH;
		};
		// The block state is written only when the phase's fire value changes; entering ash also
		// unregisters the pyre and plays a hiss.
		if (state.getValue(DondoBlock.FIRE) != want) {
			level.setBlock(pos, state.setValue(DondoBlock.FIRE, want), 3);
			if (want == DondoBlock.Fire.ASH) {
				Dondo.unregister(level, pos);
				level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.6F, 0.6F);
			}
		}

		// Sheets and the send-off are checked before the ash return, so a pyre loaded late or
		// already in ash still settles both.
		if (t >= IGNITE && !pyre.sheetsFlown) pyre.launchSheets(server);
		if (t >= IGNITE + ASCENT_DELAY && !pyre.ascended) pyre.tryAscent(server);
		if (phase == Phase.ASH) return;

		// Registered again on every non-ash tick, so a pyre loaded while burning takes part
		// without being relit.
		Dondo.register(level, pos);
		RandomSource random = level.getRandom();
		Vec3 c = Vec3.atBottomCenterOf(pos);

		// Crackles every 40 ticks, loudest during blaze and collapse.
		if (t % 40 == 0) {
			float f = switch (phase) {
				case IGNITE -> 2;
				case BLAZE, COLLAPSE -> 3.2F;
				default -> 1;
			};
			level.playSound(null, c.x, c.y + 2, c.z, ModSounds.DONDO_CRACKLE.get(),
					SoundSource.BLOCKS, f, 0.9F + random.nextFloat() * 0.2F);
		}
		// A pop has a 1-in-40 chance each blaze tick; the random parameter below 2^20 becomes the
		// client's seed for where the burst lands.
		if (phase == Phase.BLAZE && random.nextInt(40) == 0) {
			level.blockEvent(pos, state.getBlock(), EVENT_POP, random.nextInt(1 << 20));
			level.playSound(null, c.x, c.y + 2.5, c.z, ModSounds.DONDO_POP.get(),
					SoundSource.BLOCKS, 3.5F, 0.9F + random.nextFloat() * 0.25F);
		}
		if (t == pyre.blazeEnd()) {
			level.blockEvent(pos, state.getBlock(), EVENT_COLLAPSE, 0);
			level.playSound(null, c.x, c.y + 2, c.z, ModSounds.DONDO_COLLAPSE.get(),
					SoundSource.BLOCKS, 3, 1);
		}

		// Burning runs every 5 ticks and warming every 20, and warming is skipped while the fire
		// is still catching.
		if (t % 5 == 0) pyre.burnInside(server, t, phase == Phase.EMBERS);
		if (t % 20 == 0 && phase != Phase.IGNITE) pyre.warm(server);
	}

	/**
	 * t is passed as the age, with no partial tick. The box is the block widened by one on each
	 * side and raised to the flame top, at least one block. Items get burned or bounced, and
	 * living entities get hurt by ember or flame rules.
	 */
	private void burnInside(ServerLevel server, long t, boolean embers) {
		float top = flameTop(t);
		AABB box = new AABB(worldPosition).inflate(1, 0, 1).expandTowards(0, Math.max(1, top), 0);
		Vec3 c = Vec3.atBottomCenterOf(worldPosition);
		for (Entity e : server.getEntities((Entity) null, box, Entity::isAlive)) {
			if (e instanceof ItemEntity item) {
				// Items younger than 10 ticks are skipped so they are not burned the instant they
				// spawn.
				if (item.fireImmune() || item.getAge() < 10) continue;
				ServerPlayer owner = item.getOwner() instanceof ServerPlayer s ? s : null;
				if (refuseDecoration(item.getItem(), owner)) {
					Vec3 out = item.position().subtract(c).multiply(1, 0, 1);
					// An item exactly over the centre has no outward direction, so it is pushed
					// along +x instead of normalising a zero vector.
					out = out.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : out.normalize();
					item.setDeltaMovement(out.x * 0.35, 0.35, out.z * 0.35);
					item.needsSync = true;
					continue;
				}
				// The stack is copied before discard so burn() still has the item data.
				ItemStack stack = item.getItem().copy();
				item.discard();
				burn(stack, owner, item.position());
				continue;
			}
			if (!(e instanceof LivingEntity living) || living.fireImmune()) continue;
			if (embers) {
				// Embers hurt only entities standing within 0.6 blocks of the base, for 1 campfire
				// damage, and never set them alight.
				if (e.getY() - worldPosition.getY() <= 0.6) {
					living.hurt(server.damageSources().campfire(), 1);
				}
				continue;
			}
			double y = e.getY() - worldPosition.getY();
			double d = Math.hypot(e.getX() - c.x, e.getZ() - c.z);
			// Flames reach an entity whose centre lies within the cone radius at its height plus
			// 0.45 plus half its width; it burns for 5 seconds and takes 2 damage.
			if (y <= top && d <= Dondo.coneRadius((float) Math.max(0, y)) + 0.45 + e.getBbWidth() / 2) {
				living.igniteForSeconds(5);
				living.hurt(server.damageSources().inFire(), 2);
			}
		}
	}

	/**
	 * Wishes are credited first. Offerings mark the pyre sacred and add one-count copies to
	 * stacked up to the cap, except kakizome sheets, while yorishiro is counted for every item
	 * even past the cap. Each kakizome in the stack flies as a sheet, set 0.3 blocks higher than
	 * the last, and an omikuji with a fortune is tied for the player.
	 */
	private void burn(ItemStack stack, ServerPlayer by, Vec3 at) {
		ServerLevel server = (ServerLevel) level;
		Wishes.offered(by, stack);
		if (Dondo.isOffering(stack)) {
			sacred = true;
			boolean sheet = stack.is(ModItems.KAKIZOME.get());
			for (int i = 0; i < stack.getCount(); i++) {
				if (stacked.size() < MAX_STACKED && !sheet) stacked.add(stack.copyWithCount(1));
				if (stack.is(ModTags.Items.YORISHIRO)) yorishiro++;
			}
			changed();
			server.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y + 0.5, at.z,
					12, 0.3, 0.4, 0.3, 0.06);
		}
		if (stack.is(ModItems.KAKIZOME.get())) {
			float heat = heat();
			for (int i = 0; i < stack.getCount(); i++) {
				Kakizome.burn(server, stack, at.add(0, 0.4 + i * 0.3, 0), Vec3.atBottomCenterOf(worldPosition),
						heat, by == null ? null : by.getUUID());
			}
		}
		if (by != null && stack.is(ModItems.OMIKUJI.get())) {
			Fortune fortune = stack.get(ModDataComponents.FORTUNE.get());
			if (fortune != null) Omikuji.tie(by, fortune);
		}
		server.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 10, 0.2, 0.3, 0.2, 0.04);
		server.sendParticles(ModParticles.HINOKO.get(), at.x, at.y + 0.5, at.z, 14, 0.2, 0.3, 0.2, 0.12);
		server.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
				0.5F, 1.4F + server.getRandom().nextFloat() * 0.3F);
	}

	/**
	 * Stores the player's UUID in the item's custom data under OFFERED_BY, encoded with
	 * UUIDUtil.CODEC.
	 */
	private static void markOfferer(ItemStack stack, Player player) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack,
				tag -> tag.store(OFFERED_BY, UUIDUtil.CODEC, player.getUUID()));
	}

	private static final String OFFERED_BY = "melrodex:offered_by";

	/**
	 * Null when the item has no custom data or no readable UUID under the key.
	 */
	@Nullable
	private static UUID offerer(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) return null;
		var tag = data.copyTag();
		return tag.read(OFFERED_BY, UUIDUtil.CODEC).isPresent()
				? tag.read(OFFERED_BY, UUIDUtil.CODEC).orElse(null) : null;
	}

	/**
	 * Changes and returns the same stack, so returned or dropped items carry no offerer mark.
	 */
	private static ItemStack forgetOfferer(ItemStack stack) {
		if (stack.has(DataComponents.CUSTOM_DATA)) {
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(OFFERED_BY));
		}
		return stack;
	}

	/**
	 * Heat passed to sheet burns: 0.6 while igniting, 1 in blaze or collapse, 0.3 otherwise.
	 */
	private float heat() {
		return switch (phase()) {
			case IGNITE -> 0.6F;
			case BLAZE, COLLAPSE -> 1;
			default -> 0.3F;
		};
	}

	/**
	 * Stacked kakizome fly out around the cone, each 2.4 radians on from the last, at heights that
	 * cycle through 1.2, 2.0 and 2.8. For example, the fifth sheet (n = 4) is at angle 9.6 and
	 * height 2.0. The flag is set first, so it runs once.
	 */
	private void launchSheets(ServerLevel server) {
		sheetsFlown = true;
		setChanged();
		Vec3 base = Vec3.atBottomCenterOf(worldPosition);
		float heat = heat();
		int n = 0;
		for (ItemStack s : stacked) {
			if (!s.is(ModItems.KAKIZOME.get())) continue;
			double a = n * 2.4;
			float y = 1.2F + (n % 3) * 0.8F;
			double r = Dondo.coneRadius(y);
			Kakizome.burn(server, s, base.add(Math.cos(a) * r, y, Math.sin(a) * r), base, heat, null);
			n++;
		}
	}

	/**
	 * Players within 8 blocks horizontally and 4 vertically get a 240-tick Comfort effect, renewed
	 * every 20 ticks, and lose freezing; a KAZE effect is removed with a message.
	 */
	private void warm(ServerLevel server) {
		for (ServerPlayer player : server.getEntitiesOfClass(ServerPlayer.class,
				new AABB(worldPosition).inflate(8, 4, 8))) {
			player.addEffect(new MobEffectInstance(FarmersDelight.COMFORT, 240, 0, true, false, true));
			if (player.getTicksFrozen() > 0) player.setTicksFrozen(0);
			if (player.hasEffect(ModEffects.KAZE)) {
				player.removeEffect(ModEffects.KAZE);
				player.sendOverlayMessage(Component.translatable("message.melrodex.dondo.warmed"));
			}
		}
	}

	private void tryAscent(ServerLevel server) {
		// Outside the overworld, or with no decorations, it returns without settling, so the check
		// repeats each tick.
		if (yorishiro <= 0 || server.dimension() != Level.OVERWORLD) return;
		NewYearData data = NewYearData.get(server);
		List<BlockPos> homes = NewYearManager.homesVisitedThisYear(server);
		// If the god was already seen off or no homes were visited, the attempt is settled with
		// nothing spawned.
		if (data.seenOff || homes.isEmpty()) {
			ascended = true;
			setChanged();
			return;
		}
		// A closed window leaves ascended false, so the attempt repeats every tick until the
		// window opens.
		if (!NewYearManager.sendOffOpen(server)) return;
		ascended = true;
		data.seenOff = true;
		data.setDirty();
		setChanged();

		// Up to three gods depart, the first 10 ticks from now and each later one 36 ticks after
		// the one before.
		int lights = Math.min(3, homes.size());
		for (int i = 0; i < lights; i++) {
			ToshigamiEntity god = ModEntities.TOSHIGAMI.get().create(server, EntitySpawnReason.EVENT);
			if (god == null) continue;
			god.setupDeparture(worldPosition, server.getGameTime() + 10 + i * 36L, i);
			server.addFreshEntity(god);
		}
		Component message = Component.translatable("message.melrodex.dondo.send_off")
				.withStyle(ChatFormatting.GOLD);
		for (ServerPlayer player : server.players()) {
			player.sendSystemMessage(message);
			// Every player gets the message, but only those within 64 blocks get the advancement.
			if (player.distanceToSqr(Vec3.atCenterOf(worldPosition)) < 64 * 64) {
				ModAdvancements.grant(player, "okuri");
			}
		}
	}

	/**
	 * Draws ambient particles by phase on the client only, with age taken at partial tick 0; ash
	 * and unlit draw nothing.
	 */
	public static void clientTick(Level level, BlockPos pos, BlockState state, DondoBlockEntity pyre) {
		if (pyre.litTime == UNLIT) return;
		Phase phase = pyre.phase(level.getGameTime());
		float age = pyre.age(0);
		RandomSource r = level.getRandom();
		double cx = pos.getX() + 0.5, cy = pos.getY(), cz = pos.getZ() + 0.5;

		switch (phase) {
			case IGNITE -> {
				// Ignite flames appear along the cone below the rising front, which is the flame
				// top minus its 0.6 offset.
				float front = pyre.flameTop(age) - 0.6F;
				for (int i = 0; i < 3; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					float y = Math.max(0.1F, front * r.nextFloat());
					double rad = Dondo.coneRadius(y) + 0.05;
					level.addParticle(ParticleTypes.FLAME,
							cx + Math.cos(a) * rad, cy + y, cz + Math.sin(a) * rad, 0, 0.03, 0);
				}
				if (r.nextInt(3) == 0) {
					level.addParticle(ModParticles.HINOKO.get(),
							cx + (r.nextDouble() - 0.5) * 2, cy + front, cz + (r.nextDouble() - 0.5) * 2,
							0, 0.08, 0);
				}
				if (r.nextInt(4) == 0) {
					level.addParticle(ParticleTypes.LARGE_SMOKE, cx, cy + front + 1, cz, 0, 0.06, 0);
				}
			}
			case BLAZE -> {
				float top = pyre.flameTop(age);
				for (int i = 0; i < 4; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					double rad = r.nextDouble() * 1.3;
					double y = r.nextDouble() * top * 0.8;
					level.addParticle(ModParticles.HINOKO.get(),
							cx + Math.cos(a) * rad, cy + y, cz + Math.sin(a) * rad,
							(r.nextDouble() - 0.5) * 0.05, 0.12 + r.nextDouble() * 0.2, (r.nextDouble() - 0.5) * 0.05);
				}
				double a = r.nextDouble() * Math.PI * 2;
				float y = r.nextFloat() * Dondo.APEX;
				double rad = Dondo.coneRadius(y) + 0.1;
				level.addParticle(ParticleTypes.FLAME, cx + Math.cos(a) * rad, cy + y, cz + Math.sin(a) * rad,
						Math.cos(a) * 0.02, 0.05, Math.sin(a) * 0.02);

				// Signal smoke is spawned every third game tick instead of at random.
				if (level.getGameTime() % 3 == 0) {
					level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
							cx + (r.nextDouble() - 0.5) * 1.2, cy + top - 0.5, cz + (r.nextDouble() - 0.5) * 1.2,
							0, 0.09, 0);
				}
				if (r.nextInt(6) == 0) {
					level.addParticle(ParticleTypes.LAVA, cx + (r.nextDouble() - 0.5) * 2,
							cy + r.nextDouble() * 3, cz + (r.nextDouble() - 0.5) * 2, 0, 0, 0);
				}
			}
			case COLLAPSE -> {
				for (int i = 0; i < 6; i++) {
					level.addParticle(ModParticles.HINOKO.get(),
							cx + (r.nextDouble() - 0.5) * 2.4, cy + 0.5 + r.nextDouble() * 2,
							cz + (r.nextDouble() - 0.5) * 2.4,
							(r.nextDouble() - 0.5) * 0.15, 0.1 + r.nextDouble() * 0.3, (r.nextDouble() - 0.5) * 0.15);
				}
				if (level.getGameTime() % 3 == 0) {
					level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
							cx, cy + 2, cz, 0, 0.07, 0);
				}
			}
			case EMBERS -> {
				if (r.nextInt(3) == 0) {
					level.addParticle(ModParticles.HINOKO.get(),
							cx + (r.nextDouble() - 0.5) * 2.2, cy + 0.4, cz + (r.nextDouble() - 0.5) * 2.2,
							0, 0.05 + r.nextDouble() * 0.08, 0);
				}
				if (level.getGameTime() % 14 == 0) {
					level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
							cx + (r.nextDouble() - 0.5), cy + 0.6, cz + (r.nextDouble() - 0.5), 0, 0.04, 0);
				}
				if (r.nextInt(12) == 0) {
					level.addParticle(ParticleTypes.SMALL_FLAME, cx + (r.nextDouble() - 0.5) * 1.8,
							cy + 0.5, cz + (r.nextDouble() - 0.5) * 1.8, 0, 0.01, 0);
				}
			}
			default -> {}
		}
	}

	@Override
	public boolean triggerEvent(int id, int param) {
		if (level == null) return super.triggerEvent(id, param);
		if (!level.isClientSide()) return id >= EVENT_POP && id <= EVENT_BURN;
		RandomSource r = level.getRandom();
		Vec3 c = Vec3.atBottomCenterOf(worldPosition);
		switch (id) {
			case EVENT_POP -> {
				clientPopTime = level.getGameTime();
				clientPopSeed = param;
				RandomSource seeded = RandomSource.create(param);
				double a = seeded.nextDouble() * Math.PI * 2;
				float y = 0.8F + seeded.nextFloat() * 3.2999997F;
				double rad = Dondo.coneRadius(y) + 0.1;
				Vec3 at = c.add(Math.cos(a) * rad, y, Math.sin(a) * rad);
				for (int i = 0; i < 28; i++) {
					level.addParticle(ModParticles.HINOKO.get(), at.x, at.y, at.z,
							Math.cos(a) * 0.15 + (r.nextDouble() - 0.5) * 0.35,
							0.1 + r.nextDouble() * 0.35, Math.sin(a) * 0.15 + (r.nextDouble() - 0.5) * 0.35);
				}
				for (int i = 0; i < 4; i++) {
					level.addParticle(ParticleTypes.LAVA, at.x, at.y, at.z, 0, 0, 0);
				}
				// Only even parameters also show the pop text.
				if ((param & 1) == 0) {
					Fx.popText(at.add(Math.cos(a) * 0.8, 0.4, Math.sin(a) * 0.8),
							"message.melrodex.dondo.pop", 0xFFE08A, 0x5A1400, 1.1F);
				}
				Fx.shake(at, 0.35F, 0);
			}
			case EVENT_COLLAPSE -> {
				for (int i = 0; i < 90; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					double s = 0.1 + r.nextDouble() * 0.3;
					level.addParticle(ModParticles.HINOKO.get(),
							c.x + Math.cos(a) * 0.6, c.y + 1 + r.nextDouble() * 2, c.z + Math.sin(a) * 0.6,
							Math.cos(a) * s, 0.15 + r.nextDouble() * 0.45, Math.sin(a) * s);
				}
				for (int i = 0; i < 12; i++) {
					double a = i / 12.0 * Math.PI * 2;
					level.addParticle(ParticleTypes.LARGE_SMOKE,
							c.x + Math.cos(a) * 1.2, c.y + 0.6, c.z + Math.sin(a) * 1.2,
							Math.cos(a) * 0.08, 0.05, Math.sin(a) * 0.08);
				}
				Fx.shake(c.add(0, 1, 0), 0.6F, 0);
			}
			case EVENT_LIGHT -> {
				for (int i = 0; i < 24; i++) {
					double a = i / 24.0 * Math.PI * 2;
					level.addParticle(ParticleTypes.FLAME, c.x + Math.cos(a) * 1.4, c.y + 0.2, c.z + Math.sin(a) * 1.4,
							-Math.cos(a) * 0.03, 0.04, -Math.sin(a) * 0.03);
				}
			}
			default -> {
				return super.triggerEvent(id, param);
			}
		}
		return true;
	}

	/**
	 * Marks the entity dirty and sends a block update with flag 2, so clients receive the update
	 * tag.
	 */
	private void changed() {
		setChanged();
		if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);
		onRemoved(state);
	}

	/**
	 * Unregisters on the server whenever the entity is removed, which also covers cases that never
	 * reach onRemoved.
	 */
	@Override
	public void setRemoved() {
		if (level != null && !level.isClientSide()) Dondo.unregister(level, worldPosition);
		super.setRemoved();
	}

	/**
	 * Lit is written only while lit, so loading treats a missing key as unlit.
	 */
	private void write(CompoundTag tag) {
		tag.putInt("Fill", fill);
		if (litTime != UNLIT) {
			tag.putLong("Lit", litTime);
		}
		tag.putInt("Blaze", blaze);
		tag.putBoolean("Ascended", ascended);
		tag.putBoolean("SheetsFlown", sheetsFlown);
		tag.putBoolean("Sacred", sacred);
		tag.putInt("Yorishiro", yorishiro);
	}

	/**
	 * Builds the legacy compound, then hands it to NbtCompat to write into the output.
	 */
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		CompoundTag tag = new CompoundTag();
		saveLegacy(tag, NbtCompat.registries(level));
		NbtCompat.write(output, tag);
	}

	private void saveLegacy(CompoundTag tag, HolderLookup.Provider registries) {
		write(tag);
		ListTag list = new ListTag();
		for (ItemStack s : stacked) {
			list.add(NbtCompat.saveItem(s, registries));
		}
		tag.put("Stacked", list);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		loadLegacy(NbtCompat.read(input), input.lookup());
	}

	/**
	 * Stacked is rebuilt from the full item list, and any View ids add one plain stack each; a tag
	 * from getUpdateTag has only View, so the client holds just the offerings. After recount, the
	 * saved Sacred and Yorishiro values are merged in, so counts from burned items that never
	 * entered stacked survive a reload.
	 */
	private void loadLegacy(CompoundTag tag, HolderLookup.Provider registries) {
		fill = tag.getIntOr("Fill", 0);

		stacked.clear();
		for (Tag t : tag.getListOrEmpty("Stacked")) {
			ItemStack parsed = NbtCompat.parseItem(registries, t);
			if (!parsed.isEmpty()) stacked.add(parsed);
		}

		for (Tag t : tag.getListOrEmpty("View")) {
			Identifier id = Identifier.tryParse(t.asString().orElse(""));
			if (id != null) BuiltInRegistries.ITEM.getOptional(id)
					.ifPresent(item -> stacked.add(new ItemStack(item)));
		}
		litTime = tag.contains("Lit") ? tag.getLongOr("Lit", 0) : UNLIT;
		blaze = tag.getIntOr("Blaze", 0);
		ascended = tag.getBooleanOr("Ascended", false);
		sheetsFlown = tag.getBooleanOr("SheetsFlown", false);
		recount();
		sacred |= tag.getBooleanOr("Sacred", false);
		yorishiro = Math.max(yorishiro, tag.getIntOr("Yorishiro", 0));
	}

	/**
	 * Sends the scalar fields plus at most 16 offering item ids as View, and leaves out the full
	 * Stacked list.
	 */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		write(tag);
		ListTag view = new ListTag();
		for (ItemStack s : stacked) {
			if (view.size() >= 16) break;
			if (Dondo.isOffering(s)) {
				view.add(StringTag.valueOf(
						BuiltInRegistries.ITEM.getKey(s.getItem()).toString()));
			}
		}
		tag.put("View", view);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
