package com.melrodex.daruma;

import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Wish-Daruma block entity — holds the {@link DarumaWish} and drives the
 * rock and eye-painting animations through block events.
 *
 * <p>{@link #getUpdateTag} and {@link #getUpdatePacket} are overridden so the
 * wish reaches clients both on chunk load and on every
 * {@code level.sendBlockUpdated}.
 */
public class WishDarumaBlockEntity extends BlockEntity {

    /** Block event id for painting an eye. */
    public static final int EVENT_PAINT = 2;
    /** Base block event id for a rock; the strength is added on top. */
    public static final int EVENT_ROCK = 16;

    /**
     * Null means a blank daruma: nothing is saved, collected into components or synced.
     */
    private @Nullable DarumaWish wish;

    /** Server-side time of the last accepted rock. */
    private long lastRock = Long.MIN_VALUE / 2;
    /** Consecutive rocks, each within 50 ticks of the previous one. */
    private int rocks;
    /**
     * Client mirror of the block-event-driven rock animation.
     * Not serialised.
     */
    public long rockStart = Long.MIN_VALUE / 2;
    /**
     * Push direction in degrees, decoded from the event's byte parameter.
     */
    public float rockYaw;
    /**
     * The value lies between 1/15 and 1, decoded from the event id.
     */
    public float rockAmp;

    /** Start tick of the latest paint. */
    public long paintStart = Long.MIN_VALUE / 2;
    /** The eye painted last, 1 or 2. */
    public int paintEye;
    /**
     * Client-side last-seen rock angle, used to detect a sign
     * change and play a knock. Not serialised.
     */
    private float lastAngle;

    public WishDarumaBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModBlockEntities.WISH_DARUMA.get(), worldPosition, blockState);
    }

    /**
     * Ticks per full swing of the wobble sinusoid.
     */
    public static final float ROCK_PERIOD = 13F;
    public static final int PAINT_TICKS = 14;

    public @Nullable DarumaWish wish() {
        return wish;
    }

    /**
     * Marks the entity for saving and, once it is in a level, pushes the new wish to clients. Flag
     * 2 is the vanilla client-update flag.
     */
    public void setWish(@Nullable DarumaWish wish) {
        this.wish = wish;
        setChanged();
        if (level != null) {
            // Sends getUpdatePacket() to every client watching this chunk.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // ———————— Rocking ————————

    /**
     * Rock the daruma in the horizontal direction ({@code dirX}, {@code dirZ});
     * {@code strength} sets how hard.
     */
    public void rock(double dirX, double dirZ, float strength, @Nullable Player source) {
        // Only the server accepts rocks; calls on a client do nothing.
        if (!(level instanceof ServerLevel server)) return;
        final long now = server.getGameTime();
        // A rejected rock leaves both lastRock and the streak untouched. The start values of
        // Long.MIN_VALUE / 2 keep now - lastRock from overflowing, so the first rock passes.
        if (now - lastRock < 4) return;                  // anti-spam
        if (dirX * dirX + dirZ * dirZ < 1.0e-6) return;   // no push
        // A rock within 50 ticks of the last one extends the streak; otherwise the streak restarts
        // at 1.
        rocks = now - lastRock < 50 ? rocks + 1 : 1;
        lastRock = now;
        // Clients reconstruct the push direction from this single byte.
        final int dir = Math.round((float) (Math.atan2(dirX, dirZ) / (2 * Math.PI) * 256)) & 255;
        // Strength maps to ids 17–31, e.g. 0.5 gives 16 + 8 = 24. Any strength of 0 or below gives
        // 17, and 1 or more gives 31.
        final int mag = EVENT_ROCK + Mth.clamp(Math.round(strength * 15f), 1, 15);
        server.blockEvent(worldPosition, getBlockState().getBlock(), mag, dir);
        server.playSound(null, worldPosition, ModSounds.DARUMA_PON.get(),
                SoundSource.BLOCKS, 0.8f, 0.8f + strength * 0.3f);
        // The streak resets to 0, so a rock within 50 ticks afterwards starts again at 1.
        if (rocks == 8) {
            // Eight quick rocks in a row: pop message and sparkles, then the streak resets.
            final Vec3 at = Vec3.atBottomCenterOf(worldPosition).add(0, 1.2, 0);
            PopPayload.send(server, at, "message.melrodex.daruma.pop_yaoki",
                    16766282, 0.9f);
            server.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y - 0.4, at.z, 12, 0.3, 0.3, 0.3, 0.02);
            rocks = 0;
        }
    }

    /**
     * Paint an eye ({@code eye} = 1 or 2). Sends a block event so clients play
     * the paint animation.
     */
    public void paint(int eye) {
        if (level == null) return;
        // The eye is not checked here; clients clamp it to 1–2.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_PAINT, eye);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // Rock ids are 17–31, as built in rock(); id 16 itself falls through to super.
        final boolean rock = id > EVENT_ROCK && id <= EVENT_ROCK + 15;
        if (rock || id == EVENT_PAINT) {
            // Only clients change animation state. Returning true on the server is still what lets
            // the event reach clients.
            if (level != null && level.isClientSide()) {
                if (rock) {
                    rockStart = level.getGameTime();
                    // For example, byte 64 decodes to 90°.
                    rockYaw = (param & 255) * 360f / 256f;
                    rockAmp = (id - EVENT_ROCK) / 15f;
                    // The reset keeps the new wobble's first sign change from being compared with
                    // the previous wobble.
                    lastAngle = 0;
                } else {
                    paintStart = level.getGameTime();
                    paintEye = Mth.clamp(param, 1, 2);
                }
            }
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /**
     * The wobble as a pure function of elapsed ticks: a decaying
     * sinusoid for {@code 0 <= t <= 90}, zero outside.
     */
    public float rockAngle(float t) {
        // Past 90 ticks the decay factor is below 0.004. The peak is about 0.34 × rockAmp at t =
        // 3.25.
        if (t < 0 || t > 90) return 0;
        return rockAmp * 0.42f * (float) Math.exp(-t / 16f)
                * Mth.sin(t * (float) Math.PI * 2 / ROCK_PERIOD);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, WishDarumaBlockEntity d) {
        // Knock whenever the wobble changes sign.
        final float t = level.getGameTime() - d.rockStart;
        final float a = d.rockAngle(t);
        // Skipping t <= 1 and a zero last angle keeps the wobble's start from knocking.
        if (t > 1 && Math.signum(a) != Math.signum(d.lastAngle) && d.lastAngle != 0) {
            // Only while the wobble is still strong enough.
            float e = d.rockAmp * (float) Math.exp(-t / 16f);
            // At full amplitude, knocks stop after about 40 ticks, when e drops to 0.08.
            if (e > 0.08f) {
                level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
                        ModSounds.DARUMA_KORON.get(), SoundSource.BLOCKS, Math.min(0.7f, e),
                        0.95f + level.getRandom().nextFloat() * 0.1f, false);
            }
        }
        d.lastAngle = a;

        // Occasional gold sparkles around a daruma with both eyes painted.
        if (state.getValue(WishDarumaBlock.EYES) == 2 && level.getRandom().nextInt(14) == 0) {
            final double a2 = level.getRandom().nextDouble() * Math.PI * 2;
            level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                    pos.getX() + 0.5 + Math.sin(a2) * 0.5,
                    pos.getY() + 0.2 + level.getRandom().nextDouble() * 0.8,
                    pos.getZ() + 0.5 + Math.cos(a2) * 0.5,
                    0, 0.015, 0);
        }
    }

    // ———————— Lifecycle ————————

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag legacy = new CompoundTag();
        saveLegacy(legacy, NbtCompat.registries(level));
        NbtCompat.write(output, legacy);
    }

    private void saveLegacy(CompoundTag legacy, HolderLookup.Provider registries) {
        if (wish != null) {
            // If encoding fails, no "Wish" key is written, and the block reloads without a wish.
            DarumaWish.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), wish)
                    .result()
                    .ifPresent(tag -> legacy.put("Wish", tag));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadLegacy(NbtCompat.read(input), input.lookup());
    }

    private void loadLegacy(CompoundTag legacy, HolderLookup.Provider registries) {
        // A missing or unparsable "Wish" loads as no wish. A stored wish without "baseline" loads
        // with 0.
        this.wish = legacy.contains("Wish")
                ? DarumaWish.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE),
                        legacy.get("Wish"))
                        .result().orElse(null)
                : null;
    }

    // ———————— Item-component transfer ————————

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // This overwrites any current wish, with null when the item has no wish component.
        this.wish = components.get(ModDataComponents.DARUMA_WISH.get());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (wish != null) builder.set(ModDataComponents.DARUMA_WISH.get(), wish);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput tag) {
        // The wish travels as the DARUMA_WISH component, so the "Wish" key is dropped from the
        // item's block-entity data.
        tag.discard("Wish");
    }

    // ———————— Sync ————————

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the custom data written by saveAdditional, so clients receive the
        // wish.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
