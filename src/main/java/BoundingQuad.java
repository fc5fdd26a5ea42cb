/**
 * Rotated rectangle given by a 2x2 matrix and a size. Keeps its four corners,
 * their axis-aligned bounds, and finds where lines along either matrix axis
 * cross the rectangle.
 */
final class BoundingQuad {
    /**
     * Shared by every instance and read only in the general branches of projectAlongX and
     * projectAlongY, where it moves each edge inward by one FixedMath.ONE before the crossing is
     * solved.
     */
    private static int correction = FixedMath.ONE;

    // 4 corners relative to the center
    public Point corner1 = new Point();
    /**
     * Corners are fixed point with 14 fraction bits and go round the rectangle in order: corner1
     * at (minU, minV), corner2 at (minU, maxV), corner3 at (maxU, maxV) and corner4 at (maxU,
     * minV), so neighbouring corners share an edge. They are offsets from the center and do not
     * include centerX or centerY.
     */
    private Point corner2 = new Point();
    private Point corner3 = new Point();
    private Point corner4 = new Point();

    // Axis-aligned bounds of the corners
    public int minX;
    /**
     * Bounds are whole units that configure rounds from the corners, and like the corners they
     * stay relative to the center.
     */
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Each projectAlongX or projectAlongY call overwrites this pair, so a caller must read it
     * before the next call; both ends are whole units along the scanned axis.
     */
    public int minProj;    // start of the last computed crossing range
    public int maxProj;    // end of the last computed crossing range

    // Inverse matrix components (Integer.MAX_VALUE where the component is 0)
    private int invSlopeX1;
    /**
     * Reciprocals of the four inverse components: X1 pairs with inverse.xAxis.x, Y1 with
     * inverse.xAxis.y, X2 with inverse.yAxis.x and Y2 with inverse.yAxis.y. The X1/Y1 pair serves
     * projectAlongX and the X2/Y2 pair serves projectAlongY.
     */
    private int invSlopeX2;
    private int invSlopeY1;
    private int invSlopeY2;

    // Half extents in fixed point
    public int minU;
    /**
     * Edges of the rectangle in its own u, v frame, in fixed point with 14 fraction bits; a width
     * of 10 gives minU -81920 and maxU 81920, which is plus or minus 5 whole units.
     */
    public int minV;
    private int maxU;
    private int maxV;

    public int centerX;
    public int centerY;

    /**
     * All fields stay zero until configure runs, and projectAlongX and projectAlongY read the half
     * extents and reciprocals it sets, so configure must be called first and again whenever the
     * matrix or size changes.
     */
    public BoundingQuad() {}

    public final String toString() {
        return new StringBuffer()
            .append("p1 = ")  .append(corner1)
            .append(" p2 = ") .append(corner2)
            .append(" p3 = ") .append(corner3)
            .append(" p4 = ") .append(corner4)
            .append(" min_x = ") .append(minX)
            .append(" min_y = ") .append(minY)
            .append(" max_x = ") .append(maxX)
            .append(" max_y = ") .append(maxY)
            .append(" inv_x1 = ")  .append(FixedMath.fixedToString(invSlopeX1, 10))
            .append(" inv_x2 = ")  .append(FixedMath.fixedToString(invSlopeX2, 10))
            .append(" inv_y1 = ")  .append(FixedMath.fixedToString(invSlopeY1, 10))
            .append(" inv_y2 = ")  .append(FixedMath.fixedToString(invSlopeY2, 10))
            .append(" min_u = ")   .append(FixedMath.fixedToString(minU, 10))
            .append(" max_u = ")   .append(FixedMath.fixedToString(maxU, 10))
            .append(" min_v = ")   .append(FixedMath.fixedToString(minV, 10))
            .append(" max_v = ")   .append(FixedMath.fixedToString(maxV, 10))
            .append(" center_x = ").append(centerX)
            .append(" center_y = ").append(centerY)
            .toString();
    }

     /**
      * Sequential compare that configure uses to find the smallest corner x and the smallest
      * corner y.
      */
     private static int minOf4(int a, int b, int c, int d) {
        int mn = a;
        if (b < mn) {
            mn = b;
        }
        if (c < mn) {
            mn = c;
        }
        if (d < mn) {
            mn = d;
        }
        return mn;
    }

