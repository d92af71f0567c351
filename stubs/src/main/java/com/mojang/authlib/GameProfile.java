// Stand-in for Mojang authlib's GameProfile: written from this mod's calls, not the real class.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: id and name. */
public record GameProfile(UUID id, String name) {
}
