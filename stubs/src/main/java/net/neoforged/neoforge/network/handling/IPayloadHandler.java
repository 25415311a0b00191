// Stand-in for net.neoforged.neoforge.network.handling.IPayloadHandler, written from the mod's calls.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
