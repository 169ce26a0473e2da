/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * Opens the engine art that the game names, as the phone's loader would.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

class Resource {
    static void check(String name) throws IOException {
        InputStream in = Resource.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        in.close();
    }
}
