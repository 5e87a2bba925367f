/*
 * Drives GameScene one update() at a time, without the game's timing. The class-wide setup loads
 * the game once and stops it. Before each test the scene is reset to normal mode, the start phase
 * and message are skipped, and counters are set. Tests then write barrel, hammer, power-up and
 * counter fields by name through Game.write and read results back through Game.read. Barrels are
 * int rows in GameScene's barrels array: a test places them, ticks, and checks the same rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game rests on, run tick by tick on GameScene once the game has loaded its images
 * and stopped. Level 0 is 240 wide, floor 0 is at y 314 and its first ladder spans x 80 to 96.
 */
public class GameRulesTest {
    /**
     * GameScene's barrels array, fetched after reset; tests put barrels in its rows and read their
     * state after update().
     */
    private int[][] barrels;

    @BeforeClass
    public static void loadAndStopTheGame() {
        // Runs once for the class, before any reset, so each test drives the scene with its own
        // update() calls.
        Game.loadedAndStopped();
    }

    @Before
    public void firstLevelUnderway() {
        // Cleared before reset() so the level it builds is the normal one, where PlayTest sees a
        // barrel limit of 5.
        GameScene.hardMode = false;
        // After reset, startPhase 1 and no message put update() straight into play. The spawned
        // count is set to 5, level 0's barrel limit. A power-up delay of 1000 ticks keeps
        // power-ups out unless a test shortens it.
        GameScene.reset();
        set("startPhase", 1);
        set("showMessage", false);
        set("barrelsSpawned", 5);
        set("powerUpDelay", 1000);
        barrels = get("barrels");
    }

    static void set(String name, Object value) {
        // A null target reaches GameScene's static fields by name.
        Game.write(null, GameScene.class, name, value);
    }

    static <T> T get(String name) {
        // Typed by the caller, so a call either casts or gives the type, as in
        // GameRulesTest.<int[][]>get.
        return Game.read(null, GameScene.class, name);
    }

    /** A walking barrel of kind at x on floor, heading right, that moves on the next tick. */
    void barrel(int slot, int kind, int x, int floor) {
        int[] floorY = get("floorY");
        // Row layout as the tests use it: 0 is 1 while live and -1 once gone, 1 is the kind, 10
        // and 11 are x and y (y from floorY, on the floor's line), and 12 is the floor. Index 9 at
        // 1 makes it move next tick; x is the barrel's centre.
        barrels[slot] = new int[] {1, kind, 4, 4, 0, 0, 0, 2, 4, 1, x, floorY[floor], floor, 0, 0, 0, 16, 16};
    }

    /**
     * Power-up 3 on a 100-tick timer is the broken-ladder state, and jump chance 0 keeps barrels
     * from jumping; x 82 lies inside the first ladder's 80 to 96 span.
     */
    @Test
    public void brokenLaddersLetEveryBarrelWalkOnAndOnlyKindOneClimb() {
        set("activePowerUp", 3);
        set("powerUpTimer", 100);
        set("jumpChance", 0);
        barrel(0, 0, 82, 0);
        barrel(1, 0, 30, 0);
        barrel(2, 1, 82, 0);
        GameScene.update();
        // One tick moves a walking barrel 4 to the right (82 to 86, 30 to 34); index 5 stays 0 for
        // kind 0 and becomes 1 for the kind-1 barrel at the same spot.
        assertEquals("kind 0 walks past the ladder", 86, barrels[0][10]);
        assertEquals(0, barrels[0][5]);
        assertEquals("the barrels after it walk on", 34, barrels[1][10]);
        assertEquals("kind 1 climbs", 1, barrels[2][5]);
    }

    /** A hammer whose hit box spans x 102 to 114 as it falls onto a resting barrel 16 wide at x. */
    void hammerOnto(int x) {
        set("hammerState", 1);
        set("hammerX", 100);
        set("hammerY", 200);
        // Index 11 at 210 puts the barrel just below the hammer at y 200 instead of on floor 0's
        // line, and 9 at 10 keeps it still this tick.
        barrel(0, 0, x, 0);
        barrels[0][11] = 210;
        barrels[0][9] = 10;
    }

    @Test
    public void aHammerHitScoresAndExplodesAndTheExplosionCountsTheBarrel() {
        // A barrel centred at 108 spans 100 to 116, covering the hit box 102 to 114.
        hammerOnto(108);
        GameScene.update();
        assertEquals(-1, barrels[0][0]);
        assertEquals(100, (int) get("score"));
        // One hit gives 100 points, frees the barrel row and starts an explosion in slot 0,
        // centred on the barrel.
        int[][] explosions = get("explosions");
        assertEquals("an explosion", 1, explosions[0][0]);
        assertEquals("at the barrel's centre", 108, explosions[0][2]);
        // Twelve more ticks let the explosion run out; only then is the barrel counted as dodged.
        for (int i = 0; i < 12; i++) {
            GameScene.update();
        }
        assertEquals(1, (int) get("barrelsDodged"));

        // At 96 the barrel spans 88 to 104, so only its right end, 102 to 104, meets the hit box;
        // slot 0 is free again, so the new explosion reuses it.
        hammerOnto(96);
        GameScene.update();
        assertEquals("a hit on the barrel's right half", -1, barrels[0][0]);
        assertEquals(96, explosions[0][2]);
    }

