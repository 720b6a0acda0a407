// Stand-in for Minecraft's Item: an item id and its durability (0 = not damageable). Tools take
// their durability from their material; other items have none.
package net.minecraft.world.item;

import java.util.Map;

public class Item {
    private static final Map<String, Integer> TOOL_DURABILITY = Map.of(
            "wooden", 59, "stone", 131, "iron", 250, "golden", 32, "diamond", 1561, "netherite", 2031);

    private final String id;
    private final int maxDamage;

    public Item(String id, int maxDamage) {
        this.id = id;
        this.maxDamage = maxDamage;
    }

    /**
     * Minecraft's Item has no such lookup, as its items come from the item registry; here
     * "iron_pickaxe" gives durability 250 and "stick" 0.
     */
    public static Item byName(String id) {
        int underscore = id.indexOf('_');
        String tool = id.substring(underscore + 1);
        boolean isTool = underscore > 0 && tool.matches("sword|pickaxe|axe|shovel|hoe");
        return new Item(id, isTool ? TOOL_DURABILITY.getOrDefault(id.substring(0, underscore), 0) : 0);
    }

    public String getId() { return id; }
    public int getMaxDamage() { return maxDamage; }
    public String getDescriptionId() { return "item.minecraft." + id; }
}
