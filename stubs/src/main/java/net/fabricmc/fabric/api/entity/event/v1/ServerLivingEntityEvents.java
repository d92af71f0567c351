// Stand-in for Fabric's ServerLivingEntityEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.Mob;

public final class ServerLivingEntityEvents {
    @FunctionalInterface
    public interface MobConversion {
        void onConversion(Mob previous, Mob converted, boolean keepEquipment);
    }

    public static final Event<MobConversion> MOB_CONVERSION = new Event<>(ls -> (previous, converted, keepEquipment) -> {
        for (MobConversion l : ls) l.onConversion(previous, converted, keepEquipment);
    });

    private ServerLivingEntityEvents() {}
}
