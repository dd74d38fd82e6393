// Stand-in for Minecraft 1.20.1's Player: profile, inventory, food and game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    protected GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getFoodData */
    public FoodData m_36324_() { return foodData; }
    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
    public GameType getGameMode() { return gameMode; }

    @Override public String m_6302_() { return profile.getName(); }
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        return slot == EquipmentSlot.OFFHAND ? inventory.offhand[0] : inventory.armor[slot.getIndex()];
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items[inventory.selected] = stack;
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand[0] = stack;
        else inventory.armor[slot.getIndex()] = stack;
    }

    /** drop: the stack as an item entity at the player; null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // The stack is placed 1.5 above the feet with no throw motion or thrower, while the real
        // drop starts at eye height minus 0.3 and gives it motion.
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.5, m_20189_(), stack);
        m_9236_().addFreshEntity(e);
        return e;
    }
}
