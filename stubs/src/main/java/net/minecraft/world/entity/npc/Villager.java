// Stand-in for Minecraft's Villager (the older package name): written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A villager's job data, job xp and gossip. The mod's game tests name the villager by this older
 * package; npc.villager.Villager (the one the game makes) extends it, so both names fit one mob.
 */
public abstract class Villager extends AbstractVillager {
    /**
     * This is a plain field, not synced entity data as in Minecraft, so clients do not see job
     * changes.
     */
    private VillagerData villagerData = new VillagerData(VillagerProfession.holder(VillagerProfession.NONE), 1);
    private int villagerXp;
    /**
     * Gossip is kept in memory only and is neither saved nor loaded, unlike Minecraft, which
     * stores it with the villager.
     */
    private final GossipContainer gossips = new GossipContainer();

    protected Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) { this.villagerData = data; }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { this.villagerXp = xp; }
    public GossipContainer getGossips() { return gossips; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("Profession", villagerData.profession().unwrapKey().map(k -> k.identifier().toString()).orElse(""));
        tag.putInt("Level", villagerData.level());
        tag.putInt("Xp", villagerXp);
        output.store("Villager", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Villager", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            String id = tag.getStringOr("Profession", "");
            var key = net.minecraft.resources.ResourceKey.create(VillagerProfession.REGISTRY,
                    net.minecraft.resources.Identifier.parse(id.isEmpty() ? "minecraft:none" : id));
            var holder = VillagerProfession.holder(key);
            villagerData = new VillagerData(holder != null ? holder : VillagerProfession.holder(VillagerProfession.NONE),
                    tag.getIntOr("Level", 1));
            villagerXp = tag.getIntOr("Xp", 0);
        });
    }
}
