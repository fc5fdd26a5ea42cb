/**
 * Rotated rectangle given by a 2x2 matrix and a size. Keeps its four corners,
 * their axis-aligned bounds, and finds where lines along either matrix axis
 * cross the rectangle.
 */
final class BoundingQuad {
    /**
     * Pulls the general-case edge offsets inwards by one fixed-point unit before solving.
     */
    private static int correction = FixedMath.ONE;

    // 4 corners relative to the center
    public Point corner1 = new Point();
    private Point corner2 = new Point();
    private Point corner3 = new Point();
    private Point corner4 = new Point();

    // Axis-aligned bounds of the corners
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public int minProj;    // start of the last computed crossing range
    public int maxProj;    // end of the last computed crossing range

    // Inverse matrix components (Integer.MAX_VALUE where the component is 0)
    private int invSlopeX1;
    private int invSlopeX2;
    private int invSlopeY1;
    private int invSlopeY2;

    // Half extents in fixed point
    public int minU;
    public int minV;
    private int maxU;
    private int maxV;

    public int centerX;
    public int centerY;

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
    public final void configure(Matrix view, Matrix tilt, int spriteWidth, int spriteHeight, int centerX, int centerY) {
        // Odd sizes lose their last pixel here, e.g. width 7 gives half 3.
        int halfWidth = spriteWidth >> 1;
        int halfHeight = spriteHeight >> 1;

        minU = -halfWidth << 14;
        maxU = halfWidth << 14;
        minV = -halfHeight << 14;
        maxV = halfHeight << 14;

        this.centerX = centerX;
        this.centerY = centerY;

        // Scale the matrix axes by the half extents
        int ux_delta = FixedMath.mul(view.xAxis.x, minU);
        int ux_deltb = FixedMath.mul(view.xAxis.x, maxU);
        int ux_dltax = FixedMath.mul(view.yAxis.x, minV);
        int ux_dltay = FixedMath.mul(view.yAxis.x, maxV);

        int uy_delta = FixedMath.mul(view.xAxis.y, minU);
        int uy_deltb = FixedMath.mul(view.xAxis.y, maxU);
        int uy_dltax = FixedMath.mul(view.yAxis.y, minV);
        int uy_dltay = FixedMath.mul(view.yAxis.y, maxV);

        this.corner1.x = ux_delta + ux_dltax;
        this.corner1.y = uy_delta + uy_dltax;
        this.corner2.x = ux_delta + ux_dltay;
        this.corner2.y = uy_delta + uy_dltay;
        this.corner3.x = ux_deltb + ux_dltay;
        this.corner3.y = uy_deltb + uy_dltay;
        this.corner4.x = ux_deltb + ux_dltax;
        this.corner4.y = uy_deltb + uy_dltax;

        // Bounds are rounded from fixed point to whole pixels by adding half and shifting.
        this.minX = minOf4(corner1.x, corner2.x, corner3.x, corner4.x) + (FixedMath.ONE >> 1) >> 14;
        this.minY = minOf4(corner1.y, corner2.y, corner3.y, corner4.y) + (FixedMath.ONE >> 1) >> 14;
        this.maxX = maxOf4(corner1.x, corner2.x, corner3.x, corner4.x) + (FixedMath.ONE >> 1) >> 14;
        this.maxY = maxOf4(corner1.y, corner2.y, corner3.y, corner4.y) + (FixedMath.ONE >> 1) >> 14;

        // The inverse components come from tilt, while the corners come from view; both must
        // describe the same rectangle.
        if (tilt.xAxis.x != 0) {
            this.invSlopeX1 = FixedMath.div(FixedMath.ONE, tilt.xAxis.x);
        } else {
            this.invSlopeX1 = Integer.MAX_VALUE;
        }
        if (tilt.xAxis.y != 0) {
            this.invSlopeY1 = FixedMath.div(FixedMath.ONE, tilt.xAxis.y);
        } else {
            this.invSlopeY1 = Integer.MAX_VALUE;
        }
        if (tilt.yAxis.x != 0) {
            this.invSlopeX2 = FixedMath.div(FixedMath.ONE, tilt.yAxis.x);
        } else {
            this.invSlopeX2 = Integer.MAX_VALUE;
        }
        if (tilt.yAxis.y != 0) {
            this.invSlopeY2 = FixedMath.div(FixedMath.ONE, tilt.yAxis.y);
        } else {
            this.invSlopeY2 = Integer.MAX_VALUE;
        }
        return;
    }

