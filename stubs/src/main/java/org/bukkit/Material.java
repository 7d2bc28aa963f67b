/* Stand-in for the game server's API (Bukkit/Spigot): only the members this plug-in calls. */
package org.bukkit;

public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, OAK_LOG, OAK_PLANKS, TORCH, TNT,
    WOODEN_PICKAXE, STONE_PICKAXE, IRON_PICKAXE, DIAMOND_PICKAXE, IRON_AXE, IRON_SHOVEL,
    WOODEN_SWORD, IRON_SWORD, DIAMOND_SWORD, BOW
}
