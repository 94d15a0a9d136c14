// Stand-in for Forge's ForgeRegistries (host stand-in): the block registry alone.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    public static final Registry<Block> BLOCKS = new Registry<>();

    public static final class Registry<T> {
        private final Map<T, ResourceLocation> keys = new ConcurrentHashMap<>();

        /**
         * Registering again just replaces here, whereas Forge rejects registrations once its
         * registries are frozen.
         */
        public void register(ResourceLocation id, T value) { keys.put(value, id); }

        public ResourceLocation getKey(T value) { return keys.get(value); }
    }
}
