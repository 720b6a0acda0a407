// Stand-in for Minecraft's Container: slots of items.
package net.minecraft.world;

public interface Container {
    int getContainerSize();
}
