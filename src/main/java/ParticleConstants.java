/**
 * Swarm particle tuning. Positions are physics Q14 units and move one velocity per tick
 * (341 = 1 px). A burst speed of 600..2400 over its 12..18 ticks spreads about 25..105 px
 * (mostly 40..80), and BURST_LIFT against GRAVITY makes a low arc. Values are tuned by hand.
 */
interface ParticleConstants {
    /**
     * Q14 units per tick: 2400 is about 7 px per tick.
     */
    int BURST_SPEED = 2400;
    int BURST_LIFT = 1500;
    int GRAVITY = -200;
    int FOUNTAIN_SPEED = 2000;
    int MIN_ANGLE = 0;
    int MAX_ANGLE = FixedMath.fullTurn;
}
