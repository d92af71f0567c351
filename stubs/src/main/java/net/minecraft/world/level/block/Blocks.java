// Stand-in for Minecraft's Blocks: written from this mod's calls, not the real class.
// Only the vanilla blocks this mod names (and the few its jobs stand on).
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new,
            BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block STONE = register("stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F));
    /**
     * Grass block and farmland are plain Block in this stub, so neither has the spreading or
     * moisture behaviour of Minecraft's own classes for them.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).randomTicks().strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRASS));
    public static final Block FARMLAND = register("farmland", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRASS));
    public static final Block WHEAT = register("wheat", CropBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak()
                    .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    /**
     * Tall grass, wither rose, sweet berry bush, cactus, powder snow and slime are plain Block in
     * this stub, so they lack the damage, growth, sinking and bouncing of Minecraft's dedicated
     * block classes.
     */
    public static final Block TALL_GRASS = register("tall_grass", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak()
                    .sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block WITHER_ROSE = register("wither_rose", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak()
                    .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollision()
                    .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block CACTUS = register("cactus", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.WOOL)
                    .pushReaction(PushReaction.DESTROY));
    public static final Block POWDER_SNOW = register("powder_snow", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.SNOW).dynamicShape()
                    .noCollision());
    public static final Block SLIME_BLOCK = register("slime_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).friction(0.8F).sound(SoundType.SLIME_BLOCK).noOcclusion());
    public static final Block PACKED_ICE = register("packed_ice", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F).sound(SoundType.WOOD)
                    .lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion().ignitedByLava());

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id)));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
