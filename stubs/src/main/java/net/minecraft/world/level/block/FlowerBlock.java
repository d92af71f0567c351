// Stand-in for Minecraft's FlowerBlock: written from this mod's calls, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

/**
 * A plain Block here, unlike the game's flower, which has a small outline and needs dirt-like
 * ground below it.
 */
public class FlowerBlock extends Block {
    private final Holder<MobEffect> suspiciousStewEffect;
    private final float effectSeconds;

    public FlowerBlock(Holder<MobEffect> effect, float seconds, Properties properties) {
        super(properties);
        this.suspiciousStewEffect = effect;
        this.effectSeconds = seconds;
    }

    public Holder<MobEffect> getSuspiciousStewEffect() {
        return suspiciousStewEffect;
    }

    public float getEffectSeconds() {
        return effectSeconds;
    }
}
