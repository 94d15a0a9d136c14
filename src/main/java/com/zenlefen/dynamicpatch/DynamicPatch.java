package com.zenlefen.dynamicpatch;

import com.zenlefen.dynamicpatch.handler.TreeFellHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DynamicPatch - Bridge between DynamicTrees and Project MMO.
 * <p>
 * Entry point. Hooks into DynamicTrees's FallingTreeEntity lifecycle
 * to award Project MMO XP for tree felling.
 */
@Mod(DynamicPatch.MOD_ID)
public class DynamicPatch {

    public static final String MOD_ID = "dynamicpatch";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public DynamicPatch() {
        // A single handler instance is registered, so its pending-break caches are shared by every
        // level and player.
        MinecraftForge.EVENT_BUS.register(new TreeFellHandler());
        LOGGER.info("[DynamicPatch] DynamicTrees <-> PMMO compatibility patch loaded.");
    }
}
