/*
 * Loads a fixed set of font files from the app's assets once, in the constructor, and serves them
 * by FontFamily through the TypefaceProvider getTypeface override. Every Typeface is created up
 * front, so each file is read when the provider is built and later lookups are plain map reads.
 */
package est.driver.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import est.auth.Media.utils.TypefaceProvider;

public final class AssetTypefaces extends TypefaceProvider
{
    /**
     * Filled only in the constructor; a FontFamily never put here makes getTypeface return null.
     */
    private final Map<FontFamily, Typeface> typefaces = new HashMap<>();

    public AssetTypefaces(AssetManager assetManager)
    {
        // Paths are relative to the assets root, and Typeface.createFromAsset throws when a file
        // is absent, which aborts construction.
        typefaces.put(FontFamily.PFSquareSansProRegular, Typeface.createFromAsset(assetManager, "fonts/PFSquareSansPro-Regular.ttf"));
        typefaces.put(FontFamily.PFSquareSansProLight, Typeface.createFromAsset(assetManager, "fonts/PFSquareSansPro-Light.ttf"));
        typefaces.put(FontFamily.PFSquareSansProItalic, Typeface.createFromAsset(assetManager, "fonts/PFSquareSansPro-Italic.ttf"));
        typefaces.put(FontFamily.PFSquareSansProThin, Typeface.createFromAsset(assetManager, "fonts/PFSquareSansPro-Thin.ttf"));
        typefaces.put(FontFamily.PFSquareSansProMedium, Typeface.createFromAsset(assetManager, "fonts/PFSquareSansPro-Medium.ttf"));
        typefaces.put(FontFamily.RobotoRegular, Typeface.createFromAsset(assetManager, "fonts/Roboto-Regular.ttf"));
        typefaces.put(FontFamily.RobotoLite, Typeface.createFromAsset(assetManager, "fonts/Roboto-Lite.ttf"));
        typefaces.put(FontFamily.RobotoMedium, Typeface.createFromAsset(assetManager, "fonts/Roboto-Medium.ttf"));
        typefaces.put(FontFamily.RobotoBold, Typeface.createFromAsset(assetManager, "fonts/Roboto-Bold.ttf"));
        typefaces.put(FontFamily.Wingdings2, Typeface.createFromAsset(assetManager, "fonts/Wingdings2.ttf"));
    }

    @Override
    public Typeface getTypeface(FontFamily fontFamily)
    {
        return typefaces.get(fontFamily);
    }
}
