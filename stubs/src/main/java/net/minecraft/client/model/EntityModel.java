// Stand-in for Minecraft's EntityModel: written from this mod's calls, not the real class.
package net.minecraft.client.model;

public class EntityModel<T> {
}
