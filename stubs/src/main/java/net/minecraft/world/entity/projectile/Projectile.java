// Stand-in for Minecraft 1.20.1's Projectile: a shot entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(Level level) { super(level); }

    public void setOwner(Entity owner) { this.owner = owner; }
    /** getOwner */
    public Entity m_19749_() { return owner; }
}