    /**
     * Finds the range along the first matrix axis where the line at offset coord
     * on the second axis crosses the rectangle; stores it in minProj/maxProj (0, 0 if none).
     */
    public final void projectAlongX(int coord, Matrix view) {
        // Sentinels let the first crossing set both ends; if none is found they stay and are reset
        // to 0, 0 below.
        this.minProj = Integer.MAX_VALUE;
        this.maxProj = Integer.MIN_VALUE;

        if (invSlopeX1 == Integer.MAX_VALUE) {
            // Only the V edges can be crossed
            int vMin = (int)(((-view.yAxis.y * coord + minV) * (long)invSlopeY1 + (long)FixedMath.ROUNDING) >> 14);
            int vMax = (int)(((-view.yAxis.y * coord + maxV) * (long)invSlopeY1 + (long)FixedMath.ROUNDING) >> 14);
            // A second rounding shift takes the result down another 14 bits.
            vMin = vMin + (FixedMath.ONE >> 1) >> 14;
            vMax = vMax + (FixedMath.ONE >> 1) >> 14;

            // A crossing counts only if its other coordinate lies within the rectangle's U extent,
            // ends included.
            if (( vMin * view.xAxis.x + coord * view.yAxis.x) >= minU &&
                ( vMin * view.xAxis.x + coord * view.yAxis.x) <= maxU) {
                this.minProj = vMin;
                this.maxProj = vMin;
            }
            if (( vMax * view.xAxis.x + coord * view.yAxis.x) >= minU &&
                ( vMax * view.xAxis.x + coord * view.yAxis.x) <= maxU) {
                // Min/max merge so the range holds whatever order the edges are tested in.
                if (vMax < minProj) {
                    minProj = vMax;
                }
                if (vMax > maxProj) {
                    maxProj = vMax;
                }
            }
        } else if (invSlopeY1 == Integer.MAX_VALUE) {
            // Only the U edges can be crossed
            int uMin = (int)(((-view.yAxis.x * coord + minU) * (long)invSlopeX1 + (long)FixedMath.ROUNDING) >> 14);
            int uMax = (int)(((-view.yAxis.x * coord + maxU) * (long)invSlopeX1 + (long)FixedMath.ROUNDING) >> 14);
            uMin = uMin + (FixedMath.ONE >> 1) >> 14;
            uMax = uMax + (FixedMath.ONE >> 1) >> 14;

            if ((uMin * view.xAxis.y + coord * view.yAxis.y) >= minV &&
                (uMin * view.xAxis.y + coord * view.yAxis.y) <= maxV) {
                minProj = uMin;
                maxProj = uMin;
            }
            if ((uMax * view.xAxis.y + coord * view.yAxis.y) >= minV &&
                (uMax * view.xAxis.y + coord * view.yAxis.y) <= maxV) {
                if (uMax < minProj) {
                    minProj = uMax;
                }
                if (uMax > maxProj) {
                    maxProj = uMax;
                }
            }
        } else {
            // General case: test all four edges
            int uLeft = (int)(((-view.yAxis.x * coord + minU + correction) * (long)invSlopeX1 + (long)FixedMath.ROUNDING) >> 14);
            int vTop = (int)(((-view.yAxis.y * coord + minV + correction) * (long)invSlopeY1 + (long)FixedMath.ROUNDING) >> 14);
            int uRight = (int)(((-view.yAxis.x * coord + maxU - correction) * (long)invSlopeX1 + (long)FixedMath.ROUNDING) >> 14);
            int vBottom = (int)(((-view.yAxis.y * coord + maxV - correction) * (long)invSlopeY1 + (long)FixedMath.ROUNDING) >> 14);
            uLeft = uLeft + (FixedMath.ONE >> 1) >> 14;
            vTop = vTop + (FixedMath.ONE >> 1) >> 14;
            uRight = uRight + (FixedMath.ONE >> 1) >> 14;
            vBottom = vBottom + (FixedMath.ONE >> 1) >> 14;

            if (( uLeft * view.xAxis.y + coord * view.yAxis.y) >= minV &&
                ( uLeft * view.xAxis.y + coord * view.yAxis.y) <= maxV) {
                minProj = uLeft;
                maxProj = uLeft;
            }
            if (( vTop * view.xAxis.x + coord * view.yAxis.x) >= minU &&
                ( vTop * view.xAxis.x + coord * view.yAxis.x) <= maxU) {
                if (vTop < minProj) {
                    minProj = vTop;
                }
                if (vTop > maxProj) {
                    maxProj = vTop;
                }
            }
            if (( uRight * view.xAxis.y + coord * view.yAxis.y) >= minV &&
                ( uRight * view.xAxis.y + coord * view.yAxis.y) <= maxV) {
                if (uRight < minProj) {
                    minProj = uRight;
                }
                if (uRight > maxProj) {
                    maxProj = uRight;
                }
            }
            if (( vBottom * view.xAxis.x + coord * view.yAxis.x) >= minU &&
                ( vBottom * view.xAxis.x + coord * view.yAxis.x) <= maxU) {
                if (vBottom < minProj) {
                    minProj = vBottom;
                }
                if (vBottom > maxProj) {
                    maxProj = vBottom;
                }
            }
        }
        // No edge crossed: report an empty 0, 0 range, which callers cannot tell from a single
        // crossing at 0.
        if(this.maxProj == Integer.MIN_VALUE) {
            this.maxProj = 0;
            this.minProj = 0;
        }
        return;
    }

