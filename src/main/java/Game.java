/**
 * The running game; owns the HUD.
 */
final class Game {
    /**
     * Made with the game, so the HUD exists from the time FixedMath loads.
     */
    Hud hud = new Hud();
}
