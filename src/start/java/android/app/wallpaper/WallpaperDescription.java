package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which SDK
 * 35's android-all lacks, so WallpaperManager could not load under SDK 35 without it. Empty: no
 * call reaches it.
 */
public final class WallpaperDescription {
}
