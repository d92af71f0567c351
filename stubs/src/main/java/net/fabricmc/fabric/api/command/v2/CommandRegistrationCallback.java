// Stand-in for Fabric's CommandRegistrationCallback: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.command.v2;

public class CommandRegistrationCallback {
}
