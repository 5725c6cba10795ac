// Stand-in for Fontain (com.scopely:fontain), which no registry here serves: the default font family, read from assets/fonts/<Family>/<Family>-<Weight>.ttf|otf.
package com.scopely.fontain;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class Fontain {
    private static final Map<String, Integer> WEIGHTS = new HashMap<>();

    static {
        WEIGHTS.put("thin", 100);
        WEIGHTS.put("hairline", 100);
        WEIGHTS.put("extralight", 200);
        WEIGHTS.put("ultralight", 200);
        WEIGHTS.put("light", 300);
        WEIGHTS.put("regular", 400);
        WEIGHTS.put("normal", 400);
        WEIGHTS.put("book", 400);
        WEIGHTS.put("medium", 500);
        WEIGHTS.put("semibold", 600);
        WEIGHTS.put("demibold", 600);
        WEIGHTS.put("bold", 700);
        WEIGHTS.put("extrabold", 800);
        WEIGHTS.put("ultrabold", 800);
        WEIGHTS.put("heavy", 800);
        WEIGHTS.put("black", 900);
    }

    /** Weight (100 thin ... 900 black) to the asset of the default family. */
    private static final TreeMap<Integer, String> defaultFamily = new TreeMap<>();
    private static final Map<String, Typeface> loaded = new HashMap<>();
    private static AssetManager assets;

    private Fontain() {
    }

    public static synchronized void init(Context context, String defaultFamilyName) {
        assets = context.getApplicationContext().getAssets();
        defaultFamily.clear();
        loaded.clear();
        String dir = "fonts/" + defaultFamilyName;
        String[] files;
        try {
            files = assets.list(dir);
        } catch (IOException e) {
            files = null;
        }
        if (files == null) {
            return;
        }
        for (String file : files) {
            String lower = file.toLowerCase(Locale.US);
            String prefix = defaultFamilyName.toLowerCase(Locale.US) + "-";
            if (!lower.startsWith(prefix) || !(lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                continue;
            }
            String weightName = lower.substring(prefix.length(), lower.length() - 4).replace("-", "").replace("_", "");
            Integer weight = WEIGHTS.get(weightName);
            if (weight != null) {
                defaultFamily.put(weight, dir + "/" + file);
            }
        }
    }

    /** The default family's font nearest to the weight; null before init or when the family has no font. */
    public static synchronized Typeface getFont(int weight) {
        if (defaultFamily.isEmpty()) {
            return null;
        }
        Integer below = defaultFamily.floorKey(weight);
        Integer above = defaultFamily.ceilingKey(weight);
        int nearest = below == null ? above : above == null ? below : (weight - below <= above - weight ? below : above);
        String path = defaultFamily.get(nearest);
        Typeface typeface = loaded.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, path);
            loaded.put(path, typeface);
        }
        return typeface;
    }

    /** Bold text takes the family's bold (700), other text its regular (400). */
    public static Typeface getFont(Typeface current) {
        return getFont(current != null && current.isBold() ? 700 : 400);
    }
}
