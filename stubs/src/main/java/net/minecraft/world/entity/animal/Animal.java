// Stand-in for Minecraft's Animal: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** An ageable mob that is fed into love mode and breeds with a partner of its kind. */
public abstract class Animal extends AgeableMob {
    private int inLove;
    private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes().add(Attributes.TEMPT_RANGE, 10.0);
    }

    public abstract boolean isFood(ItemStack stack);

    public boolean canFallInLove() { return inLove <= 0; }

    public void setInLove(Player player) {
        inLove = 600;
        if (player != null) loveCause = player.getUUID();
        level().broadcastEntityEvent(this, (byte) 18);
    }

    public boolean isInLove() { return inLove > 0; }

    public void resetLove() { inLove = 0; }

    public ServerPlayer getLoveCause() {
        if (loveCause == null || !(level() instanceof ServerLevel server)) return null;
        Player player = server.getPlayerByUUID(loveCause);
        return player instanceof ServerPlayer sp ? sp : null;
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    @Override
    public boolean canBreed() { return true; }

    protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) {
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isFood(stack)) {
            int age = getAge();
            if (!level().isClientSide() && age == 0 && canFallInLove()) {
                usePlayerItem(player, hand, stack);
                setInLove(player);
                return InteractionResult.SUCCESS;
            }
            if (isBaby()) {
                usePlayerItem(player, hand, stack);
                ageUp((int) (-age / 20 * 0.1f), true);
                return InteractionResult.SUCCESS;
            }
            if (level().isClientSide()) return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) {
            inLove--;
            // Minecraft's Animal does not seek a mate in aiStep; a breed goal does that and breeds
            // only after the pair has stayed within 3 blocks for about three seconds, not at once.
            if (level() instanceof ServerLevel server && isInLove()) seekMate(server);
        }
    }

    /** Walks to the nearest partner in love within 8 blocks and breeds once close. */
    private void seekMate(ServerLevel server) {
        AABB area = getBoundingBox().inflate(8.0);
        List<? extends Animal> near = server.getEntitiesOfClass(getClass(), area);
        Animal best = null;
        double bestDist = Double.MAX_VALUE;
        for (Animal other : near) {
            if (other == this || !canMate(other) || !other.canMate(this)) continue;
            double d = distanceToSqr(other);
            if (d < bestDist) {
                bestDist = d;
                best = other;
            }
        }
        if (best == null) return;
        getLookControl().setLookAt(best);
        if (bestDist < 9.0) {
            spawnChildFromBreeding(server, best);
        } else {
            getNavigation().moveTo(best, 1.0);
        }
    }

    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = this.getBreedOffspring(level, (AgeableMob) partner);
        Player cause = getLoveCause() != null ? getLoveCause() : partner.getLoveCause();
        child = standin.Hooks.babySpawn(this, partner, child, cause);
        // A null child from getBreedOffspring ends here too; vanilla Minecraft then spawns nothing
        // and leaves both parents' age and love as they were.
        if (child == null) {
            // No birth: the pair still pays for it, as when the event is cancelled.
            setAge(6000);
            partner.setAge(6000);
            resetLove();
            partner.resetLove();
            return;
        }
        child.setBaby(true);
        child.snapTo(getX(), getY(), getZ(), 0.0f, 0.0f);
        finalizeSpawnChildFromBreeding(level, partner, child);
        level.addFreshEntity(child);
    }

    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob child) {
        // Minecraft also credits the love-cause player with the breeding statistic and advancement
        // trigger, and drops experience only while the mob-loot game rule is on.
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        level.broadcastEntityEvent(this, (byte) 18);
        ExperienceOrb.award(level, position(), getRandom().nextInt(7) + 1);
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Nested under an Animal tag with the UUID as text; Minecraft writes InLove and LoveCause
        // directly into the entity's data.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("InLove", inLove);
        if (loveCause != null) tag.putString("LoveCause", loveCause.toString());
        output.store("Animal", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Animal", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            inLove = tag.getIntOr("InLove", 0);
            String cause = tag.getStringOr("LoveCause", "");
            loveCause = cause.isEmpty() ? null : UUID.fromString(cause);
        });
    }
}
