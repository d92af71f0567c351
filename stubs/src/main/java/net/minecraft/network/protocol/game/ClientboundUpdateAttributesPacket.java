// Stand-in for Minecraft's ClientboundUpdateAttributesPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Changed attributes of a living entity: each one's base value and modifiers, copied. */
public record ClientboundUpdateAttributesPacket(int entityId, List<AttributeSnapshot> values) implements Packet<ClientGamePacketListener> {
    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> instances) {
        this(entityId, instances.stream().map(i -> new AttributeSnapshot(i.getAttribute(), i.getBaseValue(), List.copyOf(i.getModifiers()))).toList());
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleUpdateAttributes(this); }

    public record AttributeSnapshot(Holder<Attribute> attribute, double base, Collection<AttributeModifier> modifiers) {
    }
}
