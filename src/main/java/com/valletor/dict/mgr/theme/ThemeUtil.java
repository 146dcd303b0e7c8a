/*
 * Static helpers that map a Themes value to fixed colours and read colours, dividers and
 * backgrounds from a Context's current theme. Colour attributes are resolved through the theme,
 * with black as the fallback. setNavBarColor applies the primary colour and the matching light or
 * dark navigation-bar flag to an Activity window.
 */
package com.valletor.dict.mgr.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valletor.dict.mgr.R;

public class ThemeUtil {

    /** Returns a highlight colour that contrasts with the given theme. */
    public static int getAntiThemeHighlightColor(Themes theme){
        // widget, the fifth Themes value, falls to default and throws; a null theme throws
        // NullPointerException at the switch.
        switch (theme){
            case light:
            case light_contrast: return Color.BLACK;
            case dark:
            case dark_contrast: return Color.WHITE;
            default: throw new RuntimeException("Theme is not set!" + theme);
        }
    }

    /**
     * All four handled themes get the same alpha, and widget throws as above.
     */
    public static float getAntiThemeHighlightColorAlphaForShortcuts(Themes theme){
        switch (theme){
            case light:
            case light_contrast:
            case dark:
            case dark_contrast: return 0.3f;
            default: throw new RuntimeException("Theme is not set!" + theme);
        }
    }


    public static int getColorTextGrey(){ return Color.parseColor("#9197A3");  }

    public static int getColor(Context context, @SuppressWarnings("SameParameterValue") int colorId){
        return ContextCompat.getColor(context, colorId);
    }

    public static void setNavBarColor(Activity c, Themes theme){

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26 (O), so older releases keep
        // their system navigation-bar colour.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){ return; }

        boolean is_theme_light = theme == Themes.light || theme == Themes.light_contrast;

        c.getWindow().setNavigationBarColor(getColorPrimary(c));

        View v = c.getWindow().getDecorView();
        if (is_theme_light) {
            // OR adds and AND-NOT removes only the light-bar flag, leaving the other visibility
            // flags as they were.
            v.setSystemUiVisibility( v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }else{
            v.setSystemUiVisibility( v.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR); }
    }

    private static int getColorByAttr(Context context, int attr){
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, references are followed to the final value; an attribute
        // that the theme lacks yields black.
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue.data;
        }
        return Color.BLACK;
    }

    public static int getColorButtonNormal(Context context){return getColorByAttr(context, R.attr.colorButtonNormal);}

    public static int getColorPrimary(Context context){ return getColorByAttr(context, R.attr.colorPrimary); }

    public static int getThemeAccentColor(Context context){
        return getColorByAttr(context, R.attr.colorAccent);
    }

    public static int getColorEditTextColor(Context context){
        return getColorByAttr(context, R.attr.editTextColor);
    }

    public static void setTheme(Context context, Themes theme){
    }

    public static Drawable getDivider(Context context){
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider  });
        Drawable divider = a.getDrawable(0);
        // The TypedArray has to be recycled after reading, while the returned Drawable stays
        // usable.
        a.recycle();
        return divider;
    }

    public static void setBackgroundColorForDrawableShape(View v, int color){
        // The view's background must be a GradientDrawable, such as a shape drawable, or the cast
        // throws ClassCastException.
        GradientDrawable bg = (GradientDrawable) v.getBackground();
        bg.setColor(color);
    }

    public static void setBackgroundColorForDrawableShapeToPrimary(View v){
        setBackgroundColorForDrawableShape(v, getColorPrimary(v.getContext()));
    }
}
