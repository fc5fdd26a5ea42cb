/**
 * Gameplay tables indexed by material (variant): 0 wood, 1 ice, 2 stone, 3 metal (blocks),
 * 4..7 spare block materials, 8 creature, 9 heavy block, 10 bonus crate. Damage multipliers
 * are whole numbers applied to Q14 damage; health is in whole units. The values are tuned so
 * the game plays as described: a hard shot hit (impulse 3.0, mass 2.0, multiplier 1) takes
 * 6 units, past a third of a 10..15 unit block.
 */
interface Constants {

    /** Q14 shape density per material. */
    int[] densityTable = {32768, 16384, 65536, 49152, 32768, 32768, 32768, 32768, 16384, 81920, 16384};

    /** Whole-unit health per material (shifted << 14 by the caller). */
    int[] healthTable = {10, 5, 15, 12, 10, 10, 10, 10, 10, 15, 5};

    /** [attack kind][target material]; row 4 is the blast. */
    int[][] damageTable = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {2, 3, 1, 1, 2, 2, 2, 2, 3, 1, 2},
    };

    /** [attacker material][target material] when a block or creature hits something. */
    int[][] DEFENCE_IMPACT = {
        {1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {2, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {2, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {3, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
    };

    /** [shot kind 0..8][target material] after the shot's special fired. */
    int[][] BASE_DAMAGE = {
        {2, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
        {2, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
        {3, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
        {2, 3, 3, 3, 2, 2, 2, 2, 3, 2, 3},
        {2, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
        {2, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
        {2, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
        {2, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
        {2, 3, 2, 2, 2, 2, 2, 2, 3, 1, 3},
    };

    /** [shot kind 0..8][target material] for a normal shot hit. */
    int[][] BASE_DAMAGE_2 = {
        {1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {1, 3, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {2, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {1, 2, 2, 2, 1, 1, 1, 1, 2, 1, 2},
        {1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
        {1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 2},
    };

    /** [target material] multiplier for any other attacker. */
    int[] DAMAGE_MODIFIER = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /** Q14 restitution of the state-17 ball (0.25). */
    int stickyBounce = 4096;
}
