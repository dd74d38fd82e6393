// Stand-in for Minecraft 1.20.1's FoodData: food level and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5f;

    /** setFoodLevel */
    public void m_38705_(int level) { foodLevel = level; }
    /** setSaturation */
    public void m_38717_(float s) { saturation = s; }
    public int getFoodLevel() { return foodLevel; }
    public float getSaturationLevel() { return saturation; }
}
