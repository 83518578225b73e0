package com.belritra.base.geometry;

/**
 * A rectangle given by its corner and size; what the units are is up to the user.
 */
public class SbRectangle {
    /**
     * The fields are public and mutable, so every holder of one instance sees changes.
     */
    public float x;
    public float y;
    public float width;
    public float height;

    public SbRectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
