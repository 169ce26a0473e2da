package elrelix;

import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * Factory class for creating 3D affine transformation matrices
 * Used for translation (movement) and scaling (resizing) of 3D objects
 *
 * Both methods fill the same shared matrix and return it, so the result
 * is overwritten by the next call.
 *
 * The AffineTrans from Mascot Capsule v3 uses 3x4 matrices:
 * [xx xy xz | xt]   X-axis row: x-scale, y-influence, z-influence | x-translation
 * [yx yy yz | yt]   Y-axis row: x-influence, y-scale, z-influence | y-translation
 * [zx zy zz | zt]   Z-axis row: x-influence, y-influence, z-scale | z-translation
 *
 * Matrix values are fixed-point integers (4096 = 1.0).
 */
public class TransformFactory {
	// The affine transformation matrix returned by both methods
	private AffineTrans matrix;

	// Helper 2D array for matrix manipulation during transformation creation
	private int[][] matrixValues;

	/**
	 * Constructor - creates the shared matrix and its value storage
	 */
	public TransformFactory() {
		// This is the one instance every call returns. Callers on two threads would overwrite each
		// other's result.
		this.matrix = new AffineTrans();
		// Reused on every call, so building a transform allocates nothing. Three rows by four
		// columns is the layout set(int[][]) takes.
		this.matrixValues = new int[3][4];  // 3x4 matrix for affine transformations
	}

	/**
	 * Create a translation transformation matrix
	 *
	 * Matrix structure for translation:
	 * [1.0  0.0  0.0  x]      x, y, z added to each vertex
	 * [0.0  1.0  0.0  y]      Keeps object shape and size identical
	 * [0.0  0.0  1.0  z]      Only position changes
	 *
	 * @param x X-axis translation
	 * @param y Y-axis translation
	 * @param z Z-axis translation
	 * @return AffineTrans transformation matrix (move object to x,y,z)
	 */
	public AffineTrans translation(int x, int y, int z) {
		// Translation affects only column 3 (the offset column)
		// Row 0 (X-axis): [1.0 0 0 | x] - add x to x-coordinates
		this.matrixValues[0][0] = 4096;   // x-axis identity (no x-scaling)
		this.matrixValues[0][1] = 0;      // x-axis has no y-component
		this.matrixValues[0][2] = 0;      // x-axis has no z-component
		// The translation column takes plain coordinates, not 4096-scaled values. For example,
		// translation(0, 0, -300) moves an object 300 units along -Z.
		this.matrixValues[0][3] = x;      // x-axis translation

		// Row 1 (Y-axis): [0 1.0 0 | y] - add y to y-coordinates
		this.matrixValues[1][0] = 0;      // y-axis has no x-component
		this.matrixValues[1][1] = 4096;   // y-axis identity (no y-scaling)
		this.matrixValues[1][2] = 0;      // y-axis has no z-component
		this.matrixValues[1][3] = y;      // y-axis translation

		// Row 2 (Z-axis): [0 0 1.0 | z] - add z to z-coordinates
		this.matrixValues[2][0] = 0;      // z-axis has no x-component
		this.matrixValues[2][1] = 0;      // z-axis has no y-component
		this.matrixValues[2][2] = 4096;   // z-axis identity (no z-scaling)
		this.matrixValues[2][3] = z;      // z-axis translation

		// Apply these values to the actual transformation matrix object
		this.matrix.setIdentity();  // Start with identity matrix
		// set writes all twelve entries, so nothing from setIdentity or from the previous call
		// survives.
		this.matrix.set(this.matrixValues);  // Apply our transformation values

		return this.matrix;
	}

	/**
	 * Create a scaling transformation matrix
	 * Used to resize objects or create flattened/stretched effects
	 *
	 * Matrix structure for scaling:
	 * [x_scale  0     0  0]    Scale values on diagonal
	 * [0  y_scale  0  0]       Off-diagonal elements are 0 (no rotation)
	 * [0  0  z_scale  0]       This scales without rotating
	 *
	 * @param x X-axis scale (4096=100%, 2048=50%, 0=flatten)
	 * @param y Y-axis scale
	 * @param z Z-axis scale
	 * @return AffineTrans transformation matrix (scale object by x,y,z)
	 */
	public AffineTrans scale(int x, int y, int z) {
		// Scaling affects the diagonal elements of the 3x3 part
		// [x 0 0 | 0] - scale x-axis
		this.matrixValues[0][0] = x;      // Scale x-coordinates
		// A scale of 0 on an axis collapses the object onto a plane, and a negative scale mirrors
		// it.
		this.matrixValues[0][1] = 0;      // No x-to-y influence
		this.matrixValues[0][2] = 0;      // No x-to-z influence
		this.matrixValues[0][3] = 0;      // No translation

		// [0 y 0 | 0] - scale y-axis
		this.matrixValues[1][0] = 0;      // No y-to-x influence
		this.matrixValues[1][1] = y;      // Scale y-coordinates
		this.matrixValues[1][2] = 0;      // No y-to-z influence
		this.matrixValues[1][3] = 0;      // No translation

		// [0 0 z | 0] - scale z-axis
		this.matrixValues[2][0] = 0;      // No z-to-x influence
		this.matrixValues[2][1] = 0;      // No z-to-y influence
		this.matrixValues[2][2] = z;      // Scale z-coordinates
		this.matrixValues[2][3] = 0;      // No translation

		// Reset and apply transformation matrix
		this.matrix.setIdentity();
		this.matrix.set(this.matrixValues);

		return this.matrix;
	}
}
