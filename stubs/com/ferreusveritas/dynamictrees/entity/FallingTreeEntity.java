// Replacement for DynamicTrees' FallingTreeEntity: a felled tree with its drops.
package com.ferreusveritas.dynamictrees.entity;

import com.ferreusveritas.dynamictrees.tree.species.Species;
import com.ferreusveritas.dynamictrees.util.BranchDestructionData;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FallingTreeEntity extends Entity {
    public enum DestroyType { VOID, HARVEST, BLAST, FIRE, ROOT }

    public DestroyType destroyType;
    private final BranchDestructionData destroyData;
    private final List<ItemStack> payload;
    private final Species species;
    private final float volume;

    public FallingTreeEntity(Level level, DestroyType destroyType, BranchDestructionData destroyData,
                             List<ItemStack> payload, Species species, float volume) {
        super(level);
        this.destroyType = destroyType;
        this.destroyData = destroyData;
        this.payload = payload;
        this.species = species;
        this.volume = volume;
    }

    public BranchDestructionData getDestroyData() { return destroyData; }

    public List<ItemStack> getPayload() { return payload; }

    public Species getSpecies() { return species; }

    public float getVolume() { return volume; }
}
