/*
 * Holds this package's custom permission name as a compile-time constant.
 */
package com.pelrimex.guitartapp.canvas;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.pelrimex.guitartapp.canvas.permission.C2D_MESSAGE";
    }
}
