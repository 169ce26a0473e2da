/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * Reads the named action resource; the art is a blank placeholder, so the table holds
 * one action of twenty frames (65536 each in the engine's frame units): BrickField waits
 * for the brick-break animation to pass frame 18 before it opens the level-complete dialog.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {
    public ActionTable(String name) throws IOException {
        Resource.check(name);
    }

    /**
     * Fixed here; micro3d reads the file.
     */
    public int getNumFrames(int action) {
        return 20 * 65536;
    }

    public int getNumActions() {
        return 1;
    }
}
