// Stand-in for Fabric's EventResult: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.util;



public enum EventResult {
    ALLOW, DENY, PASS
}
