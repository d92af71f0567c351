// Stand-in for NeoForge's LootModifier: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;

public abstract class LootModifier implements IGlobalLootModifier {
    /** A condition (or a list of them) as loot JSON writes it; this host reads conditions only, so encoding fails. */
    public static final Codec<Holder<LootItemCondition>> CONDITION_CODEC = Codec.of(
            new com.mojang.serialization.Encoder<>() {
                @Override
                public <T> DataResult<T> encode(Holder<LootItemCondition> input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                    // NeoForge's own LootModifier conditions codec can also encode, so modifiers
                    // can be written back out as JSON. This stub returns an error for every
                    // encode, so only decoding works.
                    return DataResult.error(() -> "Loot conditions are read, not written");
                }
            },
            new com.mojang.serialization.Decoder<>() {
                @Override
                public <T> DataResult<Pair<Holder<LootItemCondition>, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                    JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
                    // A single condition object is accepted as is, and a list is wrapped into one
                    // all_of condition. NeoForge's LootModifier reads the conditions field as a
                    // list of conditions.
                    if (json.isJsonArray()) { // a list of conditions: all must hold
                        com.google.gson.JsonObject all = new com.google.gson.JsonObject();
                        all.addProperty("condition", "minecraft:all_of");
                        all.add("terms", json);
                        json = all;
                    }
                    return DataResult.success(Pair.of(Holder.direct(LootItemConditions.parse(json.getAsJsonObject())), input));
                }
            });

    protected final Optional<Holder<LootItemCondition>> conditions;
    protected final int priority;

    protected LootModifier(Optional<Holder<LootItemCondition>> conditions, int priority) {
        this.conditions = conditions;
        this.priority = priority;
    }

    protected static <T extends LootModifier> Products.P2<RecordCodecBuilder.Mu<T>, Optional<Holder<LootItemCondition>>, Integer> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(
                CONDITION_CODEC.optionalFieldOf("conditions").forGetter(m -> m.conditions),
                Codec.INT.optionalFieldOf("priority", 1000).forGetter(m -> m.priority));
    }

    public int priority() { return priority; }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (conditions.isPresent() && !conditions.get().value().test(context)) return generatedLoot;
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