    @Test
    public void aHitWithEveryExplosionSlotBusyCountsTheBarrelAtOnce() {
        // Marks every explosion slot as in use, so the hit finds no free slot and counts the
        // barrel straight away.
        for (int[] explosion : GameRulesTest.<int[][]>get("explosions")) {
            explosion[0] = 1;
            explosion[1] = 1;
            explosion[5] = 4;
        }
        hammerOnto(108);
        GameScene.update();
        assertEquals(-1, barrels[0][0]);
        assertEquals(1, (int) get("barrelsDodged"));
    }

    @Test
    public void aBarrelReachingThePrincessCostsALifeAndTheLastOneEndsTheGame() {
        set("princessCountdown", 0);
        // Floor 5 at the princess's x, with her countdown at 0 and the barrel held still, makes it
        // reach her this tick; lives drop from 3 to 2.
        barrel(0, 0, get("princessX"), 5);
        barrels[0][9] = 10;
        GameScene.update();
        assertEquals(-1, barrels[0][0]);
        assertEquals(2, (int) get("lives"));

        set("lives", 1);
        set("princessCountdown", 0);
        barrel(0, 0, get("princessX"), 5);
        barrels[0][9] = 10;
        int result = 0;
        // update() returns 0 while play goes on; with the last life gone it shows message 2 and
        // returns -1 within 70 ticks.
        for (int i = 0; i < 70 && result == 0; i++) {
            result = GameScene.update();
        }
        assertEquals("game over after the message", -1, result);
        assertEquals(2, (int) get("messageType"));
    }

    @Test
    public void aLevelEndsWhenItsBarrelsAreGoneAndTheNextLoadsWithTheNextTheme() {
        set("barrelsDodged", 5);
        // 5 dodged equals the 5 spawned and level 0's limit, so one tick ends the level: index 1,
        // theme 2, limit 15, and banner message 1.
        GameScene.update();
        assertEquals(1, (int) get("levelIndex"));
        assertEquals(2, (int) get("levelTheme"));
        assertEquals(15, (int) get("barrelLimit"));
        assertEquals("the level banner", 1, (int) get("messageType"));
    }

    @Test
    public void anExtraLifeEach25000BonusPoints() {
        set("bonusScore", 25050);
        // 25050 passes 25000 once: one more life (3 to 4), and 25000 is taken off, leaving 50.
        GameScene.update();
        assertEquals(4, (int) get("lives"));
        assertEquals(50, (int) get("bonusScore"));
    }

    @Test
    public void powerUpsAppearInPairsOnOppositeHalves() {
        set("powerUpDelay", 1);
        // A delay of 1 spawns power-ups on this tick; one lands left of x 120, half the 240-wide
        // level, and the other right of it.
        GameScene.update();
        int[][] powerUps = get("powerUps");
        assertEquals(1, powerUps[0][0]);
        assertEquals(1, powerUps[1][0]);
        assertNotEquals(powerUps[0][1] < 120, powerUps[1][1] < 120);
    }

    @Test
    public void theBlastClearsBarrelsNearItOnItsFloor() {
        int[] floorY = get("floorY");
        int[][] powerUps = get("powerUps");
        // Power-up row: live, at x 100 on floor 1's line; the hammer at x 92, 10 above that line,
        // meets it this tick and sets off the blast.
        powerUps[0] = new int[] {1, 100, floorY[1], 1, 2, 0};
        set("hammerState", 1);
        set("hammerX", 92);
        set("hammerY", floorY[1] - 10);
        // Three still barrels: one 20 to the right on the same floor, one 100 away, one at x 120
        // on floor 2. Only the first goes, for 100 points, and the power-up is used up.
        barrel(3, 0, 120, 1);
        barrel(4, 0, 200, 1);
        barrel(5, 0, 120, 2);
        barrels[3][9] = barrels[4][9] = barrels[5][9] = 10;
        GameScene.update();
        assertEquals("near, same floor", -1, barrels[3][0]);
        assertEquals("too far", 1, barrels[4][0]);
        assertEquals("another floor", 1, barrels[5][0]);
        assertEquals(100, (int) get("score"));
        assertTrue((int) get("activePowerUp") == -1);
    }
}
