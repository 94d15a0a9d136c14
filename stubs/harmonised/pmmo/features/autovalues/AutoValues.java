// Replacement for Project MMO's AutoValues: the award AutoValueConfig gives for an event.
package harmonised.pmmo.features.autovalues;

import harmonised.pmmo.api.enums.EventType;
import harmonised.pmmo.api.enums.ObjectType;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class AutoValues {
    public static Map<String, Long> getExperienceAward(EventType event, ResourceLocation id, ObjectType type) {
        return AutoValueConfig.AWARDS.getOrDefault(event, Map.of());
    }
}
