// Replacement for DynamicTrees' Species: belongs to a family.
package com.ferreusveritas.dynamictrees.tree.species;

import com.ferreusveritas.dynamictrees.tree.family.Family;

public class Species {
    private final Family family;

    public Species(Family family) { this.family = family; }

    public Family getFamily() { return family; }
}
