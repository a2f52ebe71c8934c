/*
 * Test host only: stands in for android.app.wallpaper.WallpaperDescription, a class of SDK 36 that
 * android-all 15 (the SDK 35 jar the tests run on) lacks. Robolectric 4.18.1's shadow of
 * WallpaperManager names it in its method signatures, so without it WallpaperManager cannot even be
 * initialised in the sandbox. On SDK 35 nothing creates or calls it: it has no members.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
