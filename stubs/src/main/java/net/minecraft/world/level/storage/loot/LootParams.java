// Stand-in for Minecraft's LootParams: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** The facts a loot roll may read (where, who, with what), checked against a parameter set. */
public final class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasParameter(LootContextParam<?> param) {
        return params.containsKey(param);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(LootContextParam<T> param) {
        Object value = params.get(param);
        // Throws IllegalArgumentException where Minecraft's getParameter throws
        // NoSuchElementException, so a catch for one misses the other.
        if (value == null) throw new IllegalArgumentException("No parameter " + param);
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getOptionalParameter(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public float getLuck() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new IdentityHashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, @Nullable T value) {
            if (value == null) params.remove(param);
            else params.put(param, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public <T> T getOptionalParameter(LootContextParam<T> param) {
            return (T) params.get(param);
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        /** Checks that every required parameter is there and no foreign one is. */
        public LootParams create(LootContextParamSet set) {
            for (LootContextParam<?> p : params.keySet()) {
                if (!set.allows(p)) throw new IllegalArgumentException("Parameter " + p + " not allowed in " + set.name());
            }
            for (LootContextParam<?> p : set.required()) {
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameter " + p + " for " + set.name());
            }
            return new LootParams(level, new IdentityHashMap<>(params), luck);
        }
    }
}
