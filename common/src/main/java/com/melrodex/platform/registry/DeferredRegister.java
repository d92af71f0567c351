/*
 * Collects entries for one registry and one namespace, each a holder paired with a supplier, and
 * leaves their creation for later. Every register adds itself to a global list when constructed. A
 * loader reads that list through all, then walks each register with forEachEntry and calls the
 * wrapped suppliers while it registers. Each wrapped call pushes the entry's key onto a per-thread
 * stack, so code inside a supplier can ask creatingKey which entry it is building, and then binds
 * the returned value to the holder. Blocks and Items swap in typed holders through createHolder.
 */
package com.melrodex.platform.registry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Declares entries of one registry without touching it. Each loader drains every register
 * through {@link #all()} and {@link #forEachEntry}, calling the suppliers at its own registration
 * time; the value a supplier returns is bound to the entry's {@link DeferredHolder}.
 */
public class DeferredRegister<T> {
    /**
     * Every register in creation order, which is the order the loaders drain them in when the
     * registry order does not decide.
     */
    private static final List<DeferredRegister<?>> ALL = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys of the entries whose supplier is running on this thread, innermost last. A stack, so a
     * supplier that makes another entry run keeps its own key afterwards.
     */
    private static final ThreadLocal<Deque<ResourceKey<?>>> CREATING = ThreadLocal.withInitial(ArrayDeque::new);

    private final ResourceKey<? extends Registry<T>> registryKey;
    /**
     * Namespace of every id this register makes; each name passed to register is placed under it.
     */
    private final String namespace;
    /** Declaration order is registration order. */
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    /**
     * Adding to ALL in the constructor means every register, Blocks and Items included, appears in
     * all without any further call.
     */
    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
        ALL.add(this);
    }

    /**
     * Returns plain holders. For blocks and items, createBlocks and createItems return registers
     * that hand out DeferredBlock and DeferredItem instead.
     */
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    /** A snapshot of every register created so far, in creation order. */
    public static Collection<DeferredRegister<?>> all() {
        // Copies while holding the synchronized list's lock, since iterating it requires that
        // lock. The copy is immutable, so callers can loop over it while new registers are added.
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }

    /**
     * The key of the entry of {@code registry} whose supplier is running right now.
     *
     * @throws IllegalStateException outside a supplier, or inside one of another registry
     */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> creatingKey(ResourceKey<? extends Registry<T>> registry) {
        // Reads the innermost key, so during nested creation the most recent supplier's key is
        // reported.
        ResourceKey<?> key = CREATING.get().peekLast();
        if (key == null) {
            throw new IllegalStateException("No entry of " + registry + " is being created here");
        }
        // Guards the unchecked cast below. For example, asking for an item key while a block
        // supplier runs throws instead of returning a mistyped key.
        if (!key.isFor(registry)) {
            throw new IllegalStateException("The entry being created is " + key + ", not one of " + registry);
        }
        return (ResourceKey<T>) key;
    }

    /**
     * Declares {@code namespace:name}. The supplier is not called here but when a loader drains
     * this register.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        // For example, namespace x and name ruby give the id x:ruby, keyed in this register's
        // registry.
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        // The holder is made before the duplicate check, but a rejected name never reaches the
        // map.
        DeferredHolder<T, I> holder = createHolder(ResourceKey.create(registryKey, id));
        synchronized (entries) {
            // Scans every existing holder by id, so each call costs time in proportion to the
            // entries already declared. A repeated name throws before anything is stored.
            if (entries.keySet().stream().anyMatch(h -> h.getId().equals(id))) {
                throw new IllegalArgumentException("Duplicate registration " + id);
            }
            // The map keeps insertion order, which is the order in which forEachEntry hands
            // entries out.
            entries.put(holder, supplier);
        }
        return holder;
    }

    /** Makes the holder of a new entry; the typed registers hand out their own holder kinds. */
    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<T> key) {
        // The base holder makes no registry check; the typed registers override this method.
        return new DeferredHolder<>(key);
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return namespace;
    }

    /** The holders of every entry, in declaration order. */
    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        // Copies under the lock, so callers never see the map while a concurrent register call is
        // changing it.
        synchronized (entries) {
            return List.copyOf(entries.keySet());
        }
    }

    /**
     * Hands every entry's id and a supplier to {@code consumer}, in declaration order. The
     * supplier handed out runs the declared one with its key reported by {@link #creatingKey} and
     * binds the result to the entry's holder, so the loader must call it exactly when it registers
     * the value.
     */
    public void forEachEntry(BiConsumer<Identifier, Supplier<T>> consumer) {
        List<Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>>> snapshot;
        synchronized (entries) {
            // Copies under the lock and releases it before calling the consumer, so entries
            // declared during the walk neither disturb the iteration nor appear in it.
            snapshot = List.copyOf(entries.entrySet());
        }
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : snapshot) {
            DeferredHolder<T, ? extends T> holder = entry.getKey();
            // Wraps the supplier without calling it. Each call of the wrapper runs the declared
            // supplier again and rebinds the holder, so the loader should call it once.
            consumer.accept(holder.getId(), () -> create(holder, entry.getValue()));
        }
    }

    private static <T> T create(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> supplier) {
        Deque<ResourceKey<?>> creating = CREATING.get();
        // Pushed before the supplier runs, so creatingKey works inside it, including inside nested
        // creations.
        creating.addLast(holder.getKey());
        try {
            T value = supplier.get();
            // Rejecting null means a holder is never bound to null, which resolve would treat as
            // unbound.
            if (value == null) {
                throw new IllegalStateException("Supplier of " + holder.getKey() + " returned null");
            }
            holder.bind(value);
            return value;
        } finally {
            // Popped in finally, so a throwing supplier does not leave its key on this thread's
            // stack for later callers.
            creating.removeLast();
        }
    }

    @Override
    public String toString() {
        return "DeferredRegister[" + registryKey + " in " + namespace + "]";
    }

    /** Blocks, with {@link DeferredBlock} holders. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> supplier) {
            // The cast holds because this register's createHolder always returns a DeferredBlock.
            return (DeferredBlock<B>) super.register(name, supplier);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceKey<Block> key) {
            // This register only makes keys in the block registry, so the block factory's key
            // check passes.
            return (DeferredHolder<Block, I>) DeferredBlock.createBlock(key);
        }
    }

    /** Items, with {@link DeferredItem} holders. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            // The cast holds because createHolder below always returns a DeferredItem.
            return (DeferredItem<I>) super.register(name, supplier);
        }

        /**
         * A plain block item named after its block. The block is read when the item is created,
         * so it must be registered by then; the loaders map the block to the item themselves.
         */
        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) {
            // The block supplier is read only when this item's supplier runs, not at declaration,
            // so items can be declared before any block exists.
            return register(name, () -> new BlockItem(block.get(), Props.item().useBlockDescriptionPrefix()));
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<Item> key) {
            // Every item holder is a DeferredItem, which the cast in register relies on.
            return (DeferredHolder<Item, I>) DeferredItem.createItem(key);
        }
    }
}
