/*
 * Holds fixed owner code strings for items; the private constructor prevents instantiation.
 */
package com.galvador.gasdroid.Main;

/**
 * Lista ownerów itemów.
 */
public final class Owners {
    public static final String MPGK = "MPGK";
    public static final String DEMO = "DEMO";
    public static final String CDG = "CDG";

    private Owners() {
    }
}
