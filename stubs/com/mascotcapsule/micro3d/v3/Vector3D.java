/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * A vector of three ints in the engine's fixed point (4096 = 1.0), with real math.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        set(x, y, z);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setZ(int z) { this.z = z; }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Scales this vector to length 4096, keeping its direction. */
    public void unit() {
        long length = Math.round(Math.sqrt((double) x * x + (double) y * y + (double) z * z));
        if (length == 0) {
            return;
        }
        x = (int) (x * 4096L / length);
        y = (int) (y * 4096L / length);
        z = (int) (z * 4096L / length);
    }

    public static int innerProduct(Vector3D a, Vector3D b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
