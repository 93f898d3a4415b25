/*
 * Abstract hook that maps each FontFamily constant to a Typeface; how fonts are found and loaded
 * is left to subclasses.
 */
package est.auth.Media.utils;

import android.graphics.Typeface;

public abstract class TypefaceProvider {

    public enum FontFamily {
        PFSquareSansProRegular,
        PFSquareSansProLight,
        PFSquareSansProItalic,
        PFSquareSansProThin,
        PFSquareSansProMedium,
        Wingdings2, RobotoRegular, RobotoMedium, RobotoBold, RobotoLite
    }

    public abstract Typeface getTypeface(FontFamily fontFamily);

}