    private static int maxOf4(int a, int b, int c, int d) {
        int mx = a;
        if (b > mx) {
            mx = b;
        }
        if (c > mx) {
            mx = c;
        }
        if (d > mx) {
            mx = d;
        }
        return mx;
    }


    /**
     * Sets up the rectangle from its matrix, the inverse matrix, its size and center.
     * Computes the corners, their bounds and the inverse components.
     */
    public final void configure(Matrix view, Matrix inverse, int spriteWidth, int spriteHeight, int centerX, int centerY) {
        // The shift halves and rounds down, so an odd size loses its last unit: a width of 7 gives
        // halfWidth 3, and the rectangle spans only 6.
        int halfWidth = spriteWidth >> 1;
        int halfHeight = spriteHeight >> 1;

        minU = -halfWidth << 14;
        maxU = halfWidth << 14;
        minV = -halfHeight << 14;
        maxV = halfHeight << 14;

        this.centerX = centerX;
        this.centerY = centerY;

        // Scale the matrix axes by the half extents
        int xMinU = FixedMath.mul(view.xAxis.x, minU);
        // Each corner is u times the view x axis plus v times the view y axis, so each axis
        // component is scaled once by each half extent, and the sums below reuse these products.
        int xMaxU = FixedMath.mul(view.xAxis.x, maxU);
        int xMinV = FixedMath.mul(view.yAxis.x, minV);
        int xMaxV = FixedMath.mul(view.yAxis.x, maxV);

        int yMinU = FixedMath.mul(view.xAxis.y, minU);
        int yMaxU = FixedMath.mul(view.xAxis.y, maxU);
        int yMinV = FixedMath.mul(view.yAxis.y, minV);
        int yMaxV = FixedMath.mul(view.yAxis.y, maxV);

        this.corner1.x = xMinU + xMinV;
        this.corner1.y = yMinU + yMinV;
        this.corner2.x = xMinU + xMaxV;
        this.corner2.y = yMinU + yMaxV;
        this.corner3.x = xMaxU + xMaxV;
        this.corner3.y = yMaxU + yMaxV;
        this.corner4.x = xMaxU + xMinV;
        this.corner4.y = yMaxU + yMinV;

        // Addition binds tighter than the shift, so half of FixedMath.ONE is added before the 14
        // fraction bits are dropped; the bound rounds to the nearest whole unit instead of
        // truncating toward negative infinity.
        this.minX = minOf4(corner1.x, corner2.x, corner3.x, corner4.x) + (FixedMath.ONE >> 1) >> 14;
        this.minY = minOf4(corner1.y, corner2.y, corner3.y, corner4.y) + (FixedMath.ONE >> 1) >> 14;
        this.maxX = maxOf4(corner1.x, corner2.x, corner3.x, corner4.x) + (FixedMath.ONE >> 1) >> 14;
        this.maxY = maxOf4(corner1.y, corner2.y, corner3.y, corner4.y) + (FixedMath.ONE >> 1) >> 14;

        // The inverse components come from inverse, while the corners come from view; both must
        // describe the same rectangle.
        if (inverse.xAxis.x != 0) {
            // A zero component stores Integer.MAX_VALUE instead of a reciprocal; projectAlongX and
            // projectAlongY test for that value to choose a branch, so they never solve against
            // that component.
            this.invSlopeX1 = FixedMath.div(FixedMath.ONE, inverse.xAxis.x);
        } else {
            this.invSlopeX1 = Integer.MAX_VALUE;
        }
        if (inverse.xAxis.y != 0) {
            this.invSlopeY1 = FixedMath.div(FixedMath.ONE, inverse.xAxis.y);
        } else {
            this.invSlopeY1 = Integer.MAX_VALUE;
        }
        if (inverse.yAxis.x != 0) {
            this.invSlopeX2 = FixedMath.div(FixedMath.ONE, inverse.yAxis.x);
        } else {
            this.invSlopeX2 = Integer.MAX_VALUE;
        }
        if (inverse.yAxis.y != 0) {
            this.invSlopeY2 = FixedMath.div(FixedMath.ONE, inverse.yAxis.y);
        } else {
            this.invSlopeY2 = Integer.MAX_VALUE;
        }
    }

