// Stand-in for Fabric's EntitySleepEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.util.EventResult;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class EntitySleepEvents {
    @FunctionalInterface
    public interface AllowBed {
        EventResult allowBed(LivingEntity entity, BlockPos sleepingPos, BlockState state, boolean vanillaResult);
    }

    public static final Event<AllowBed> ALLOW_BED = new Event<>(ls -> (entity, sleepingPos, state, vanillaResult) -> {
        for (AllowBed l : ls) {
            EventResult r = l.allowBed(entity, sleepingPos, state, vanillaResult);
            if (r != EventResult.PASS) return r;
        }
        return EventResult.PASS;
    });

    @FunctionalInterface
    public interface SetBedOccupationState {
        boolean setBedOccupationState(LivingEntity entity, BlockPos sleepingPos, BlockState bedState, boolean occupied);
    }

    public static final Event<SetBedOccupationState> SET_BED_OCCUPATION_STATE = new Event<>(ls -> (entity, sleepingPos, bedState, occupied) -> {
        for (SetBedOccupationState l : ls) if (l.setBedOccupationState(entity, sleepingPos, bedState, occupied)) return true;
        return false;
    });

    @FunctionalInterface
    public interface ModifySleepingDirection {
        Direction modifySleepDirection(LivingEntity entity, BlockPos sleepingPos, Direction sleepingDirection);
    }

    public static final Event<ModifySleepingDirection> MODIFY_SLEEPING_DIRECTION = new Event<>(ls -> (entity, sleepingPos, sleepingDirection) -> {
        Direction v = sleepingDirection;
        for (ModifySleepingDirection l : ls) v = l.modifySleepDirection(entity, sleepingPos, v);
        return v;
    });

    private EntitySleepEvents() {}
}
