package com.norsazo.favorite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
