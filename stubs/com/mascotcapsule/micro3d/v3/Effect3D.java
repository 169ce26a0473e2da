/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * Rendering effect settings; the renderer draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D() {
    }

    /**
     * Arguments dropped, unlike micro3d.
     */
    public Effect3D(Light light, int shading, boolean transparency, Texture sphereMap) {
    }

    public void setShadingType(int shading) {
    }

    public void setTransparency(boolean transparency) {
    }
}
