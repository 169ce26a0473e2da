/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * Checks that the named texture resource exists; the art is a blank placeholder.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {
    /**
     * The stub ignores forModel, while the engine uses it to tell model textures from
     * environment-map textures.
     */
    public Texture(String name, boolean forModel) throws IOException {
        Resource.check(name);
    }
}
