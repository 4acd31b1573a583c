package com.syvolor.tankrecon2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
