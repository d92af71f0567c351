// Stand-in for Minecraft's FoodData: written from this mod's calls, not the real class.
package net.minecraft.world.food;

import net.minecraft.server.level.ServerPlayer;

/** A player's hunger: food level, saturation and exhaustion; heals when fed, starves when empty. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;
    private int tickTimer;

    public void eat(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0f, Math.min(saturationLevel + saturation, foodLevel));
    }

    public void eat(FoodProperties food) {
        eat(food.nutrition(), food.saturation());
    }

    public void tick(ServerPlayer player) {
        if (exhaustionLevel > 4.0f) {
            exhaustionLevel -= 4.0f;
            if (saturationLevel > 0f) saturationLevel = Math.max(saturationLevel - 1.0f, 0f);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        boolean hurt = player.getHealth() < player.getMaxHealth();
        if (saturationLevel > 0f && hurt && foodLevel >= 20) {
            if (++tickTimer >= 10) {
                float amount = Math.min(saturationLevel, 6.0f);
                player.heal(amount / 6.0f);
                addExhaustion(amount);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            if (++tickTimer >= 80) {
                player.heal(1.0f);
                addExhaustion(6.0f);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                // Starving always stops at 10 health here, whatever the difficulty. Minecraft uses
                // that floor only on easy: on normal it stops at 1, and on hard it starves to
                // death.
                if (player.getHealth() > 10.0f) player.hurtServer(player.level(), player.damageSources().starve(), 1.0f);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public boolean needsFood() { return foodLevel < 20; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = saturation; }
    public void addExhaustion(float exhaustion) { this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0f); }
}