    /** Same as projectAlongX with the roles of the two matrix axes swapped (invSlopeX2/invSlopeY2). */
    public final void projectAlongY(int coord, Matrix view) {
        this.minProj = Integer.MAX_VALUE;
        this.maxProj = Integer.MIN_VALUE;

        // Branch choice uses the second-axis inverse components, so configure must run before
        // either projection.
        if (invSlopeX2 == Integer.MAX_VALUE) {
            int vMin = (int)(((-view.xAxis.y * coord + minV) * (long)invSlopeY2 + (long)FixedMath.ROUNDING) >> 14);
            int vMax = (int)(((-view.xAxis.y * coord + maxV) * (long)invSlopeY2 + (long)FixedMath.ROUNDING) >> 14);
            vMin = vMin + (FixedMath.ONE >> 1) >> 14;
            vMax = vMax + (FixedMath.ONE >> 1) >> 14;

            if (( vMin * view.yAxis.x + coord * view.xAxis.x) >= minU &&
                ( vMin * view.yAxis.x + coord * view.xAxis.x) <= maxU) {
                this.minProj = vMin;
                this.maxProj = vMin;
            }
            if (( vMax * view.yAxis.x + coord * view.xAxis.x) >= minU &&
                ( vMax * view.yAxis.x + coord * view.xAxis.x) <= maxU) {
                if (vMax < minProj) {
                    minProj = vMax;
                }
                if (vMax > maxProj) {
                    maxProj = vMax;
                }
            }
        } else if (invSlopeY2 == Integer.MAX_VALUE) {
            int uMin = (int)(((-view.xAxis.x * coord + minU) * (long)invSlopeX2 + (long)FixedMath.ROUNDING) >> 14);
            int uMax = (int)(((-view.xAxis.x * coord + maxU) * (long)invSlopeX2 + (long)FixedMath.ROUNDING) >> 14);
            uMin = uMin + (FixedMath.ONE >> 1) >> 14;
            uMax = uMax + (FixedMath.ONE >> 1) >> 14;

            if (( uMin * view.yAxis.y + coord * view.xAxis.y) >= minV &&
                ( uMin * view.yAxis.y + coord * view.xAxis.y) <= maxV) {
                minProj = uMin;
                maxProj = uMin;
            }
            if (( uMax * view.yAxis.y + coord * view.xAxis.y) >= minV &&
                ( uMax * view.yAxis.y + coord * view.xAxis.y) <= maxV) {
                if (uMax < minProj) {
                    minProj = uMax;
                }
                if (uMax > maxProj) {
                    maxProj = uMax;
                }
            }
        } else {
            int uLeft = (int)(((-view.xAxis.x * coord + minU + correction) * (long)invSlopeX2 + (long)FixedMath.ROUNDING) >> 14);
            int vTop = (int)(((-view.xAxis.y * coord + minV + correction) * (long)invSlopeY2 + (long)FixedMath.ROUNDING) >> 14);
            int uRight = (int)(((-view.xAxis.x * coord + maxU - correction) * (long)invSlopeX2 + (long)FixedMath.ROUNDING) >> 14);
            int vBottom = (int)(((-view.xAxis.y * coord + maxV - correction) * (long)invSlopeY2 + (long)FixedMath.ROUNDING) >> 14);
            uLeft = uLeft + (FixedMath.ONE >> 1) >> 14;
            vTop = vTop + (FixedMath.ONE >> 1) >> 14;
            uRight = uRight + (FixedMath.ONE >> 1) >> 14;
            vBottom = vBottom + (FixedMath.ONE >> 1) >> 14;

            if (( uLeft * view.yAxis.y + coord * view.xAxis.y) >= minV &&
                ( uLeft * view.yAxis.y + coord * view.xAxis.y) <= maxV) {
                minProj = uLeft;
                maxProj = uLeft;
            }
            if (( vTop * view.yAxis.x + coord * view.xAxis.x) >= minU &&
                ( vTop * view.yAxis.x + coord * view.xAxis.x) <= maxU) {
                if (vTop < minProj) {
                    minProj = vTop;
                }
                if (vTop > maxProj) {
                    maxProj = vTop;
                }
            }
            if (( uRight * view.yAxis.y + coord * view.xAxis.y) >= minV &&
                ( uRight * view.yAxis.y + coord * view.xAxis.y) <= maxV) {
                if (uRight < minProj) {
                    minProj = uRight;
                }
                if (uRight > maxProj) {
                    maxProj = uRight;
                }
            }
            if (( vBottom * view.yAxis.x + coord * view.xAxis.x) >= minU &&
                ( vBottom * view.yAxis.x + coord * view.xAxis.x) <= maxU) {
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
        return;
    }
}
