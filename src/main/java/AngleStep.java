/** Path phase step (angle units per frame) per record unit of states 11 and 12; chosen, not pinned. */
final class AngleStep {
    static final int unit = 16;
}
