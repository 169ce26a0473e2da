/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * Reads the named model resource; the model is a blank placeholder and is not drawn.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    public Figure(String name) throws IOException {
        Resource.check(name);
    }

    public void setTexture(Texture texture) {
    }

    public void setTexture(Texture[] textures) {
    }

    /**
     * Posture ignored here, unlike micro3d.
     */
    public void setPosture(ActionTable actionTable, int action, int frame) {
    }
}
