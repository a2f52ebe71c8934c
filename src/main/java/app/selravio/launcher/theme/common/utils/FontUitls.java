package app.selravio.launcher.theme.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * font工具类.
 */
public class FontUitls {
    private static Hashtable<String, Typeface> sFontCache = new Hashtable<String, Typeface>();

    public static Typeface getFont(Context context, String name) {
        // The cache key is the context's package name plus the font name, so a font with
        // that name is reused only for the package that loaded it.
        String key = context.getPackageName() + "/" + name;
        Typeface tf = sFontCache.get(key);

        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                // Failed loads are not cached, so they are retried on the next call.
                sFontCache.put(key, tf);
            } catch (Exception e) {
                // fall back to the default typeface below
            }
        }
        // Never returns null from here; missing fonts give Typeface.DEFAULT.
        return tf == null ? Typeface.DEFAULT : tf;
    }

    public static Typeface getFontFromPkg(Context context, String name, String pkgName) {
        Typeface t;
        try {
            Context mCustomerContext = context.createPackageContext(pkgName,
                    Context.CONTEXT_IGNORE_SECURITY);
            t = getFont(mCustomerContext, name);
        } catch (PackageManager.NameNotFoundException e) {
            // Unlike getFont, this returns null when the package is not installed.
            t = null;
            e.printStackTrace();
        }
        return t;
    }
}
