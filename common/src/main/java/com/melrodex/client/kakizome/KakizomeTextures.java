package com.melrodex.client.kakizome;

import com.mojang.blaze3d.platform.NativeImage;
import com.melrodex.MelroDex;
import com.melrodex.kakizome.Calligraphy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * Turns a {@link Calligraphy} into a dynamic texture, cached per look so each scroll's pixels are
 * built once rather than every frame. The map is capped: the least-recently-used texture is released
 * once it has gone unused for a while, and rebuilt on demand when it is needed again.
 */
public final class KakizomeTextures {
    /** Live scroll textures kept at once; least-recently-used are freed past this. */
    private static final int SIZE = 96;
    /** How long a texture must go unused before it may be evicted. */
    private static final long KEEP_MS = 3000L;
    /** Cap of NEW textures built per ~10 ms bucket, so many scrolls stream in over several frames. */
    private static final int PER_FRAME = 2;

    private static final Map<Calligraphy.Look, Entry> CACHE = new HashMap<>();
    private static Identifier blank;
    private static int serial;
    private static long frameBucket;
    private static int madeThisFrame;

    /** One cached scroll texture. {@code owned} = we registered it (so we must release it). */
    private static final class Entry {
        final Identifier location;
        final boolean owned;
        long lastUsed;

        Entry(Identifier location, boolean owned, long now) {
            this.location = location;
            this.owned = owned;
            this.lastUsed = now;
        }
    }

    private KakizomeTextures() {}

    /**
     * Texture for this scroll; the blank paper when the per-bucket cap is reached or the cache is full
     * and nothing can be evicted yet.
     */
    public static Identifier get(Calligraphy calligraphy) {
        // A texture already in the cache is never held back by the per-bucket cap; only new builds
        // count against it.
        long now = Util.getMillis();
        Calligraphy.Look key = calligraphy.look();

        Entry cached = CACHE.get(key);
        if (cached != null) {
            cached.lastUsed = now;
            return cached.location;
        }

        // Calls share a cap bucket when they fall in the same 10 ms window, e.g. now=12345 and
        // now=12349 both land in bucket 1234.
        long bucket = now / 10L;
        if (bucket != frameBucket) {
            frameBucket = bucket;
            madeThisFrame = 0;
        }
        // When this returns blank, nothing is cached and the counter is not touched, so a later
        // call builds the real texture.
        if (madeThisFrame >= PER_FRAME || (CACHE.size() >= SIZE && !evictOne(now))) return blank();
        madeThisFrame++;

        byte[] ink = calligraphy.ink();
        // The entry is marked not owned, so eviction and clear never release the shared blank
        // texture.
        if (ink == null) {
            // No ink: blank paper, still cached so the lookup is not repeated.
            CACHE.put(key, new Entry(blank(), false, now));
            return blank();
        }

        NativeImage image = new NativeImage(Calligraphy.WIDTH, Calligraphy.HEIGHT, false);
        for (int y = 0; y < Calligraphy.HEIGHT; y++) {
            for (int x = 0; x < Calligraphy.WIDTH; x++) {
                // The ink array needs at least 160*240 = 38400 bytes. The mask reads each byte as
                // 0..255, e.g. byte -1 gives 255 and a coverage of 1.0.
                image.setPixelABGR(x, y, Hanshi.abgr(Hanshi.color(x, y, (ink[y * Calligraphy.WIDTH + x] & 0xFF) / 255f, 0f)));
            }
        }
        Hanshi.seal((p, argb) -> image.setPixelABGR(p[0], p[1], Hanshi.abgr(argb)), calligraphy.author());

        // The serial only ever counts up, so a rebuilt texture never reuses an evicted location.
        Identifier location = MelroDex.id("dynamic/kakizome_" + serial++);
        Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(location::toString, image));
        CACHE.put(key, new Entry(location, true, now));
        return location;
    }

    /** Frees the least-recently-used texture if it has gone unused for {@link #KEEP_MS}. */
    private static boolean evictOne(long now) {
        Map.Entry<Calligraphy.Look, Entry> oldest = null;
        for (Map.Entry<Calligraphy.Look, Entry> e : CACHE.entrySet()) {
            if (oldest == null || e.getValue().lastUsed < oldest.getValue().lastUsed) oldest = e;
        }
        // Recently used entries are kept, e.g. lastUsed=1000 and now=3500 gives 2500 < 3000, so
        // nothing is evicted.
        if (oldest == null || now - oldest.getValue().lastUsed < KEEP_MS) return false;
        if (oldest.getValue().owned) Minecraft.getInstance().getTextureManager().release(oldest.getValue().location);
        CACHE.remove(oldest.getKey());
        return true;
    }

    private static Identifier blank() {
        // Built once and never put in the cache as owned, so clear and eviction leave it
        // registered.
        if (blank == null) {
            NativeImage image = new NativeImage(Calligraphy.WIDTH, Calligraphy.HEIGHT, false);
            for (int y = 0; y < Calligraphy.HEIGHT; y++) {
                for (int x = 0; x < Calligraphy.WIDTH; x++) {
                    image.setPixelABGR(x, y, Hanshi.abgr(Hanshi.color(x, y, 0f, 0f)));
                }
            }
            blank = MelroDex.id("dynamic/kakizome_blank");
            Minecraft.getInstance().getTextureManager().register(blank, new DynamicTexture(blank::toString, image));
        }
        return blank;
    }

    /**
     * Only owned textures are released. The blank texture, serial and bucket counters remain as
     * they are.
     */
    public static void clear() {
        Iterator<Entry> iterator = CACHE.values().iterator();
        while (iterator.hasNext()) {
            Entry e = iterator.next();
            if (e.owned) Minecraft.getInstance().getTextureManager().release(e.location);
            iterator.remove();
        }
    }
}
