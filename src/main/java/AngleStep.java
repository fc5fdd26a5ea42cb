/** Path phase step (angle units per frame) per record unit of states 11 and 12; tuned by hand. */
final class AngleStep {
    /**
     * With angles in 1/16384 turn, 16 is 1/1024 turn per record unit.
     */
    static final int unit = 16;
}
