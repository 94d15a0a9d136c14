// Replacement for Project MMO's Core: per side, the XP configured for objects and the XP players hold.
package harmonised.pmmo.core;

import harmonised.pmmo.api.enums.EventType;
import harmonised.pmmo.api.enums.ObjectType;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class Core {
    private static final Core SERVER = new Core(), CLIENT = new Core();

    private record ObjectKey(ObjectType type, ResourceLocation id, EventType event) {}

    private final Map<ObjectKey, Map<String, Long>> objectXp = new ConcurrentHashMap<>();
    private final Map<ServerPlayer, Map<String, Long>> playerXp = new ConcurrentHashMap<>();

    public static Core get(Level level) { return level.m_5776_() ? CLIENT : SERVER; }

    public void setObjectExperience(ObjectType type, ResourceLocation id, EventType event, Map<String, Long> xp) {
        objectXp.put(new ObjectKey(type, id, event), Map.copyOf(xp));
    }

    public Map<String, Long> getObjectExperienceMap(ObjectType type, ResourceLocation id, EventType event,
                                                    CompoundTag nbt) {
        return objectXp.getOrDefault(new ObjectKey(type, id, event), Map.of());
    }

    public void awardXP(List<ServerPlayer> players, Map<String, Long> xp) {
        for (ServerPlayer player : players) {
            Map<String, Long> skills = playerXp.computeIfAbsent(player, p -> new ConcurrentHashMap<>());
            xp.forEach((skill, amount) -> skills.merge(skill, amount, Long::sum));
        }
    }

    public long getXp(ServerPlayer player, String skill) {
        return playerXp.getOrDefault(player, Map.of()).getOrDefault(skill, 0L);
    }
}
