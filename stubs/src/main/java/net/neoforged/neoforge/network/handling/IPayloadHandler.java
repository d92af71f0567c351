// Stand-in for NeoForge's IPayloadHandler: written from this mod's calls, not the real class.
package net.neoforged.neoforge.network.handling;



@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
