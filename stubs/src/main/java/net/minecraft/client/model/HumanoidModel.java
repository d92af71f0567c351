// Stand-in for Minecraft's HumanoidModel: written from this mod's calls, not the real class.
package net.minecraft.client.model;

public class HumanoidModel<T> {
}
