interface Tuning {
	/**
	 * Fixed-point ratios computed once at class load through FixedMath.div.
	 */
	int stepTime = FixedMath.div(16384, Physics.stepsPerSecond);
	int rangeScale = FixedMath.div(16384, 341);
	int stepDelay = FixedMath.div(1, 3);
	int stepRate = FixedMath.div(1, 128);
	int alphaLimit = FixedMath.div(96, 100);
	// Tuned by hand: blast push -> damage (0.05), attacker mass scale (1.0), flight-time offset (0.1 s).
	int damageScale = 819;
	int HEAVY_SCALE = 16384;
	int flightTimeOffset = 1638;
}
