// Stand-in for Minecraft's CraftingMenu: a 3×3 crafting grid that works where its access says.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;

    /**
     * Inventory ignored here; Minecraft's adds its player slots.
     */
    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId);
        this.access = access;
    }

    public ContainerLevelAccess getAccess() { return access; }
}
