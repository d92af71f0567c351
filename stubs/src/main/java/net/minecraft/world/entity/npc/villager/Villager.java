// Stand-in for Minecraft's Villager: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A villager: job data, job xp, gossip about players. */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.holder(VillagerProfession.NONE), 1);
    private int villagerXp;
    private final GossipContainer gossips = new GossipContainer();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) { this.villagerData = data; }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { this.villagerXp = xp; }
    public GossipContainer getGossips() { return gossips; }

    /** One job level up (the game then adds that level's trades). */
    private void increaseMerchantCareer(ServerLevel level) {
        setVillagerData(villagerData.withLevel(villagerData.level() + 1));
    }

    @Override
    public Villager getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return EntityType.VILLAGER.create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }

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