    /**
     * Finds the range along the first matrix axis where the line at offset coord
     * on the second axis crosses the rectangle; stores it in minProj/maxProj (0, 0 if none).
     */
    public final void projectAlongX(int coord, Matrix inverse) {
        // Starting the range empty means the first edge that passes sets both ends, and later
        // edges only widen it.
        this.minProj = Integer.MAX_VALUE;
        this.maxProj = Integer.MIN_VALUE;

        // When inverse.xAxis.x is zero, u stays the same all along the scanned line, so only the v
        // edges can be met; if inverse.xAxis.y is zero as well, this first branch still runs.
        if (invSlopeX1 == Integer.MAX_VALUE) {
            // Only the V edges can be crossed
            int vMin = (int)(((-inverse.yAxis.y * coord + minV) * (long)invSlopeY1 + FixedMath.ROUNDING) >> 14);
            // Each v edge is solved for its position t on the scanned axis: v = t*inverse.xAxis.y
            // + coord*inverse.yAxis.y, so t = (edge - coord*inverse.yAxis.y) times invSlopeY1. The
            // product is a long because two 14-bit fractions need 28 bits before the shift brings
            // it back to 14.
            int vMax = (int)(((-inverse.yAxis.y * coord + maxV) * (long)invSlopeY1 + FixedMath.ROUNDING) >> 14);
            // A second rounded shift turns t from fixed point into whole units, the unit of coord
            // and of minProj and maxProj.
            vMin = vMin + (FixedMath.ONE >> 1) >> 14;
            vMax = vMax + (FixedMath.ONE >> 1) >> 14;

            // A hit counts only if u at that t lies within minU..maxU inclusive, so a crossing
            // exactly on a corner is kept.
            if (( vMin * inverse.xAxis.x + coord * inverse.yAxis.x) >= minU &&
                ( vMin * inverse.xAxis.x + coord * inverse.yAxis.x) <= maxU) {
                this.minProj = vMin;
                this.maxProj = vMin;
            }
            if (( vMax * inverse.xAxis.x + coord * inverse.yAxis.x) >= minU &&
                ( vMax * inverse.xAxis.x + coord * inverse.yAxis.x) <= maxU) {
                if (vMax < minProj) {
                    minProj = vMax;
                }
                if (vMax > maxProj) {
                    maxProj = vMax;
                }
            }
        } else if (invSlopeY1 == Integer.MAX_VALUE) {
            // Only the U edges can be crossed
            int uMin = (int)(((-inverse.yAxis.x * coord + minU) * (long)invSlopeX1 + FixedMath.ROUNDING) >> 14);
            // With an unrotated inverse, xAxis (ONE, 0) and yAxis (0, ONE), this branch runs. For
            // width 10 and height 6, uMin is -5 and uMax is 5. At coord 2 both pass because v = 2
            // lies within -3..3, giving minProj -5 and maxProj 5; at coord 4 neither passes, and
            // the range resets to 0, 0.
            int uMax = (int)(((-inverse.yAxis.x * coord + maxU) * (long)invSlopeX1 + FixedMath.ROUNDING) >> 14);
            uMin = uMin + (FixedMath.ONE >> 1) >> 14;
            uMax = uMax + (FixedMath.ONE >> 1) >> 14;

            if ((uMin * inverse.xAxis.y + coord * inverse.yAxis.y) >= minV &&
                (uMin * inverse.xAxis.y + coord * inverse.yAxis.y) <= maxV) {
                minProj = uMin;
                maxProj = uMin;
            }
            if ((uMax * inverse.xAxis.y + coord * inverse.yAxis.y) >= minV &&
                (uMax * inverse.xAxis.y + coord * inverse.yAxis.y) <= maxV) {
                if (uMax < minProj) {
                    minProj = uMax;
                }
                if (uMax > maxProj) {
                    maxProj = uMax;
                }
            }
        } else {
            // General case: test all four edges
            int uLeft = (int)(((-inverse.yAxis.x * coord + minU + correction) * (long)invSlopeX1 + FixedMath.ROUNDING) >> 14);
            // Unlike the two branches above, each edge is moved inward by correction before
            // solving, min edges up and max edges down, so the solved points sit slightly inside
            // the rectangle when tested against the other edge pair.
            int vTop = (int)(((-inverse.yAxis.y * coord + minV + correction) * (long)invSlopeY1 + FixedMath.ROUNDING) >> 14);
            int uRight = (int)(((-inverse.yAxis.x * coord + maxU - correction) * (long)invSlopeX1 + FixedMath.ROUNDING) >> 14);
            int vBottom = (int)(((-inverse.yAxis.y * coord + maxV - correction) * (long)invSlopeY1 + FixedMath.ROUNDING) >> 14);
            uLeft = uLeft + (FixedMath.ONE >> 1) >> 14;
            vTop = vTop + (FixedMath.ONE >> 1) >> 14;
            uRight = uRight + (FixedMath.ONE >> 1) >> 14;
            vBottom = vBottom + (FixedMath.ONE >> 1) >> 14;

            // uLeft alone sets both ends; if it misses, the MAX/MIN start values let the first
            // later hit set both ends anyway, and each hit after that only widens the range.
            if (( uLeft * inverse.xAxis.y + coord * inverse.yAxis.y) >= minV &&
                ( uLeft * inverse.xAxis.y + coord * inverse.yAxis.y) <= maxV) {
                minProj = uLeft;
                maxProj = uLeft;
            }
            if (( vTop * inverse.xAxis.x + coord * inverse.yAxis.x) >= minU &&
                ( vTop * inverse.xAxis.x + coord * inverse.yAxis.x) <= maxU) {
                if (vTop < minProj) {
                    minProj = vTop;
                }
                if (vTop > maxProj) {
                    maxProj = vTop;
                }
            }
            if (( uRight * inverse.xAxis.y + coord * inverse.yAxis.y) >= minV &&
                ( uRight * inverse.xAxis.y + coord * inverse.yAxis.y) <= maxV) {
                if (uRight < minProj) {
                    minProj = uRight;
                }
                if (uRight > maxProj) {
                    maxProj = uRight;
                }
            }
            if (( vBottom * inverse.xAxis.x + coord * inverse.yAxis.x) >= minU &&
                ( vBottom * inverse.xAxis.x + coord * inverse.yAxis.x) <= maxU) {
                if (vBottom < minProj) {
                    minProj = vBottom;
                }
                if (vBottom > maxProj) {
                    maxProj = vBottom;
                }
            }
        }
        // No edge passed its test, so the range is reported as 0, 0; a caller cannot tell this
        // from a single crossing at position 0.
        if(this.maxProj == Integer.MIN_VALUE) {
            this.maxProj = 0;
            this.minProj = 0;
        }
    }

