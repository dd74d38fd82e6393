// Stand-in for Minecraft 1.20.1's DamageSource: a kind, the direct entity, the attacker and the tags.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final DamageType type;
    private final Entity direct, causing;
    private final Set<TagKey<DamageType>> tags;

    public DamageSource(DamageType type, Entity direct, Entity causing, Set<TagKey<DamageType>> tags) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
        this.tags = tags;
    }

    public DamageType type() { return type; }
    /** is(TagKey) */
    public boolean m_269533_(TagKey<DamageType> tag) { return tags.contains(tag); }
    /** getEntity: the attacker (a projectile's owner). */
    public Entity m_7639_() { return causing; }
    /** getDirectEntity */
    public Entity m_7640_() { return direct; }

    /** getLocalizedDeathMessage */
    public Component m_6157_(LivingEntity victim) {
        return Component.m_237113_(victim.m_6302_() + (causing == null ? " died" : " was slain by " + causing.m_6302_()));
    }
}
