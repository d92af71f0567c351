// Stand-in for Fabric's ModelLoadingPlugin: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.model.loading.v1;

public class ModelLoadingPlugin {
}
