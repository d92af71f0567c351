// Stand-in for Fabric's ForwardingBakedModel: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.renderer.v1.model;

public class ForwardingBakedModel {
}
