/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * Holds the layout values that the game sets; the renderer it feeds draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    /**
     * Values dropped, unlike micro3d.
     */
    public void setAffineTrans(AffineTrans trans) {
    }

    public void setCenter(int x, int y) {
    }

    public void setPerspective(int near, int far, int width, int height) {
    }

    public void setParallelSize(int width, int height) {
    }
}
