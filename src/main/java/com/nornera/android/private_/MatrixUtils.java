/*
 * Builds 3x3 matrices as nine-element, row-major double arrays borrowed from MatrixPool, and
 * multiplies them by vectors. Each array from createMatrix or fromRows is given back through
 * releaseMatrix once it is no longer used.
 */
package com.nornera.android.private_;

public final class MatrixUtils {

    public static double[] createMatrix(double m00, double m01, double m02,
                                        double m10, double m11, double m12,
                                        double m20, double m21, double m22) {
        // A pooled array may still hold an earlier matrix, so all nine entries are overwritten.
        double[] m = MatrixPool.getPool().acquire();
        m[0] = m00;
        m[1] = m01;
        m[2] = m02;
        m[3] = m10;
        m[4] = m11;
        m[5] = m12;
        m[6] = m20;
        m[7] = m21;
        m[8] = m22;
        return m;
    }

    public static void releaseMatrix(double[] matrix) {
        MatrixPool.getPool().release(matrix);
    }

    /**
     * Computes the matrix times a column vector: each component is one row's dot product with the
     * vector, and entry r*3+c is row r, column c.
     */
    public static Vector3 transform(double[] matrix, Vector3 vector) {
        return Vector3.of(vector.x * matrix[0] + vector.y * matrix[1] + vector.z * matrix[2],
                vector.x * matrix[3] + vector.y * matrix[4] + vector.z * matrix[5],
                vector.x * matrix[6] + vector.y * matrix[7] + vector.z * matrix[8]);
    }

    public static double[] fromRows(Vector3 row0, Vector3 row1, Vector3 row2) {
        return createMatrix(row0.x, row0.y, row0.z,
                row1.x, row1.y, row1.z,
                row2.x, row2.y, row2.z);
    }

}
