/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * Holds the light values that the game sets; nothing is lit.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    /**
     * Dropped, unlike micro3d.
     */
    public void setParallelLightDirection(Vector3D direction) {
    }

    public void setParallelLightIntensity(int intensity) {
    }

    public void setAmbientIntensity(int intensity) {
    }
}
