// Stand-in for Minecraft's Player. getDisplayName() is declared here, as the mod's mixin targets it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory(this);
    private final SimpleContainer enderChest = new SimpleContainer(27);

    protected Player(Level level, GameProfile gameProfile) {
        super(gameProfile.getId(), level);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public Inventory getInventory() { return inventory; }
    public SimpleContainer getEnderChestInventory() { return enderChest; }

    /** Sends the abilities to the player's client; with no client here there is nothing to send. */
    public void onUpdateAbilities() {}

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /**
     * Returns the plain name here; Minecraft's adds the team's formatting and hover and click
     * events to it.
     */
    public Component getDisplayName() {
        return getName();
    }
}
