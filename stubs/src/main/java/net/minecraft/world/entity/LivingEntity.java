// Stand-in for Minecraft 1.20.1's LivingEntity: health, effects, equipment and the damage path.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20f;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(Level level) { super(level); }

    /** setHealth */
    public void m_21153_(float h) { health = Math.max(0f, Math.min(h, m_21233_())); }
    /** getMaxHealth */
    public float m_21233_() { return 20f; }
    /** getHealth */
    public float m_21223_() { return health; }
    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0f; }

    /** addEffect: replaces an effect of the same kind. */
    public boolean m_7292_(MobEffectInstance e) {
        // Here the new instance always replaces the old one, while the real entity merges them,
        // keeping the higher amplifier or longer duration.
        effects.put(e.getEffect(), e);
        updateEffectFlags();
        return true;
    }
    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        boolean had = effects.remove(effect) != null;
        updateEffectFlags();
        return had;
    }
    /** removeAllEffects */
    public boolean m_21219_() {
        boolean had = !effects.isEmpty();
        effects.clear();
        updateEffectFlags();
        return had;
    }
    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Counts every effect down one tick; ended ones go. */
    public void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(effects.values())) if (!e.tick()) effects.remove(e.getEffect());
        updateEffectFlags();
    }

    private void updateEffectFlags() {
        m_20115_(5, hasEffect(MobEffects.f_19609_));
        m_20115_(6, hasEffect(MobEffects.f_19619_));
    }

    /** getItemBySlot */
    public abstract ItemStack m_6844_(EquipmentSlot slot);
    /** setItemSlot */
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    /** hurt: LivingAttackEvent (canceled: no hit), LivingDamageEvent, lower health; at 0 die. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // There is no invulnerability time, armour, absorption or LivingHurtEvent here, unlike the
        // real damage path.
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        // A canceled LivingDamageEvent still takes health here, while in Forge it takes none.
        MinecraftForge.EVENT_BUS.post(damage);
        m_21153_(health - damage.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die: LivingDeathEvent; canceled, the entity lives on. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        onDeath(source);
    }

    /** What a death that went through does. */
    protected void onDeath(DamageSource source) {}
}
