/*
 * Keeps a shared, synchronized map from string keys to typefaces; clearCache empties it.
 */
package com.telteno.ms.ui;

import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static void clearCache(){
        typefaceCache.clear();
    }
}
