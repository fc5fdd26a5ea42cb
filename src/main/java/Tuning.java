interface Tuning {
	/**
	 * Fixed-point ratios computed once at class load through FixedMath.div.
	 */
	int scaleLimit = FixedMath.div(16384, 442368);
	int rangeScale = FixedMath.div(16384, 341);
	int stepDelay = FixedMath.div(1, 3);
	int stepRate = FixedMath.div(1, 128);
	int alphaLimit = FixedMath.div(96, 100);
}
