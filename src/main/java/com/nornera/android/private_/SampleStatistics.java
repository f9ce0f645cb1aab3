/*
 * Accumulates running sums of 2D samples, then derives from them the mean, the scatter matrix and
 * its principal axis. Instances are pooled: obtain hands out a reset instance, and recycle returns
 * it to the shared pool.
 */
package com.nornera.android.private_;

public class SampleStatistics {

    private double sumX;
    private double sumXX;
    private double sumY;
    private double sumYY;
    private double sumXY;
    private int count;

    protected SampleStatistics() {
        reset();
    }

    public void recycle() {
        SampleStatisticsPool.getPool().release(this);
    }

    public static SampleStatistics obtain() {
        SampleStatistics result = SampleStatisticsPool.getPool().acquire();
        // Pooled instances keep their old sums, so obtain resets them.
        result.reset();
        return result;
    }

    public void reset() {
        this.sumX = 0.0D;
        this.sumXX = 0.0D;
        this.sumY = 0.0D;
        this.sumYY = 0.0D;
        this.sumXY = 0.0D;
        this.count = 0;
    }

    public void addSample(double x, double y) {
        this.sumX += x;
        this.sumXX += x * x;
        this.sumY += y;
        this.sumYY += y * y;
        this.sumXY += x * y;
        ++this.count;
    }

    /**
     * Adding the sums gives the same state as adding both sample sets to one instance.
     */
    public void merge(SampleStatistics other) {
        this.sumX += other.sumX;
        this.sumXX += other.sumXX;
        this.sumY += other.sumY;
        this.sumYY += other.sumYY;
        this.sumXY += other.sumXY;
        this.count += other.count;
    }

    public Vector2 getMean() {
        // With no samples, both components are 0/0, which is NaN.
        return Vector2.of(this.sumX / this.count, this.sumY / this.count);
    }

    public double[] getCovariance() {
        double meanX = this.sumX / this.count;
        double meanY = this.sumY / this.count;
        // This expands to the sum of squared deviations, not divided by count. Example: samples
        // (0,0) and (2,0) give sumX 2, sumXX 4 and meanX 1, so varianceX is 4 - 4 + 2 = 2. The
        // scale does not change the eigenvector directions that getPrincipalAxis uses.
        double varianceX = this.sumXX - 2.0 * this.sumX * meanX + meanX * meanX * this.count;
        double covarianceXY = this.sumXY - this.sumX * meanY - this.sumY * meanX + meanX * meanY * this.count;
        double varianceY = this.sumYY - 2.0 * this.sumY * meanY + meanY * meanY * this.count;
        // The layout is row-major: [xx, xy, yx, yy].
        return new double[]{varianceX, covarianceXY, covarianceXY, varianceY};
    }

    static double[] getEigenvalues(double[] matrix) {
        double halfTrace = (matrix[0] + matrix[3]) / 2.0;
        double det = matrix[0] * matrix[3] - matrix[1] * matrix[2];
        // Closed form for a 2x2 matrix, returned in ascending order. For [2,0,0,0]: halfTrace 1,
        // det 0 and base 1, giving 0 and 2.
        double base = Math.sqrt(halfTrace * halfTrace - det);
        return new double[]{halfTrace - base, halfTrace + base};
    }

    static Vector2 getEigenvector(double[] m, double e) {
        double ix = m[0] - e;
        double iy = m[1];
        double jx = m[2];
        double jy = m[3] - e;
        // The eigenvector is perpendicular to the rows of M - eI. The longer row is used, and (a,
        // b) becomes (b, -a). For [2,0,0,0] with e = 2, the rows are (0,0) and (0,-2), giving (-2,
        // 0), which normalizes to (-1, 0).
        boolean useSecondRow = jy * jy + jx * jx > ix * ix + iy * iy;
        double eVecY = useSecondRow ? jx : ix;
        double eVecX = useSecondRow ? jy : iy;
        return (new Vector2(eVecX, -eVecY)).normalize();
    }

    public Vector2 getPrincipalAxis() {
        double[] matrix = this.getCovariance();
        double[] eValues = getEigenvalues(matrix);
        // The last eigenvalue is the larger one, so this axis is the direction of greatest spread.
        return getEigenvector(matrix, eValues[eValues.length - 1]);
    }

}
