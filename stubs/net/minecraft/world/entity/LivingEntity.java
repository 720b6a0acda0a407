// Stand-in for Minecraft's LivingEntity: health, effects and the main-hand item.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = getMaxHealth();
    private final Set<String> effects = new TreeSet<>();
    private ItemStack mainHand = ItemStack.EMPTY;

    protected LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
    }

    /**
     * Fixed at 20 here; Minecraft's reads the max-health attribute.
     */
    public float getMaxHealth() { return 20.0f; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public Set<String> getActiveEffects() { return effects; }
    public void addEffect(String effect) { effects.add(effect); }
    public void removeAllEffects() { effects.clear(); }

    public ItemStack getMainHandItem() { return mainHand; }
    public void setMainHandItem(ItemStack stack) { mainHand = stack; }
}
