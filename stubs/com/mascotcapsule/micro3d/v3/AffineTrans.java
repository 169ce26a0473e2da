/*
 * Stand-in for the phone's MascotCapsule micro3d v3 engine (not served by any registry).
 * A 3x4 fixed-point matrix (4096 = 1.0, 4096 = a full turn); the renderer it feeds draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
        setIdentity();
    }

    public void setIdentity() {
        set(new int[][] {{4096, 0, 0, 0}, {0, 4096, 0, 0}, {0, 0, 4096, 0}});
    }

    public void set(int[][] m) {
        m00 = m[0][0]; m01 = m[0][1]; m02 = m[0][2]; m03 = m[0][3];
        m10 = m[1][0]; m11 = m[1][1]; m12 = m[1][2]; m13 = m[1][3];
        m20 = m[2][0]; m21 = m[2][1]; m22 = m[2][2]; m23 = m[2][3];
    }

    private int[][] rows() {
        return new int[][] {{m00, m01, m02, m03}, {m10, m11, m12, m13}, {m20, m21, m22, m23}};
    }

    /** This = a * b. */
    public void mul(AffineTrans a, AffineTrans b) {
        int[][] p = a.rows();
        int[][] q = b.rows();
        int[][] r = new int[3][4];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                long sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += (long) p[i][k] * q[k][j];
                }
                r[i][j] = (int) (sum >> 12) + (j == 3 ? p[i][3] : 0);
            }
        }
        set(r);
    }

    private static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048) * 4096);
    }

    private static int cos(int angle) {
        return sin(angle + 1024);
    }

    /** Rotation of the given angle about the unit axis v (length 4096). */
    public void setRotation(Vector3D v, int angle) {
        long s = sin(angle), c = cos(angle), t = 4096 - c;
        long x = v.x, y = v.y, z = v.z;
        set(new int[][] {
            {(int) ((t * x * x >> 24) + c), (int) ((t * x * y >> 24) - (s * z >> 12)), (int) ((t * x * z >> 24) + (s * y >> 12)), 0},
            {(int) ((t * x * y >> 24) + (s * z >> 12)), (int) ((t * y * y >> 24) + c), (int) ((t * y * z >> 24) - (s * x >> 12)), 0},
            {(int) ((t * x * z >> 24) - (s * y >> 12)), (int) ((t * y * z >> 24) + (s * x >> 12)), (int) ((t * z * z >> 24) + c), 0}});
    }

    public void rotationX(int angle) {
        setRotation(new Vector3D(4096, 0, 0), angle);
    }

    public void rotationZ(int angle) {
        setRotation(new Vector3D(0, 0, 4096), angle);
    }

    /** View transform from eye towards center with the given up vector. */
    public void lookAt(Vector3D eye, Vector3D center, Vector3D up) {
        Vector3D f = new Vector3D(eye.x - center.x, eye.y - center.y, eye.z - center.z);
        f.unit();
        Vector3D s = new Vector3D((up.y * f.z - up.z * f.y) >> 12, (up.z * f.x - up.x * f.z) >> 12, (up.x * f.y - up.y * f.x) >> 12);
        s.unit();
        Vector3D u = new Vector3D((f.y * s.z - f.z * s.y) >> 12, (f.z * s.x - f.x * s.z) >> 12, (f.x * s.y - f.y * s.x) >> 12);
        set(new int[][] {
            {s.x, s.y, s.z, -(Vector3D.innerProduct(s, eye) >> 12)},
            {u.x, u.y, u.z, -(Vector3D.innerProduct(u, eye) >> 12)},
            {f.x, f.y, f.z, -(Vector3D.innerProduct(f, eye) >> 12)}});
    }
}