    /** Same as projectAlongX with the roles of the two matrix axes swapped (invSlopeX2/invSlopeY2). */
    public final void projectAlongY(int coord, Matrix inverse) {
        // Here coord is an offset along the first matrix axis and the scan runs along the second,
        // so inverse.xAxis and inverse.yAxis swap roles in the offset and range tests compared
        // with projectAlongX.
        this.minProj = Integer.MAX_VALUE;
        this.maxProj = Integer.MIN_VALUE;

        // A zero inverse.yAxis.x selects the v-edge-only branch and a zero inverse.yAxis.y the
        // u-edge-only branch; otherwise the four-edge case runs, in the same order as
        // projectAlongX.
        if (invSlopeX2 == Integer.MAX_VALUE) {
            // t = (edge - coord*inverse.xAxis.y) times invSlopeY2, widened to long for the 28-bit
            // product, then brought to whole units by the second rounded shift.
            int vMin = (int)(((-inverse.xAxis.y * coord + minV) * (long)invSlopeY2 + FixedMath.ROUNDING) >> 14);
            int vMax = (int)(((-inverse.xAxis.y * coord + maxV) * (long)invSlopeY2 + FixedMath.ROUNDING) >> 14);
            vMin = vMin + (FixedMath.ONE >> 1) >> 14;
            vMax = vMax + (FixedMath.ONE >> 1) >> 14;

            if (( vMin * inverse.yAxis.x + coord * inverse.xAxis.x) >= minU &&
                ( vMin * inverse.yAxis.x + coord * inverse.xAxis.x) <= maxU) {
                this.minProj = vMin;
                this.maxProj = vMin;
            }
            if (( vMax * inverse.yAxis.x + coord * inverse.xAxis.x) >= minU &&
                ( vMax * inverse.yAxis.x + coord * inverse.xAxis.x) <= maxU) {
                if (vMax < minProj) {
                    minProj = vMax;
                }
                if (vMax > maxProj) {
                    maxProj = vMax;
                }
            }
        } else if (invSlopeY2 == Integer.MAX_VALUE) {
            int uMin = (int)(((-inverse.xAxis.x * coord + minU) * (long)invSlopeX2 + FixedMath.ROUNDING) >> 14);
            int uMax = (int)(((-inverse.xAxis.x * coord + maxU) * (long)invSlopeX2 + FixedMath.ROUNDING) >> 14);
            uMin = uMin + (FixedMath.ONE >> 1) >> 14;
            uMax = uMax + (FixedMath.ONE >> 1) >> 14;

            if (( uMin * inverse.yAxis.y + coord * inverse.xAxis.y) >= minV &&
                ( uMin * inverse.yAxis.y + coord * inverse.xAxis.y) <= maxV) {
                minProj = uMin;
                maxProj = uMin;
            }
            if (( uMax * inverse.yAxis.y + coord * inverse.xAxis.y) >= minV &&
                ( uMax * inverse.yAxis.y + coord * inverse.xAxis.y) <= maxV) {
                if (uMax < minProj) {
                    minProj = uMax;
                }
                if (uMax > maxProj) {
                    maxProj = uMax;
                }
            }
        } else {
            int uLeft = (int)(((-inverse.xAxis.x * coord + minU + correction) * (long)invSlopeX2 + FixedMath.ROUNDING) >> 14);
            int vTop = (int)(((-inverse.xAxis.y * coord + minV + correction) * (long)invSlopeY2 + FixedMath.ROUNDING) >> 14);
            int uRight = (int)(((-inverse.xAxis.x * coord + maxU - correction) * (long)invSlopeX2 + FixedMath.ROUNDING) >> 14);
            int vBottom = (int)(((-inverse.xAxis.y * coord + maxV - correction) * (long)invSlopeY2 + FixedMath.ROUNDING) >> 14);
            uLeft = uLeft + (FixedMath.ONE >> 1) >> 14;
            vTop = vTop + (FixedMath.ONE >> 1) >> 14;
            uRight = uRight + (FixedMath.ONE >> 1) >> 14;
            vBottom = vBottom + (FixedMath.ONE >> 1) >> 14;

            if (( uLeft * inverse.yAxis.y + coord * inverse.xAxis.y) >= minV &&
                ( uLeft * inverse.yAxis.y + coord * inverse.xAxis.y) <= maxV) {
                minProj = uLeft;
                maxProj = uLeft;
            }
            if (( vTop * inverse.yAxis.x + coord * inverse.xAxis.x) >= minU &&
                ( vTop * inverse.yAxis.x + coord * inverse.xAxis.x) <= maxU) {
                if (vTop < minProj) {
                    minProj = vTop;
                }
                if (vTop > maxProj) {
                    maxProj = vTop;
                }
            }
            if (( uRight * inverse.yAxis.y + coord * inverse.xAxis.y) >= minV &&
                ( uRight * inverse.yAxis.y + coord * inverse.xAxis.y) <= maxV) {
                if (uRight < minProj) {
                    minProj = uRight;
                }
                if (uRight > maxProj) {
                    maxProj = uRight;
                }
            }
            if (( vBottom * inverse.yAxis.x + coord * inverse.xAxis.x) >= minU &&
                ( vBottom * inverse.yAxis.x + coord * inverse.xAxis.x) <= maxU) {
                if (vBottom < minProj) {
                    minProj = vBottom;
                }
                if (vBottom > maxProj) {
                    maxProj = vBottom;
                }
            }
        }
        if (this.maxProj == Integer.MIN_VALUE) {
            this.maxProj = 0;
            this.minProj = 0;
        }
    }
}
