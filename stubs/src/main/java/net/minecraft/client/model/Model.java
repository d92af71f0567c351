// Stand-in for Minecraft's Model: written from this mod's calls, not the real class.
package net.minecraft.client.model;

public class Model<T> {
}
