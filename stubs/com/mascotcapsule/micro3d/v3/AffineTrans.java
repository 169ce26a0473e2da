/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * A transform for the renderer, which draws nothing: the game only builds and hands these on,
 * and reads nothing back, so the stand-in keeps no matrix.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public void setIdentity() {
    }

    public void set(int[][] matrix) {
    }

    public void mul(AffineTrans a, AffineTrans b) {
    }

    public void setRotation(Vector3D axis, int angle) {
    }

    public void rotationX(int angle) {
    }

    public void rotationZ(int angle) {
    }

    public void lookAt(Vector3D eye, Vector3D center, Vector3D up) {
    }
}
