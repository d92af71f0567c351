// Stand-in for NeoForge's LivingEquipmentChangeEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.living;

public class LivingEquipmentChangeEvent {
}
