// The start: does the host's and DynamicTrees' part, loads the mod as Forge would and fells one tree.
package com.zenlefen.example;

import com.ferreusveritas.dynamictrees.api.TreeHelper;
import com.ferreusveritas.dynamictrees.entity.FallingTreeEntity;
import com.ferreusveritas.dynamictrees.tree.family.Family;
import com.ferreusveritas.dynamictrees.tree.species.Species;
import com.ferreusveritas.dynamictrees.util.BranchDestructionData;
import com.zenlefen.dynamicpatch.DynamicPatch;
import harmonised.pmmo.api.enums.EventType;
import harmonised.pmmo.api.enums.ObjectType;
import harmonised.pmmo.core.Core;
import harmonised.pmmo.features.party.PartyUtils;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class FellTree {
    /**
     * Blocks and their XP are registered before the mod loads and before any event is posted, and
     * the printed XP is read back from the same server-side Core.
     */
    public static void main(String[] args) {
        // false makes this level the server side, so Core.get returns the server Core that XP is
        // paid into and read from.
        Level level = new Level(false);
        Core core = Core.get(level);
        Block branch = new TreeHelper.BranchBlock();
        // A BranchBlock under the dynamictrees namespace, so TreeHelper.isBranch holds for it.
        ForgeRegistries.BLOCKS.register(new ResourceLocation("dynamictrees", "oak_branch"), branch);
        // Oak pays 10 and birch 20 woodcutting XP per block broken.
        Block oakLog = log(core, "oak_log", 10);
        Block birchLog = log(core, "birch_log", 20);

        // The tests expect constructing the mod to be enough to hook its handler onto the event
        // bus, so this has to run before the posts below.
        new DynamicPatch();

        // Alex stands about 2.06 blocks from the centre of the cut block and Steve about 4.47 from
        // Alex, well inside the party range of 32.
        ServerPlayer alex = new ServerPlayer(level, "Alex", 0.5, 64, 2.5);
        ServerPlayer steve = new ServerPlayer(level, "Steve", 4.5, 64, 4.5);
        PartyUtils.formParty(alex, steve);

        BlockPos cut = new BlockPos(0, 64, 0);
        // Breaking the branch first lets the fall that follows credit Alex as the breaker, as the
        // tests check.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, cut, new BlockState(branch), alex));
        // By the rules the tests check, 5 oak × 10 + 2 birch × 20 = 90 each for Alex and his party
        // mate; the 3 untagged items add nothing.
        List<ItemStack> drops = List.of(new ItemStack(oakLog.m_5456_(), 5), new ItemStack(birchLog.m_5456_(), 2),
                new ItemStack(new Item(), 3));
        // The volume of 7 would count only if no payload stack counted as a log.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new FallingTreeEntity(level,
                FallingTreeEntity.DestroyType.HARVEST, new BranchDestructionData(cut), drops,
                new Species(new Family(oakLog)), 7.0f), level));

        for (ServerPlayer player : List.of(alex, steve)) {
            // Both lines are expected to show 90.
            System.out.println(player.m_7755_().getString() + ": woodcutting " + core.getXp(player, "woodcutting"));
        }
    }

    /**
     * Adding the block's item to ItemTags.f_13182_ is what lets its stacks count in a payload; the
     * XP is keyed by the minecraft id under BLOCK_BREAK.
     */
    private static Block log(Core core, String path, long xp) {
        Block log = new Block();
        ResourceLocation id = new ResourceLocation("minecraft", path);
        ForgeRegistries.BLOCKS.register(id, log);
        ItemTags.f_13182_.add(log.m_5456_());
        core.setObjectExperience(ObjectType.BLOCK, id, EventType.BLOCK_BREAK, Map.of("woodcutting", xp));
        return log;
    }
}
