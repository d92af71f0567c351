// Stand-in for NeoForge's Dist: written from this mod's calls, not the real class.
package net.neoforged.api.distmarker;



public enum Dist {
    CLIENT, DEDICATED_SERVER
}
