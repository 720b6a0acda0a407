// Stand-in for Minecraft's ItemStack: an item and its damage.
package net.minecraft.world.item;

/**
 * No count here, unlike Minecraft's ItemStack, which has one.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private int damage;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() { return item == null; }
    public Item getItem() { return item; }
    public boolean isDamageableItem() { return !isEmpty() && item.getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, item.getMaxDamage()));
    }
}
