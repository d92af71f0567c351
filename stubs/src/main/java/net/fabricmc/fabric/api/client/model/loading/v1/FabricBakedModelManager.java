// Stand-in for Fabric's FabricBakedModelManager: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.model.loading.v1;

public class FabricBakedModelManager {
}
