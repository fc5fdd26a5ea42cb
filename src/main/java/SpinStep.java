/** Gate turning step (angle units per frame) per record unit of state 16; tuned by hand. */
final class SpinStep {
    /**
     * A record value of 4 gives 64 angle units per frame.
     */
    static final int unit = 16;
}
