interface Tuning {
	/**
	 * Fixed-point ratios computed once at class load through Engine.div.
	 */
	int scaleLimit = Engine.div(16384, 442368);
	int rangeScale = Engine.div(16384, 341);
	int stepDelay = Engine.div(1, 3);
	int stepRate = Engine.div(1, 128);
	int alphaLimit = Engine.div(96, 100);
}
