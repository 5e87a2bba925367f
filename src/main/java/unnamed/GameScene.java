/*
 * Runs one screen of a barrel-defence game: barrels of three kinds enter on the bottom floor,
 * walk, climb ladders and drop through platform gaps toward the top floor, where a player throws
 * falling hammers at them and a princess paces back and forth. All state is static and kept in
 * fixed-size int tables addressed by column number, so loadImages must run before reset, and reset
 * before update and render. Each update returns 0, -1 for game over, or -2 when the right soft key
 * is read; render draws from that state without changing any field here. Clearing a level's barrel
 * quota calls loadLevel, which rebuilds floors, ladders, power-up spawn points and difficulty from
 * built-in tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene
{
   /**
    * While true, no new barrels spawn and render flashes the text picked by messageType; update
    * counts messageTimer down and clears this once the timer drops below zero.
    */
   private static boolean showMessage;
   private static int messageTimer;
   /**
    * 1 shows the level number, 2 game over, 3 an extra life.
    */
   private static int messageType;
   /**
    * Chooses the splash image, GameMenu.images[4 + introIndex], drawn while startPhase is 0.
    */
   private static int introIndex;
   /**
    * 0 during the three-second splash after reset, 1 once play has begun.
    */
   private static int startPhase;
   /**
    * Wall-clock time of reset, compared against currentTime to end the splash.
    */
   private static long startTime;
   private static long currentTime;
   /**
    * Picks the platform and ladder layouts and the difficulty row; update never lets it pass 29.
    */
   private static int levelIndex;
   /**
    * Counts levels finished, without a cap; the level banner shows it plus one.
    */
   private static int levelsCleared;
   /**
    * Bottom y of each of the six floors, filled by loadLevel. Floor 0 is lowest on screen, each
    * next one is 34 plus a tile height higher, and floor 5 holds the player and the princess.
    */
   private static int[] floorY = new int[8];
   /**
    * Per floor: number of solid segments at [0], then each segment's start and end x from [1].
    * Floors 0 and 5 always hold one full-width segment, so barrels never fall from floor 0.
    */
   private static int[][] platforms = new int[6][20];
   /**
    * Sizes of the ladder and broken-ladder images, read by loadImages and used to build and draw
    * ladders.
    */
   private static int ladderWidth;
   private static int ladderHeight;
   private static int brokenLadderHeight;
   private static int ladderCount;
   /**
    * Columns: left x, right x, bottom y, top y, bottom floor, top floor, broken flag.
    * ladderCount holds how many rows are filled.
    */
   private static int[][] ladders = new int[30][7];
   /**
    * Updates between barrel spawns; barrelCountdown counts down to the next one.
    */
   private static int barrelInterval;
   private static int barrelCountdown;
   /**
    * Barrels this level spawns in total, and also the count barrelsDodged must reach to finish the
    * level.
    */
   private static int barrelLimit;
   /**
    * Cumulative percent limits for barrel kinds, copied from the difficulty row; choosing a kind
    * reads only the first two.
    */
   private static int[] kindThresholds = new int[5];
   private static int barrelsSpawned;
   /**
    * Percent chance that a walking barrel over a ladder does not climb it at that check.
    */
   private static int jumpChance;
   /**
    * Pixels a barrel moves per step, copied into each new barrel.
    */
   private static int barrelSpeed;
   /**
    * Columns: active flag (-1 free), type (0 barrel burst, 1 power-up blast), x, y, frame 0 to 2,
    * updates left before the next frame.
    */
   private static int[][] explosions = new int[15][6];
   /**
    * Columns: 0 free (-1) or active (1), 1 kind 0 to 2, 2 step size, 3 also set to barrelSpeed at
    * spawn, 4 direction (0 right, 1 left), 5 state (0 walk, 1 climb, 2 fall), 6 frame, 7 frame
    * count, 8 updates per step, 9 updates left, 10 centre x, 11 bottom y, 12 floor, 13 target y,
    * 14 target floor, 15 ladder cooldown, 16 width, 17 height.
    */
   private static int[][] barrels = new int[75][18];
   private static int playerX;
   private static int playerY;
   /**
    * 2 while the throw animation plays, 0 otherwise; walking is blocked in state 2.
    */
   private static int playerState;
   private static int playerFrame;
   private static int playerWidth;
   private static int hammerX;
   private static int hammerY;
   /**
    * -1 when no hammer is out, 1 while one falls; only one hammer exists at a time.
    */
   private static int hammerState;
   private static int hammerFrame;
   private static int rollingX;
   private static int rollingY;
   /**
    * -1 when idle, 1 while the rolling barrel from power-up type 1 crosses the screen.
    */
   private static int rollingState;
   private static int rollingFrame;
   /**
    * 0 moves right, 1 moves left, 5 px per update.
    */
   private static int rollingDirection;
   private static int princessX;
   private static int princessY;
   /**
    * 1 walks left (x falls), 0 walks right; also picks the sprite set.
    */
   private static int princessDirection;
   private static int princessFrame;
   /**
    * Updates left before the princess steps again; it is reset to 4, so she moves 2 px every fifth
    * update.
    */
   private static int princessCountdown;
   /**
    * The x where the princess turns around; it always lies in the half of the screen she is
    * walking toward.
    */
   private static int princessTurnX;
   private static int score;
   /**
    * Barrels done with: each counts once, when its barrel explosion ends, at once when no
    * explosion slot is free, or when it reaches the princess. The level ends when this equals
    * barrelLimit.
    */
   private static int barrelsDodged;
   private static int lives;
   /**
    * 0, 1 or 2 for the background and platform tile set; reset starts at 1 and each level advances
    * it, wrapping to 0.
    */
   private static int levelTheme;
   /**
    * Two power-up slots. Columns: active flag (-1 off), centre x, floor y, floor index, type 0 to
    * 3.
    */
   private static int[][] powerUps = new int[2][6];
   /**
    * Updates until the next pair of power-ups appears; it counts down only while none is active.
    */
   private static int powerUpDelay;
   /**
    * Size of image 66, used for every power-up's hit box, draw offset and spawn spacing.
    */
   private static int powerUpWidth;
   private static int powerUpHeight;
   /**
    * Power-up spawn points for floors 0 to 3: count at [0], then up to seven x positions, each
    * clearly left or right of the middle.
    */
   private static int[][] spawnTable = new int[6][8];
   /**
    * -1 when none, else the type taken: 0 slows barrels to a quarter of their pace, 1 launches a
    * rolling barrel, 2 blasts barrels nearby, 3 breaks ladders.
    */
   private static int activePowerUp;
   /**
    * Updates left for power-ups 0 and 3; set to 125 on pickup.
    */
   private static int powerUpTimer;
   /**
    * When set, loadLevel always uses difficulty row 28.
    */
   public static boolean hardMode;
   /**
    * Points since the last extra life; each 25000 gives a life and is taken off.
    */
   private static int bonusScore;

   /**
    * Starts a new game: a random splash image, zero score, three lives, the first level and theme
    * 1. loadLevel then builds the level, and since levelIndex is 0 it also places the player and
    * the princess. loadImages must have run first, because loadLevel reads image 71 and the sizes
    * loadImages records.
    */
   public static void reset()
   {
      introIndex = Screen.random(3);
      startPhase = 0;
      startTime = System.currentTimeMillis();
      score = 0;
      lives = 3;
      bonusScore = 0;
      levelIndex = 0;
      levelsCleared = 0;
      levelTheme = 1;
      loadLevel();
   }

   /**
    * Does nothing, so all game state stays as it was.
    */
   public static void onHide()
   {
   }

   /**
    * Advances the game one tick. After the splash and message handling the order is princess,
    * player walking and throwing, hammer and rolling barrel, spawning, barrel movement,
    * explosions, power-ups, then the level and bonus checks, so hits are tested against barrel
    * positions from before this tick's barrel moves.
    */
   public static int update()
   {
      // While GameMenu.inGame is set, nothing advances.
      if (GameMenu.inGame)
         return 0;
      // The splash holds for over 3000 ms; the update that sees the time pass only flips
      // startPhase, so play starts on the next one.
      if (startPhase == 0)
      {
         currentTime = System.currentTimeMillis();
         if (currentTime - startTime > 3000L)
            startPhase = 1;
         return 0;
      }
      // A message counts down once per update but does not pause play; only spawning waits on it.
      if (showMessage)
      {
         messageTimer--;
         if (messageTimer < 0)
         {
            showMessage = false;
            // Game over is reported only after its message has run, 61 updates after messageTimer
            // was set to 60.
            if (lives == 0)
               return -1;
         }
      }
      if (GameMenu.pollAction() == GameMenu.keyRightSoft)
         return -2;
      // The princess and her barrel check act only on every fifth update.
      princessCountdown--;
      if (princessCountdown < 0)
      {
         princessCountdown = 4;
         princessFrame++;
         if (princessFrame >= 4)
            princessFrame = 0;
         if (princessDirection == 1)
         {
            princessX -= 2;
            if (princessX < princessTurnX)
            {
               princessDirection = 0;
               princessFrame = 0;
               // The next turn point is 10 + random(width/2 - 20) past the middle, keeping it in
               // the right half and off the edge. The other branch mirrors this for the left half.
               princessTurnX = (10 + Screen.random(Screen.width / 2 - 20)) + Screen.width / 2;
            }
         }
         else
         {
            princessX += 2;
            if (princessX > princessTurnX)
            {
               princessDirection = 1;
               princessFrame = 0;
               princessTurnX = 10 + Screen.random(Screen.width / 2 - 20);
            }
         }
         int princessWidth = GameMenu.images[46].getWidth();
         int princessLeft = princessX - princessWidth / 2;
         int princessRight = princessX + princessWidth / 2;
         // Only barrels on floor 5 can reach the princess; each one that does is removed without
         // an explosion, costs a life and still counts toward barrelLimit.
         for (int i7 = 0; i7 < 75; i7++)
            if ((barrels[i7][0] != -1) && (barrels[i7][12] == 5))
            {
               int barrelWidth = barrels[i7][16];
               // A hit needs the barrel's left edge or its centre strictly inside the princess
               // span.
               int barrelLeft = barrels[i7][10] - barrelWidth / 2;
               int barrelCentre = barrelLeft + barrelWidth / 2;
               if (((barrelLeft > princessLeft) && (barrelLeft < princessRight)) || ((barrelCentre > princessLeft) && (barrelCentre < princessRight)))
               {
                  barrels[i7][0] = -1;
                  lives--;
                  // Clamped at 0, so further hits during the game-over message leave lives at 0.
                  if (lives < 0)
                     lives = 0;
                  barrelsDodged++;
                  GameMenu.playSoundIfOn(5);
                  if (lives == 0)
                  {
                     showMessage = true;
                     messageType = 2;
                     messageTimer = 60;
                  }
               }
            }
      }

      // keyLeft moves left, keyRight right, 4 px per tick. The sprite never crosses a
      // screen edge (half of playerWidth from each side), and there is no moving during a throw.
      if (GameMenu.pollActionHeld() == GameMenu.keyLeft)
      {
         // Left is checked first, so holding both moves left. With playerWidth 20 at playerX 14,
         // 14 - 4 - 10 = 0 is allowed, so the sprite may touch the left edge; walking left runs
         // the frames backwards.
         if (playerState != 2)
            if (playerX - 4 - playerWidth / 2 >= 0)
            {
               playerX -= 4;
               playerFrame--;
               if (playerFrame < 0)
                  playerFrame = 3;
            }
      }
      else if (GameMenu.pollActionHeld() == GameMenu.keyRight)
      {
         // The right side uses a strict test: with playerWidth 20 on a 240-wide screen, playerX
         // 222 may step to 226, since 222 + 10 + 4 = 236 < 240.
         if (playerState != 2)
            if (playerX + playerWidth / 2 + 4 < Screen.width)
            {
               playerX += 4;
               playerFrame++;
               if (playerFrame >= 4)
                  playerFrame = 0;
            }
      }
      // A throw starts only when no hammer is out; pressing fire again mid-throw restarts the
      // wind-up at frame 0.
      if ((GameMenu.pollAction() == GameMenu.keyFire) && (hammerState == -1))
      {
         playerState = 2;
         playerFrame = 0;
      }
      else if (playerState == 2)
      {
         // Throw frames 0 to 2 last one update each; at frame 3 the hammer is released, centred
         // under the player with its bottom 10 px above the player's feet.
         playerFrame++;
         if (playerFrame >= 3)
         {
            playerState = 0;
            playerFrame = 0;
            hammerState = 1;
            int hammerWidth = GameMenu.images[54].getWidth();
            hammerX = playerX - hammerWidth / 2;
            hammerY = playerY - 10;
            hammerFrame = 0;
            GameMenu.playSoundIfOn(3);
         }
      }

      // a hammer leaving the screen also skips the rolling barrel for this frame
      projectiles:
      {
         if (hammerState != -1)
         {
            // The hammer falls 5 px per update and keeps going after a hit, so it can strike more
            // barrels on later updates.
            hammerY += 5;
            hammerFrame++;
            if (hammerFrame >= 4)
               hammerFrame = 0;
            // It is gone once its top, 20 px above hammerY, is below the screen.
            if (hammerY - 20 > Screen.height)
            {
               hammerState = -1;
               break projectiles;
            }
            // Hit box: the hammer image's width narrowed by 2 px on each side, and the 20 px above
            // hammerY.
            int minX = hammerX;
            int maxX = minX + GameMenu.images[54].getWidth();
            int minY = hammerY - 20;
            int maxY = hammerY;
            minX += 2;
            maxX -= 2;
            hitBarrel(minX, maxX, minY, maxY);
            for (int l = 0; l < 2; l++)
               if (powerUps[l][0] != -1)
               {
                  // Power-up box: its image width centred on x, from its height above the floor
                  // line to 4 px below it.
                  int left = powerUps[l][1] - powerUpWidth / 2;
                  int right = left + powerUpWidth;
                  int bottom = powerUps[l][2] + 4;
                  int top = powerUps[l][2] - powerUpHeight;
                  int centreX = (left + right) / 2;
                  int centreY = (top + bottom) / 2;
                  // As in hitBarrel, a hit needs an edge or the centre of the power-up inside the
                  // hammer box on each axis, bounds included.
                  if (((left >= minX) && (left <= maxX)) || ((right >= minX) && (right <= maxX)) || ((centreX >= minX) && (centreX <= maxX)))
                     if (((top >= minY) && (top <= maxY)) || ((bottom >= minY) && (bottom <= maxY)) || ((centreY >= minY) && (centreY <= maxY)))
                     {
                        // Any hit uses up the hammer and, through the two lines after this block,
                        // clears both power-ups; the hit grants its type only when none is active.
                        hammerState = -1;
                        if (activePowerUp == -1)
                        {
                           GameMenu.playSoundIfOn(4);
                           activePowerUp = (powerUps[l][4]);
                           powerUpTimer = 125;
                           if (powerUps[l][4] == 2)
                           {
                              // Type 2 acts at once: barrels on the power-up's floor within two
                              // widths of its centre explode. With powerUpWidth 16 at x 100,
                              // barrels with x from 68 to 132 go, 100 points each.
                              int blastLeft = powerUps[l][1] - 2 * powerUpWidth;
                              int blastRight = powerUps[l][1] + 2 * powerUpWidth;
                              for (int k3 = 0; k3 < 75; k3++)
                                 if (barrels[k3][0] != -1)
                                 {
                                    if ((barrels[k3][12] == powerUps[l][3]) && (barrels[k3][10] >= blastLeft) && (barrels[k3][10] <= blastRight))
                                    {
                                       spawnExplosion(0, barrels[k3][10], barrels[k3][11]);
                                       barrels[k3][0] = -1;
                                       score += 100;
                                       bonusScore += 100;
                                    }
                                 }

                              // The blast then ends straight away, leaving activePowerUp at -1 so
                              // the spawn countdown resumes.
                              powerUps[l][0] = -1;
                              spawnExplosion(1, powerUps[l][1], powerUps[l][2] - powerUpHeight / 2);
                              activePowerUp = -1;
                              hammerState = -1;
                              powerUpTimer = 16;
                           }
                           // Type 3 marks every ladder broken. While it lasts, barrels of kinds
                           // other than 1 skip the ladder check.
                           if (powerUps[l][4] == 3)
                              for (int l2 = 0; l2 < ladderCount; l2++)
                                 ladders[l2][6] = 1;
                           if (powerUps[l][4] == 1)
                           {
                              // Type 1 starts the rolling barrel at the power-up's left edge on
                              // its floor, heading toward the far side: from the right half it
                              // rolls left, otherwise right.
                              rollingState = 1;
                              GameMenu.images[58].getWidth();
                              rollingX = powerUps[l][1] - powerUpWidth / 2;
                              if (rollingX > Screen.width / 2)
                                 rollingDirection = 1;
                              else
                                 rollingDirection = 0;
                              rollingY = powerUps[l][2];
                              rollingFrame = 0;
                           }
                        }
                        // Both slots are cleared even when the hit granted nothing because another
                        // power-up was active.
                        powerUps[0][0] = -1;
                        powerUps[1][0] = -1;
                     }
               }
         }
         // The rolling barrel hits at most one barrel per update, for as long as it rolls.
         if (rollingState != -1)
         {
            if (rollingDirection == 0)
               rollingX += 5;
            else
               rollingX -= 5;
            rollingFrame++;
            if (rollingFrame >= 2)
               rollingFrame = 0;
            // It ends only once fully off either edge; then both power-up slots are cleared and
            // the next pair comes 10 updates later.
            if ((rollingX < -GameMenu.images[58].getWidth()) || (rollingX > Screen.width))
            {
               rollingState = -1;
               activePowerUp = -1;
               powerUps[0][0] = -1;
               powerUps[1][0] = -1;
               powerUpDelay = 10;
            }
            else
            {
               hitBarrel(rollingX, rollingX + GameMenu.images[58].getWidth(), rollingY - GameMenu.images[58].getHeight(), rollingY);
            }
         }
      }
      // Spawning waits while a message shows and stops once barrelLimit barrels have appeared this
      // level.
      if (!showMessage)
         if (barrelsSpawned < barrelLimit)
         {
            barrelCountdown--;
            if (barrelCountdown <= 0)
            {
               // The interval restarts even when all 75 slots are busy; then this spawn is skipped
               // without being counted.
               barrelCountdown = barrelInterval;
               int slot = -1;
               // Takes the lowest free slot.
               for (int l1 = 0; l1 < 75; l1++)
               {
                  if ((slot == -1) && (barrels[l1][0] == -1))
                     slot = l1;
               }

               if (slot != -1)
               {
                  barrelsSpawned++;
                  barrels[slot][0] = 1;
                  int kind;
                  int roll;
                  // kindThresholds holds cumulative percentage thresholds: with 50 and 80, rolls
                  // below 50 give kind 0, 50 to 79 kind 1, the rest kind 2.
                  if ((roll = Screen.random(100)) < kindThresholds[0])
                     kind = 0;
                  else if (roll < kindThresholds[1])
                     kind = 1;
                  else
                     kind = 2;
                  barrels[slot][1] = kind;
                  // New barrels walk (state 0) with two frames, one step every 4 updates, entering
                  // floor 0 from 10 px past a randomly chosen side and facing inward.
                  barrels[slot][5] = 0;
                  barrels[slot][6] = 0;
                  barrels[slot][7] = 2;
                  barrels[slot][8] = 4;
                  barrels[slot][9] = 4;
                  barrels[slot][4] = 0;
                  barrels[slot][10] = -10;
                  if (Screen.random(100) < 50)
                  {
                     barrels[slot][4] = 1;
                     barrels[slot][10] = Screen.width + 10;
                  }
                  barrels[slot][11] = floorY[0];
                  barrels[slot][12] = 0;
                  barrels[slot][2] = barrelSpeed;
                  barrels[slot][3] = barrelSpeed;
                  barrels[slot][15] = 0;
                  // Width and height come from the first left-facing frame of the kind: image 28,
                  // 34 or 40.
                  if (barrels[slot][1] == 0)
                  {
                     barrels[slot][16] = GameMenu.images[28].getWidth();
                     barrels[slot][17] = GameMenu.images[28].getHeight();
                  }
                  if (barrels[slot][1] == 1)
                  {
                     barrels[slot][16] = GameMenu.images[34].getWidth();
                     barrels[slot][17] = GameMenu.images[34].getHeight();
                  }
                  if (barrels[slot][1] == 2)
                  {
                     barrels[slot][16] = GameMenu.images[40].getWidth();
                     barrels[slot][17] = GameMenu.images[40].getHeight();
                  }
               }
            }
         }

      // Each barrel moves only when its own countdown runs out, so barrelSpeed sets the step and
      // the period sets the pace.
      for (int j2 = 0; j2 < 75; j2++)
         if (barrels[j2][0] != -1)
         {
            barrels[j2][9]--;
            if (barrels[j2][9] <= 0)
            {
               // The slow power-up multiplies the wait by four: a period of 4 becomes 16 updates.
               barrels[j2][9] = barrels[j2][8];
               if (activePowerUp == 0)
                  barrels[j2][9] <<= 2;
               int width = barrels[j2][16];
               if (barrels[j2][5] == 0)
               {
                  barrels[j2][6]++;
                  if (barrels[j2][6] >= barrels[j2][7])
                     barrels[j2][6] = 0;
                  // A walking barrel turns back once its side passes a screen edge, so it paces
                  // the floor until it climbs or falls.
                  if (barrels[j2][4] == 0)
                  {
                     barrels[j2][10] += barrels[j2][2];
                     if (barrels[j2][10] + width / 2 > Screen.width)
                        barrels[j2][4] = 1;
                  }
                  else
                  {
                     barrels[j2][10] -= barrels[j2][2];
                     if (barrels[j2][10] - width / 2 < 0)
                        barrels[j2][4] = 0;
                  }
                  int gaps;
                  // Gaps are the stretches between one segment's end and the next one's start,
                  // read from [2]. Floor 1 with segments 0 to 100 and 148 to 240 on a 240-wide
                  // screen has one gap, 100 to 148, so a barrel at x 120 drops.
                  if ((gaps = platforms[barrels[j2][12]][0]) > 1)
                  {
                     gaps--;
                     int pos = 2;
                     for (int l4 = 0; l4 < gaps; l4++)
                     {
                        int gapStart = platforms[barrels[j2][12]][pos++];
                        int gapEnd = platforms[barrels[j2][12]][pos++];
                        if ((barrels[j2][10] > gapStart) && (barrels[j2][10] < gapEnd))
                        {
                           // The barrel is pushed 10 px on and starts falling to the floor below;
                           // floor 0 has no gaps, so floor - 1 is never negative.
                           if (barrels[j2][4] == 0)
                              barrels[j2][10] += 10;
                           else
                              barrels[j2][10] -= 10;
                           barrels[j2][5] = 2;
                           barrels[j2][6] = 0;
                           barrels[j2][7] = 2;
                           barrels[j2][13] = floorY[barrels[j2][12] - 1];
                           barrels[j2][14] = barrels[j2][12] - 1;
                           break;
                        }
                     }

                  }
                  // Ladder checks run only when the cooldown is spent; a declined ladder sets 10
                  // steps of cooldown, so the barrel does not recheck at every step while crossing
                  // it.
                  if (barrels[j2][15] <= 0)
                  {
                     // skips the ladder check for this barrel while the ladders are broken
                     if ((activePowerUp == 3) && (barrels[j2][1] != 1))
                        continue;
                     int x = barrels[j2][10];
                     // Only ladders whose bottom floor is the barrel's floor count, with x
                     // strictly between the ladder's edges.
                     for (int i16 = 0; i16 < ladderCount; i16++)
                        if ((barrels[j2][12] == ladders[i16][4]) && (x > ladders[i16][0]) && (x < ladders[i16][1]))
                        {
                           // With jumpChance 30, rolls 30 to 99 climb, so a barrel climbs 70
                           // percent of the time.
                           if (Screen.random(100) >= jumpChance)
                           {
                              barrels[j2][5] = 1;
                              barrels[j2][6] = 0;
                              barrels[j2][7] = 2;
                              barrels[j2][13] = floorY[ladders[i16][5]];
                              barrels[j2][14] = ladders[i16][5];
                              // The climber is snapped to the ladder's centre and aims for the
                              // ladder's top floor, which may be more than one floor up.
                              int center = (ladders[i16][0] + ladders[i16][1]) / 2;
                              barrels[j2][10] = center;
                              // Kind 1 waits five periods before its first climb step.
                              if (barrels[j2][1] == 1)
                                 barrels[j2][9] = barrels[j2][8] * 5;
                              break;
                           }
                           barrels[j2][15] = 10;
                        }
                  }
                  else
                  {
                     barrels[j2][15]--;
                     if (barrels[j2][15] < 0)
                        barrels[j2][15] = 0;
                  }
               }
               else if (barrels[j2][5] == 1)
               {
                  int step;
                  // Kinds 0 and 2 climb one speed per step with animated frames; kind 1 shows
                  // frame 1 only and climbs four times as fast.
                  if (barrels[j2][1] != 1)
                  {
                     barrels[j2][6]++;
                     if (barrels[j2][6] >= barrels[j2][7])
                        barrels[j2][6] = 0;
                     step = barrels[j2][2];
                  }
                  else
                  {
                     barrels[j2][6] = 1;
                     step = barrels[j2][2] * 4;
                  }
                  // Climbing lowers y, and the barrel lands when the next step would pass the
                  // target. Speed 5 from 200 to a target of 160: the steps reach 160, then 155 <
                  // 160 ends the climb and y snaps to the floor line.
                  barrels[j2][11] -= step;
                  if (barrels[j2][11] - step < barrels[j2][13])
                  {
                     barrels[j2][5] = 0;
                     barrels[j2][6] = 0;
                     barrels[j2][7] = 2;
                     barrels[j2][4] = 0;
                     // On landing the barrel picks a random direction and takes its new floor.
                     if (Screen.random(100) < 50)
                        barrels[j2][4] = 1;
                     barrels[j2][12] = barrels[j2][14];
                     barrels[j2][11] = floorY[barrels[j2][12]];
                  }
               }
               else if (barrels[j2][5] == 2)
               {
                  barrels[j2][6]++;
                  if (barrels[j2][6] >= barrels[j2][7])
                     barrels[j2][6] = 0;
                  // Falling moves down at twice the speed and lands the same way, once the next
                  // step would pass the lower floor's line.
                  int step = barrels[j2][2] << 1;
                  barrels[j2][11] += step;
                  if (barrels[j2][11] + step > barrels[j2][13])
                  {
                     barrels[j2][5] = 0;
                     barrels[j2][6] = 0;
                     barrels[j2][7] = 2;
                     barrels[j2][4] = 0;
                     if (Screen.random(100) < 50)
                        barrels[j2][4] = 1;
                     barrels[j2][12] = barrels[j2][14];
                     barrels[j2][11] = floorY[barrels[j2][12]];
                  }
               }
            }
         }

      // Each explosion shows frames 0 to 2 for 4 updates each and is freed after 12 updates; only
      // a barrel burst (type 0) then counts toward barrelsDodged.
      for (int k2 = 0; k2 < 15; k2++)
         if (explosions[k2][0] != -1)
         {
            explosions[k2][5]--;
            if (explosions[k2][5] <= 0)
            {
               explosions[k2][5] = 4;
               explosions[k2][4]++;
               if (explosions[k2][4] >= 3)
               {
                  explosions[k2][0] = -1;
                  if (explosions[k2][1] == 0)
                     barrelsDodged++;
               }
            }
         }

      // Delay before the next power-up pair, by five-level band: levels 0 to 4 wait 100 updates, 5
      // to 9 wait 90, and so on.
      int[] powerUpDelays = {100, 90, 80, 70, 60, 50, 30};
      if (activePowerUp == -1)
      {
         // A pair appears when the delay runs out while none is active, even if the previous pair
         // is still showing; its slots are simply overwritten.
         powerUpDelay--;
         if (powerUpDelay <= 0)
         {
            int row;
            if ((row = levelIndex / 5) > 6)
               row = 6;
            powerUpDelay = powerUpDelays[row];
            int floor = 0;
            int spawnX = 0;
            int side;
            // The first power-up goes on a random half of the screen, the second on the other
            // half.
            if (Screen.random(100) < 50)
               side = 0;
            else
               side = 1;
            // Random floors 0 to 3 and random points are tried until one lies on the wanted half.
            // Spawn points are never at the exact middle, so each belongs to one half; the loop
            // relies on loadLevel having stored at least one point on that half.
            for (int found = 0; found == 0;)
            {
               floor = Screen.random(4);
               int point;
               if ((point = spawnTable[floor][0]) > 0)
               {
                  point = Screen.random(point);
                  if (side == 0)
                  {
                     if (spawnTable[floor][point + 1] < Screen.width / 2)
                     {
                        spawnX = spawnTable[floor][point + 1];
                        found = 1;
                     }
                  }
                  else if (spawnTable[floor][point + 1] > Screen.width / 2)
                  {
                     spawnX = spawnTable[floor][point + 1];
                     found = 1;
                  }
               }
            }

            powerUps[0][1] = spawnX;
            powerUps[0][2] = floorY[floor];
            powerUps[0][3] = floor;
            // random(15) & 3 gives a type from 0 to 3; image 66 plus the type is its icon.
            powerUps[0][4] = (Screen.random(15) & 3);
            // Flips side between 0 and 1.
            side += 1;
            side &= 1;
            for (int found = 0; found == 0;)
            {
               floor = Screen.random(4);
               int point;
               if ((point = spawnTable[floor][0]) > 0)
               {
                  point = Screen.random(point);
                  if (side == 0)
                  {
                     if (spawnTable[floor][point + 1] < Screen.width / 2)
                     {
                        spawnX = spawnTable[floor][point + 1];
                        found = 1;
                     }
                  }
                  else if (spawnTable[floor][point + 1] > Screen.width / 2)
                  {
                     spawnX = spawnTable[floor][point + 1];
                     found = 1;
                  }
               }
            }

            powerUps[1][1] = spawnX;
            powerUps[1][4] = (Screen.random(15) & 3);
            powerUps[1][2] = floorY[floor];
            powerUps[1][3] = floor;
            // Both slots turn on together.
            powerUps[0][0] = 1;
            powerUps[1][0] = 1;
         }
      }
      else if ((activePowerUp == 0) || (activePowerUp == 2))
      {
         // Types 0 and 2 end when powerUpTimer runs out; a zero delay makes the next pair appear
         // on the next update.
         powerUpTimer--;
         if (powerUpTimer <= 0)
         {
            activePowerUp = -1;
            powerUpDelay = 0;
         }
      }
      else if (activePowerUp == 3)
      {
         // Type 3 restores every ladder when it ends.
         powerUpTimer--;
         if (powerUpTimer <= 0)
         {
            for (int j8 = 0; j8 < ladderCount; j8++)
               ladders[j8][6] = 0;
            activePowerUp = -1;
            powerUpDelay = 0;
         }
      }
      else if (activePowerUp == 1)
         if ((hammerX < 0) || (hammerX >= Screen.width))
         {
            hammerState = -1;
            activePowerUp = -1;
            powerUpDelay = 0;
         }
      // Reaching the quota loads the next level in place; barrels, explosions and power-ups are
      // reset there, but score and lives carry over.
      if (barrelsDodged == barrelLimit)
      {
         levelIndex++;
         levelsCleared++;
         if (levelIndex >= 30)
            levelIndex = 29;
         // From a new game the themes run 1, 2, 0, 1 and so on.
         levelTheme++;
         if (levelTheme >= 3)
            levelTheme = 0;
         loadLevel();
      }
      // With bonusScore at 25300 this gives one life and leaves 300. The extra-life message
      // replaces any message showing.
      if (bonusScore >= 25000)
      {
         lives++;
         bonusScore -= 25000;
         showMessage = true;
         messageType = 3;
         messageTimer = 60;
      }
      return 0;
   }

   /**
    * Draws the splash while startPhase is 0. Afterwards it draws the background, platforms,
    * power-up icons or the taken power-up's timer, ladders, barrels, explosions, princess, player,
    * hammer, rolling barrel, score and lives, and any flashing message, in that order so later
    * items cover earlier ones.
    */
   public static void render(Graphics g)
   {
      int floor = 0;
      if (startPhase == 0)
      {
         GameMenu.setFont(GameMenu.smallFont);
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         // The splash image and text are centred; GameMenu.language 0 to 4 selects the wording and
         // any other value uses the last block.
         g.drawImage(GameMenu.images[4 + introIndex], Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
         if (GameMenu.language == 0)
         {
            GameMenu.drawText(g, "ANOTHER GAME FROM", Screen.width / 2, 4, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "ACME GAMES", Screen.width / 2, 26, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "LOADING...", Screen.width / 2, Screen.height - 4, Graphics.HCENTER | Graphics.BOTTOM);
         }
         else if (GameMenu.language == 2)
         {
            GameMenu.drawText(g, "OTRO JUEGO DE", Screen.width / 2, 4, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "ACME GAMES", Screen.width / 2, 26, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "CARGANDO...", Screen.width / 2, Screen.height - 4, Graphics.HCENTER | Graphics.BOTTOM);
         }
         else if (GameMenu.language == 4)
         {
            GameMenu.drawText(g, "OUTRO JOGO DE", Screen.width / 2, 4, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "ACME GAMES", Screen.width / 2, 26, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "CARREGANDO\u2026", Screen.width / 2, Screen.height - 4, Graphics.HCENTER | Graphics.BOTTOM);
         }
         else if (GameMenu.language == 1)
         {
            GameMenu.drawText(g, "UN AUTRE JEU DE", Screen.width / 2, 4, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "ACME GAMES", Screen.width / 2, 26, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "CHARGEMENT...", Screen.width / 2, Screen.height - 4, Graphics.HCENTER | Graphics.BOTTOM);
         }
         else
         {
            GameMenu.drawText(g, "EIN WEITERES SPIEL", Screen.width / 2, 4, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "VON ACME GAMES", Screen.width / 2, 26, Graphics.HCENTER | Graphics.TOP);
            GameMenu.drawText(g, "LADEN...", Screen.width / 2, Screen.height - 4, Graphics.HCENTER | Graphics.BOTTOM);
         }
         return;
      }
      // Backdrop: a solid colour under the theme's background image at the top left.
      g.setColor(12109221);
      g.fillRect(0, 0, Screen.width, Screen.height);
      g.drawImage(GameMenu.images[70], 0, 0, Graphics.LEFT | Graphics.TOP);
      int tileHeight = GameMenu.images[71].getHeight();
      int tileWidth = GameMenu.images[71].getWidth();
      int capWidth = GameMenu.images[72].getWidth();
      // End caps sit half a tile below the floor line and are then raised by capRaise, 7 px, or 12
      // on theme 2.
      int capRaise = 7;
      if (levelTheme == 2)
         capRaise = 12;
      // Each segment gets a left cap at its start, tiles from the cap's right edge while a whole
      // tile fits before end, and a right cap with its right side on end. With start 0, end 100,
      // capWidth 8 and tileWidth 16, tiles go at 8, 24 and so on to 72; a tile at 88 would reach
      // 104, so tiling stops.
      for (floor = 0; floor < 6; floor++)
      {
         int segments = platforms[floor][0];
         int pos = 1;
         for (int j10 = 0; j10 < segments; j10++)
         {
            int start = platforms[floor][pos++];
            int end = platforms[floor][pos++];
            int y = floorY[floor] + tileHeight / 2;
            g.drawImage(GameMenu.images[72], start, y - capRaise, Graphics.LEFT | Graphics.TOP);
            y = floorY[floor];
            int x = start + capWidth;
            int done = 0;
            while (done == 0)
            {
               if (x + tileWidth < end)
                  g.drawImage(GameMenu.images[71], x, y, Graphics.LEFT | Graphics.TOP);
               else
                  done = 1;
               x += tileWidth;
            }

            y = floorY[floor] + tileHeight / 2;
            g.drawImage(GameMenu.images[73], end, y - capRaise, Graphics.RIGHT | Graphics.TOP);
         }

      }

      // With no power-up taken, each active slot stands on its floor; once one is taken, only
      // types 0 and 3 show an icon and a countdown at the top.
      if (activePowerUp == -1)
      {
         for (int i2 = 0; i2 < 2; i2++)
            if (powerUps[i2][0] != -1)
               g.drawImage(GameMenu.images[66 + powerUps[i2][4]], powerUps[i2][1], powerUps[i2][2], Graphics.HCENTER | Graphics.BOTTOM);

      }
      else
      {
         if (activePowerUp == 0)
         {
            g.drawImage(GameMenu.images[66], Screen.width / 2 - powerUpWidth, 10, Graphics.HCENTER | Graphics.TOP);
            GameMenu.setFont(GameMenu.smallFont);
            // Dividing by 25 turns updates into the shown count: 125 shows 5, 24 shows 0.
            int seconds = powerUpTimer / 25;
            GameMenu.drawText(g, " " + seconds, Screen.width / 2 + 2, 20, Graphics.LEFT | Graphics.TOP);
         }
         if (activePowerUp == 3)
         {
            g.drawImage(GameMenu.images[69], Screen.width / 2 - powerUpWidth, 12, Graphics.HCENTER | Graphics.TOP);
            GameMenu.setFont(GameMenu.smallFont);
            int seconds = powerUpTimer / 25;
            GameMenu.drawText(g, " " + seconds, Screen.width / 2 + 2, 20, Graphics.LEFT | Graphics.TOP);
         }
      }
      drawLadders(g);
      drawBarrels(g);
      drawExplosions(g);
      // The princess walking left uses images 46 to 49, walking right 50 to 53.
      if (princessDirection == 1)
         g.drawImage(GameMenu.images[46 + princessFrame], princessX, princessY, Graphics.HCENTER | Graphics.BOTTOM);
      else
         g.drawImage(GameMenu.images[50 + princessFrame], princessX, princessY, Graphics.HCENTER | Graphics.BOTTOM);
      // Walking frames are images 21 to 24, throwing frames 25 to 27.
      if (playerState != 2)
         g.drawImage(GameMenu.images[21 + playerFrame], playerX, playerY, Graphics.HCENTER | Graphics.BOTTOM);
      else
         g.drawImage(GameMenu.images[25 + playerFrame], playerX, playerY, Graphics.HCENTER | Graphics.BOTTOM);
      // Hammer and rolling barrel are anchored at their left and bottom, matching the hit boxes
      // built in update.
      if (hammerState == 1)
         g.drawImage(GameMenu.images[54 + hammerFrame], hammerX, hammerY, Graphics.LEFT | Graphics.BOTTOM);
      if (rollingState == 1)
         g.drawImage(GameMenu.images[58 + rollingFrame], rollingX, rollingY, Graphics.LEFT | Graphics.BOTTOM);
      GameMenu.setFont(GameMenu.smallFont);
      // Score and lives are drawn only for language values 0 to 4.
      if (GameMenu.language == 0)
         GameMenu.drawText(g, "SCORE " + score, 2, 2, Graphics.LEFT | Graphics.TOP);
      else if (GameMenu.language == 2)
         GameMenu.drawText(g, "PUNTOS " + score, 2, 2, Graphics.LEFT | Graphics.TOP);
      else if (GameMenu.language == 4)
         GameMenu.drawText(g, "PONTOS " + score, 2, 2, Graphics.LEFT | Graphics.TOP);
      else if (GameMenu.language == 1)
         GameMenu.drawText(g, "PTS " + score, 2, 2, Graphics.LEFT | Graphics.TOP);
      else if (GameMenu.language == 3)
         GameMenu.drawText(g, "PTS " + score, 2, 2, Graphics.LEFT | Graphics.TOP);
      if (GameMenu.language == 0)
         GameMenu.drawText(g, "LIVES " + lives, Screen.width - 6, 2, Graphics.RIGHT | Graphics.TOP);
      else if (GameMenu.language == 2)
         GameMenu.drawText(g, "VIDAS " + lives, Screen.width - 6, 2, Graphics.RIGHT | Graphics.TOP);
      else if (GameMenu.language == 4)
         GameMenu.drawText(g, "VIDAS " + lives, Screen.width - 6, 2, Graphics.RIGHT | Graphics.TOP);
      else if (GameMenu.language == 1)
         GameMenu.drawText(g, "VIES " + lives, Screen.width - 6, 2, Graphics.RIGHT | Graphics.TOP);
      else if (GameMenu.language == 3)
         GameMenu.drawText(g, "LEBEN " + lives, Screen.width - 6, 2, Graphics.RIGHT | Graphics.TOP);
      if (showMessage)
      {
         GameMenu.setFont(GameMenu.defaultFont);
         // Messages blink: one shows when the low three bits of messageTimer are below 3, so three
         // updates in every eight. Timer 50 (low bits 2) shows; 45 (low bits 5) does not.
         if ((messageType == 1) && ((messageTimer & 7) < 3))
            if (GameMenu.language == 0)
               GameMenu.drawText(g, "LEVEL " + (levelsCleared + 1), Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 2)
               GameMenu.drawText(g, "NIVEL " + (levelsCleared + 1), Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 4)
               GameMenu.drawText(g, "FASE " + (levelsCleared + 1), Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 1)
               GameMenu.drawText(g, "NIVEAU " + (levelsCleared + 1), Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 3)
               GameMenu.drawText(g, "LEVEL " + (levelsCleared + 1), Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
         if ((messageType == 2) && ((messageTimer & 7) < 3))
            if (GameMenu.language == 0)
               GameMenu.drawText(g, "GAME OVER", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 2)
               GameMenu.drawText(g, "FINAL DEL JUEGO", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 4)
               GameMenu.drawText(g, "FIM DE JOGO", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 1)
               GameMenu.drawText(g, "JEU FINI", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 3)
               GameMenu.drawText(g, "SPIEL BEENDEN", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
         if ((messageType == 3) && ((messageTimer & 7) < 3))
            if (GameMenu.language == 0)
               GameMenu.drawText(g, "PLUS 1 LIFE", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 2)
               GameMenu.drawText(g, "M\u00c1S 1 VIDA", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 4)
               GameMenu.drawText(g, "MAIS 1 VIDA", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 1)
               GameMenu.drawText(g, "PLUS 1 VIE", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            else if (GameMenu.language == 3)
               GameMenu.drawText(g, "PLUS 1 LEBEN", Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   /**
    * Builds the level for levelIndex and levelTheme: swaps in the theme's background and tile
    * images, sets floor heights, copies the platform and ladder layouts scaled to the screen
    * width, gathers power-up spawn points between ladders, applies a difficulty row and clears
    * barrels, explosions and power-ups. It ends by showing the level banner for 50 updates, during
    * which no barrels spawn.
    */
   private static void loadLevel()
   {
      int i = 0;
      // The old theme images are dropped before the new ones load; tile image 71 is read right
      // after for floor heights.
      GameMenu.images[70] = null;
      GameMenu.images[71] = null;
      GameMenu.images[72] = null;
      GameMenu.images[73] = null;
      if (levelTheme == 0)
      {
         GameMenu.loadImage(70, "/art/base/citybg.png");
         GameMenu.loadImage(71, "/art/base/tile1h.png");
         GameMenu.loadImage(72, "/art/base/endl.png");
         GameMenu.loadImage(73, "/art/base/endr.png");
      }
      else if (levelTheme == 1)
      {
         GameMenu.loadImage(70, "/art/base/junglebg.png");
         GameMenu.loadImage(71, "/art/base/tile2h.png");
         GameMenu.loadImage(72, "/art/base/end2l.png");
         GameMenu.loadImage(73, "/art/base/end2r.png");
      }
      else if (levelTheme == 2)
      {
         GameMenu.loadImage(70, "/art/base/mountainbg.png");
         GameMenu.loadImage(71, "/art/base/tile3h.png");
         GameMenu.loadImage(72, "/art/base/end3l.png");
         GameMenu.loadImage(73, "/art/base/end3r.png");
      }
      // per layout, floors 1 to 4: segment count followed by start/end x pairs (in 240-wide units)
      short[][][] platformLayouts = {
         {
            {1, 0, 240},
            {1, 0, 240},
            {1, 0, 240},
            {1, 0, 240}
         },
         {
            {1, 0, 240},
            {1, 0, 240},
            {1, 0, 240},
            {1, 0, 240}
         },
         {
            {1, 0, 240},
            {2, 0, 100, 148, 240},
            {1, 0, 240},
            {2, 0, 58, 86, 240}
         },
         {
            {2, 0, 132, 166, 240},
            {2, 0, 74, 98, 240},
            {1, 0, 240},
            {2, 0, 108, 126, 240}
         },
         {
            {1, 0, 240},
            {1, 0, 240},
            {1, 0, 240},
            {1, 0, 240}
         },
         {
            {2, 0, 144, 210, 240},
            {2, 0, 24, 130, 240},
            {1, 0, 240},
            {2, 0, 24, 120, 240}
         },
         {
            {2, 0, 124, 210, 240},
            {1, 0, 240},
            {2, 0, 24, 120, 240},
            {1, 0, 240}
         },
         {
            {2, 0, 24, 130, 240},
            {2, 0, 148, 210, 240},
            {2, 0, 24, 64, 240},
            {1, 0, 240}
         },
         {
            {2, 0, 24, 60, 240},
            {1, 0, 240},
            {2, 0, 24, 68, 240},
            {2, 0, 186, 210, 240}
         },
         {
            {1, 0, 240},
            {2, 0, 24, 62, 240},
            {1, 0, 240},
            {2, 0, 186, 210, 240}
         }
      };
      // Maps levelIndex to a layout: levels 0 to 9 in order, then reused. It must stay equal to
      // ladderLayoutOfLevel below, or platforms and ladders would come from different layouts.
      byte[] platformLayoutOfLevel = new byte[30];
      platformLayoutOfLevel[1] = 1;
      platformLayoutOfLevel[2] = 2;
      platformLayoutOfLevel[3] = 3;
      platformLayoutOfLevel[4] = 4;
      platformLayoutOfLevel[5] = 5;
      platformLayoutOfLevel[6] = 6;
      platformLayoutOfLevel[7] = 7;
      platformLayoutOfLevel[8] = 8;
      platformLayoutOfLevel[9] = 9;
      platformLayoutOfLevel[10] = 3;
      platformLayoutOfLevel[11] = 5;
      platformLayoutOfLevel[12] = 7;
      platformLayoutOfLevel[13] = 9;
      platformLayoutOfLevel[14] = 4;
      platformLayoutOfLevel[15] = 6;
      platformLayoutOfLevel[16] = 8;
      platformLayoutOfLevel[17] = 9;
      platformLayoutOfLevel[18] = 7;
      platformLayoutOfLevel[19] = 8;
      platformLayoutOfLevel[20] = 6;
      platformLayoutOfLevel[21] = 5;
      platformLayoutOfLevel[22] = 6;
      platformLayoutOfLevel[23] = 7;
      platformLayoutOfLevel[24] = 8;
      platformLayoutOfLevel[25] = 9;
      platformLayoutOfLevel[26] = 7;
      platformLayoutOfLevel[27] = 8;
      platformLayoutOfLevel[28] = 6;
      platformLayoutOfLevel[29] = 9;
      // The layout row is clamped to 29, as levelIndex itself is.
      int row = levelIndex;
      if (row >= 30)
         row = 29;
      int layout = platformLayoutOfLevel[row];
      // Floor 0 sits a tile height minus 2 above the screen bottom and each floor 34 plus a tile
      // height above the last. With height 320 and tiles 16 high: 306, 256, 206, 156, 106, 56.
      int tileHeight = GameMenu.images[71].getHeight();
      int y = Screen.height - tileHeight + 2;
      for (i = 0; i < 6; i++)
      {
         floorY[i] = y;
         y = y - 34 - tileHeight;
      }

      // Floors 0 and 5 are always solid across the screen; only floors 1 to 4 come from the
      // layout.
      platforms[0][0] = 1;
      platforms[0][1] = 0;
      platforms[0][2] = Screen.width;
      platforms[5][0] = 1;
      platforms[5][1] = 0;
      platforms[5][2] = Screen.width;
      for (i = 0; i < 4; i++)
      {
         short segments = platformLayouts[layout][i][0];
         platforms[(i + 1)][0] = segments;
         int j = 1;
         // Copies 2 × segments x values, each scaled from 240-wide units.
         for (int i2 = 0; i2 < segments << 1; i2++)
         {
            platforms[(i + 1)][j] = scaleToScreen(platformLayouts[layout][i][j]);
            j++;
         }

      }

      int[] floorLadders = new int[20];
      int[] gapEdges = new int[30];
      // per layout: ladder x (in 240-wide units), bottom floor, top floor; ends with -1
      short[][][] ladderLayouts = {
         {
            {80, 0, 1},
            {160, 0, 1},
            {40, 1, 2},
            {120, 1, 2},
            {200, 1, 2},
            {80, 2, 3},
            {160, 2, 3},
            {120, 3, 4},
            {40, 4, 5},
            {200, 4, 5},
            {-1, -1, -1}
         },
         {
            {107, 0, 1},
            {204, 0, 1},
            {27, 1, 2},
            {144, 2, 3},
            {201, 2, 3},
            {49, 3, 4},
            {170, 3, 4},
            {101, 4, 5},
            {202, 4, 5},
            {-1, -1, -1}
         },
         {
            {58, 0, 1},
            {169, 0, 1},
            {19, 1, 2},
            {117, 1, 3},
            {205, 1, 2},
            {79, 2, 3},
            {182, 2, 3},
            {9, 3, 4},
            {60, 3, 5},
            {139, 3, 4},
            {212, 3, 4},
            {36, 4, 5},
            {105, 4, 5},
            {176, 4, 5},
            {-1, -1, -1}
         },
         {
            {104, 0, 1},
            {138, 0, 2},
            {210, 0, 1},
            {14, 1, 2},
            {76, 1, 3},
            {182, 1, 2},
            {52, 2, 3},
            {210, 2, 3},
            {30, 3, 4},
            {111, 3, 5},
            {184, 3, 4},
            {8, 4, 5},
            {77, 4, 5},
            {152, 4, 5},
            {211, 4, 5},
            {-1, -1, -1}
         },
         {
            {72, 0, 1},
            {203, 0, 1},
            {15, 1, 2},
            {104, 1, 2},
            {52, 2, 3},
            {144, 2, 3},
            {202, 2, 3},
            {11, 3, 4},
            {74, 3, 4},
            {171, 3, 4},
            {106, 4, 5},
            {206, 4, 5},
            {-1, -1, -1}
         },
         {
            {76, 0, 1},
            {204, 0, 2},
            {26, 1, 3},
            {169, 2, 3},
            {132, 3, 4},
            {212, 3, 4},
            {160, 4, 5},
            {190, 4, 5},
            {-1, -1, -1}
         },
         {
            {92, 0, 1},
            {188, 0, 2},
            {16, 1, 2},
            {158, 2, 3},
            {209, 2, 3},
            {130, 3, 4},
            {180, 3, 4},
            {12, 4, 5},
            {100, 4, 5},
            {210, 4, 5},
            {-1, -1, -1}
         },
         {
            {104, 0, 2},
            {190, 0, 1},
            {160, 1, 3},
            {19, 2, 4},
            {76, 3, 4},
            {209, 3, 4},
            {51, 4, 5},
            {130, 4, 5},
            {180, 4, 5},
            {-1, -1, -1}
         },
         {
            {38, 0, 2},
            {94, 0, 1},
            {211, 0, 1},
            {69, 1, 2},
            {180, 1, 2},
            {13, 2, 4},
            {101, 2, 3},
            {210, 2, 3},
            {136, 3, 4},
            {40, 4, 5},
            {70, 4, 5},
            {115, 4, 5},
            {158, 4, 5},
            {-1, -1, -1}
         },
         {
            {42, 0, 1},
            {96, 0, 1},
            {160, 0, 1},
            {16, 1, 3},
            {71, 1, 2},
            {120, 1, 2},
            {98, 2, 3},
            {194, 2, 3},
            {41, 3, 4},
            {76, 3, 4},
            {141, 3, 4},
            {216, 3, 5},
            {14, 4, 5},
            {111, 4, 5},
            {164, 4, 5},
            {-1, -1, -1}
         }
      };
      int[] ladderLayoutOfLevel = new int[30];
      ladderLayoutOfLevel[1] = 1;
      ladderLayoutOfLevel[2] = 2;
      ladderLayoutOfLevel[3] = 3;
      ladderLayoutOfLevel[4] = 4;
      ladderLayoutOfLevel[5] = 5;
      ladderLayoutOfLevel[6] = 6;
      ladderLayoutOfLevel[7] = 7;
      ladderLayoutOfLevel[8] = 8;
      ladderLayoutOfLevel[9] = 9;
      ladderLayoutOfLevel[10] = 3;
      ladderLayoutOfLevel[11] = 5;
      ladderLayoutOfLevel[12] = 7;
      ladderLayoutOfLevel[13] = 9;
      ladderLayoutOfLevel[14] = 4;
      ladderLayoutOfLevel[15] = 6;
      ladderLayoutOfLevel[16] = 8;
      ladderLayoutOfLevel[17] = 9;
      ladderLayoutOfLevel[18] = 7;
      ladderLayoutOfLevel[19] = 8;
      ladderLayoutOfLevel[20] = 6;
      ladderLayoutOfLevel[21] = 5;
      ladderLayoutOfLevel[22] = 6;
      ladderLayoutOfLevel[23] = 7;
      ladderLayoutOfLevel[24] = 8;
      ladderLayoutOfLevel[25] = 9;
      ladderLayoutOfLevel[26] = 7;
      ladderLayoutOfLevel[27] = 8;
      ladderLayoutOfLevel[28] = 6;
      ladderLayoutOfLevel[29] = 9;
      int ladderLayout = ladderLayoutOfLevel[levelIndex];
      int i2 = 0;
      ladderCount = 0;
      // Each row is {x, bottom floor, top floor}. Rows fill ladders in table order, so the indices
      // line up with ladderCount while every top floor is below 6.
      for (; ladderLayouts[ladderLayout][i2][0] != -1; i2++)
         if (ladderLayouts[ladderLayout][i2][2] < 6)
         {
            // The right edge is the left edge plus the unscaled ladder image width; bottom and top
            // y come from floorY, so floorY must already be set.
            ladders[i2][0] = scaleToScreen(ladderLayouts[ladderLayout][i2][0]);
            ladders[i2][1] = ladders[i2][0] + ladderWidth;
            ladders[i2][4] = ladderLayouts[ladderLayout][i2][1];
            ladders[i2][5] = ladderLayouts[ladderLayout][i2][2];
            i = ladders[i2][4];
            ladders[i2][2] = floorY[i];
            i = ladders[i2][5];
            ladders[i2][3] = floorY[i];
            ladders[i2][6] = 0;
            ladderCount++;
         }

      // collect the gaps between ladders on each floor as power-up spawn points
      for (int floor = 0; floor < 4; floor++)
      {
         // Only floors 0 to 3 get spawn points, the floors update draws from; ladders are gathered
         // by their bottom floor.
         int count = 0;
         for (i2 = 0; i2 < ladderCount; i2++)
            if (ladders[i2][4] == floor)
               floorLadders[count++] = i2;

         int next = 0;
         int pos = 1;
         // The gap list is 0, then each ladder's left and right x, then the screen width, so pairs
         // (0,L1), (R1,L2) ... (Rn,width) are the free stretches. This relies on ladderLayouts
         // listing each floor's ladders left to right.
         gapEdges[0] = 0;
         for (i2 = 0; i2 < count; i2++)
         {
            int ladder = floorLadders[next++];
            gapEdges[pos++] = ladders[ladder][0];
            gapEdges[pos++] = ladders[ladder][1];
         }

         gapEdges[pos] = Screen.width;
         int gapCount = count + 1;
         int points = 0;
         for (i2 = 0; i2 < gapCount; i2++)
         {
            int gapStart = gapEdges[i2 << 1];
            int gapEnd = gapEdges[(i2 << 1) + 1];
            // A gap must be wider than powerUpWidth + 10, and its centre must keep a whole icon
            // clear of the screen edge and of the middle. With width 240 and powerUpWidth 16, the
            // gap 0 to 80 gives centre 40, which is stored; a centre of 115 lies within 8 of the
            // middle and is dropped.
            if (gapEnd - gapStart > powerUpWidth + 10)
            {
               int centre;
               if ((((centre = (gapEnd + gapStart) / 2) > powerUpWidth / 2) && (centre < Screen.width / 2 - powerUpWidth / 2)) || ((centre >= Screen.width / 2 + powerUpWidth / 2) && (centre < Screen.width - powerUpWidth / 2)))
               {
                  spawnTable[floor][points + 1] = centre;
                  points++;
               }
            }
         }

         spawnTable[floor][0] = points;
      }

      // Difficulty rows by level: barrel quota, updates between spawns, step size, jumpChance,
      // then cumulative kind limits. Row 0 spawns 5 barrels every 50 updates at 4 px, climbing
      // half the time, with kinds split 50, 30 and 20 percent.
      byte[][] difficulty = {
         {5, 50, 4, 50, 50, 80, 100},
         {15, 40, 4, 50, 50, 80, 100},
         {25, 30, 5, 30, 50, 80, 100},
         {40, 25, 5, 30, 50, 80, 100},
         {50, 20, 5, 30, 50, 80, 100},
         {60, 10, 5, 30, 50, 80, 100},
         {70, 30, 5, 30, 50, 80, 100},
         {80, 25, 5, 30, 50, 80, 100},
         {90, 20, 5, 30, 50, 80, 100},
         {100, 30, 5, 30, 50, 80, 100},
         {40, 25, 6, 20, 50, 80, 100},
         {50, 20, 6, 20, 50, 80, 100},
         {60, 10, 6, 20, 50, 80, 100},
         {70, 30, 6, 20, 50, 80, 100},
         {80, 30, 6, 20, 50, 80, 100},
         {90, 30, 6, 20, 50, 80, 100},
         {100, 30, 6, 20, 50, 80, 100},
         {60, 10, 6, 20, 50, 80, 100},
         {70, 30, 6, 20, 50, 80, 100},
         {80, 30, 6, 20, 50, 80, 100},
         {90, 30, 6, 10, 50, 80, 100},
         {25, 25, 7, 10, 50, 80, 100},
         {40, 25, 7, 10, 50, 80, 100},
         {50, 25, 7, 10, 50, 80, 100},
         {60, 25, 7, 10, 50, 80, 100},
         {70, 25, 7, 10, 50, 80, 100},
         {80, 25, 7, 10, 50, 80, 100},
         {90, 25, 7, 10, 50, 80, 100},
         {100, 25, 7, 10, 50, 80, 100},
         {125, 15, 7, 10, 50, 80, 100}
      };
      for (int i4 = 0; i4 < 75; i4++)
         barrels[i4][0] = -1;
      barrelsSpawned = 0;
      row = levelIndex;
      if (row >= 30)
         row = 29;
      // Hard mode ignores the level and always takes row 28.
      if (hardMode)
         row = 28;
      barrelLimit = difficulty[row][0];
      barrelInterval = difficulty[row][1];
      barrelCountdown = barrelInterval;
      barrelSpeed = difficulty[row][2];
      jumpChance = difficulty[row][3];
      for (int j3 = 0; j3 < 3; j3++)
         kindThresholds[j3] = difficulty[row][4 + j3];
      hammerState = -1;
      rollingState = -1;
      barrelsDodged = 0;
      // Only a new game repositions the player and princess; later levels keep them where they
      // stood.
      if (levelIndex == 0)
      {
         playerX = Screen.width / 2;
         playerY = floorY[5];
         playerState = 0;
         playerFrame = 0;
         princessX = Screen.width - 30;
         princessY = floorY[5];
         princessDirection = 1;
         princessFrame = 0;
         princessCountdown = 4;
         princessTurnX = 10 + Screen.random(Screen.width / 2 - 20);
      }
      for (int j4 = 0; j4 < 15; j4++)
         explosions[j4][0] = -1;
      powerUps[0][0] = -1;
      powerUps[1][0] = -1;
      // A zero delay puts up a power-up pair on the next update that reaches the power-up code.
      powerUpDelay = 0;
      activePowerUp = -1;
      showMessage = true;
      messageType = 1;
      messageTimer = 50;
   }

   /**
    * Stacks ladder images from each ladder's bottom floor line upward until the next piece's
    * bottom would be above the top floor line, so a ladder may reach up to one image past its top.
    * A broken ladder has the broken image as its second piece, which shifts the rest up by its
    * height.
    */
   private static void drawLadders(Graphics g)
   {
      for (int i1 = 0; i1 < ladderCount; i1++)
      {
         boolean done = false;
         int bottom = ladders[i1][2];
         int top = ladders[i1][3];
         int x = ladders[i1][0];
         g.drawImage(GameMenu.images[19], x, bottom, Graphics.LEFT | Graphics.BOTTOM);
         int y = bottom - ladderHeight;
         if (ladders[i1][6] != 0)
         {
            g.drawImage(GameMenu.images[20], x, y, Graphics.LEFT | Graphics.BOTTOM);
            y -= brokenLadderHeight;
         }
         while (!done)
         {
            g.drawImage(GameMenu.images[19], x, y, Graphics.LEFT | Graphics.BOTTOM);
            y -= ladderHeight;
            if (y < top)
               done = true;
         }

      }

   }

   /**
    * Picks each barrel's image from its kind and state: walking or falling right uses 30, 36 or
    * 42, left 28, 34 or 40, climbing 32, 38 or 44, plus the barrel's frame 0 or 1. Barrels are
    * drawn centred on x with their bottom on y.
    */
   private static void drawBarrels(Graphics g)
   {
      int sprite = 30;
      for (int l = 0; l < 75; l++)
         if (barrels[l][0] != -1)
         {
            int x = barrels[l][10];
            int y = barrels[l][11];
            if (barrels[l][1] == 0)
            {
               if ((barrels[l][5] == 0) || (barrels[l][5] == 2))
                  if (barrels[l][4] == 0)
                     sprite = 30;
                  else
                     sprite = 28;
               if (barrels[l][5] == 1)
                  sprite = 32;
            }
            else if (barrels[l][1] == 1)
            {
               if ((barrels[l][5] == 0) || (barrels[l][5] == 2))
                  if (barrels[l][4] == 0)
                     sprite = 36;
                  else
                     sprite = 34;
               if (barrels[l][5] == 1)
                  sprite = 38;
            }
            else if (barrels[l][1] == 2)
            {
               if ((barrels[l][5] == 0) || (barrels[l][5] == 2))
                  if (barrels[l][4] == 0)
                     sprite = 42;
                  else
                     sprite = 40;
               if (barrels[l][5] == 1)
                  sprite = 44;
            }
            sprite += barrels[l][6];
            g.drawImage(GameMenu.images[sprite], x, y, Graphics.HCENTER | Graphics.BOTTOM);
         }

   }

   /**
    * Takes the first free of 15 slots. With all busy nothing is drawn, and a barrel counts as
    * dodged at once, as its explosion's end would count it.
    */
   private static void spawnExplosion(int type, int x, int y)
   {
      int slot = -1;
      for (int l = 0; l < 15; l++)
      {
         if ((explosions[l][0] == -1) && (slot == -1))
            slot = l;
      }
      if (slot == -1)
      {
         if (type == 0)
            barrelsDodged++;
         return;
      }

      explosions[slot][1] = type;
      explosions[slot][0] = 1;
      explosions[slot][2] = x;
      explosions[slot][3] = y;
      explosions[slot][4] = 0;
      explosions[slot][5] = 4;
      // Barrel bursts play sound 1, power-up blasts sound 2.
      if (type == 0)
         GameMenu.playSoundIfOn(1);
      else
         GameMenu.playSoundIfOn(2);
   }

   /**
    * Barrel bursts use images 60 to 62 and power-up blasts 63 to 65, centred on the stored point
    * and stepped by the explosion's frame.
    */
   private static void drawExplosions(Graphics g)
   {
      for (int l = 0; l < 15; l++)
         if (explosions[l][0] != -1)
            if (explosions[l][1] == 0)
               g.drawImage(GameMenu.images[60 + explosions[l][4]], explosions[l][2], explosions[l][3], Graphics.HCENTER | Graphics.VCENTER);
            else
               g.drawImage(GameMenu.images[63 + explosions[l][4]], explosions[l][2], explosions[l][3], Graphics.HCENTER | Graphics.VCENTER);

   }

   /**
    * Destroys the first active barrel, in slot order, whose box meets the given range, adding 100
    * to score and bonusScore and starting a barrel burst at its centre. A box meets the range
    * when, on each axis, its low edge, high edge or centre lies inside it, bounds included. With a
    * hammer box from x 50 to 62 and a barrel from 40 to 56, the right edge 56 is inside, so on x
    * it counts.
    */
   private static void hitBarrel(int minX, int maxX, int minY, int maxY)
   {
      for (int k = 0; k < 75; k++)
         if (barrels[k][0] != -1)
         {
            int width = barrels[k][16];
            int left = barrels[k][10] - width / 2;
            int right = left + width;
            int bottom = barrels[k][11];
            int top = bottom - barrels[k][17];
            int centreX = (left + right) / 2;
            int centreY = (top + bottom) / 2;
            // Either empty branch means no overlap on that axis, so the loop moves on to the next
            // barrel.
            if (((left < minX) || (left > maxX)) && ((right < minX) || (right > maxX)) && ((centreX < minX) || (centreX > maxX)));
            else if (((top < minY) || (top > maxY)) && ((bottom < minY) || (bottom > maxY)) && ((centreY < minY) || (centreY > maxY)));
            else
            {
               barrels[k][0] = -1;
               score += 100;
               bonusScore += 100;
               spawnExplosion(0, centreX, centreY);
               return;
            }
         }

   }

   /**
    * Loads every sprite into its fixed GameMenu.images slot and records sizes used by update and
    * loadLevel: ladder pieces, playerWidth and the power-up size. It must run before reset. Slot
    * numbers are used elsewhere as bases plus frame offsets, such as 21 plus playerFrame or 66
    * plus a power-up type.
    */
   public static void loadImages()
   {
      GameMenu.loadImage(2, "/art/base/menubg.png");
      GameMenu.loadImage(3, "/art/base/pause.png");
      GameMenu.loadImage(4, "/art/base/arcade.png");
      GameMenu.loadImage(5, "/art/base/glad.png");
      GameMenu.loadImage(6, "/art/base/etch.png");
      GameMenu.loadImage(7, "/art/base/menubar.png");
      GameMenu.loadImage(8, "/art/base/menubarh.png");
      GameMenu.loadImage(70, "/art/base/citybg.png");
      GameMenu.images[7].getHeight();
      GameMenu.loadImage(19, "/art/base/ladder.png");
      GameMenu.loadImage(20, "/art/base/brokeladder.png");
      ladderWidth = GameMenu.images[19].getWidth();
      ladderHeight = GameMenu.images[19].getHeight();
      brokenLadderHeight = GameMenu.images[20].getHeight();
      GameMenu.loadImage(21, "/art/base/kongw1.png");
      GameMenu.loadImage(22, "/art/base/kongw2.png");
      GameMenu.loadImage(23, "/art/base/kongw3.png");
      GameMenu.loadImage(24, "/art/base/kongw4.png");
      playerWidth = GameMenu.images[21].getWidth();
      GameMenu.images[21].getHeight();
      GameMenu.loadImage(25, "/art/base/kongthrow1.png");
      GameMenu.loadImage(26, "/art/base/kongthrow2.png");
      GameMenu.loadImage(27, "/art/base/kongthrow3.png");
      GameMenu.loadImage(28, "/art/base/turtlel1.png");
      GameMenu.loadImage(29, "/art/base/turtlel2.png");
      GameMenu.loadImage(30, "/art/base/turtler1.png");
      GameMenu.loadImage(31, "/art/base/turtler2.png");
      GameMenu.loadImage(32, "/art/base/turtleclimb1.png");
      GameMenu.loadImage(33, "/art/base/turtleclimb2.png");
      GameMenu.loadImage(34, "/art/base/toadl1.png");
      GameMenu.loadImage(35, "/art/base/toadl2.png");
      GameMenu.loadImage(36, "/art/base/toadr1.png");
      GameMenu.loadImage(37, "/art/base/toadr2.png");
      GameMenu.loadImage(38, "/art/base/toadc1.png");
      GameMenu.loadImage(39, "/art/base/toadc2.png");
      GameMenu.loadImage(40, "/art/base/plumberl1.png");
      GameMenu.loadImage(41, "/art/base/plumberl2.png");
      GameMenu.loadImage(42, "/art/base/plumberr1.png");
      GameMenu.loadImage(43, "/art/base/plumberr2.png");
      GameMenu.loadImage(44, "/art/base/plumberc1.png");
      GameMenu.loadImage(45, "/art/base/plumberc2.png");
      GameMenu.loadImage(46, "/art/base/princessl1.png");
      GameMenu.loadImage(47, "/art/base/princessl2.png");
      GameMenu.loadImage(48, "/art/base/princessl3.png");
      GameMenu.loadImage(49, "/art/base/princessl4.png");
      GameMenu.loadImage(50, "/art/base/princessr1.png");
      GameMenu.loadImage(51, "/art/base/princessr2.png");
      GameMenu.loadImage(52, "/art/base/princessr3.png");
      GameMenu.loadImage(53, "/art/base/princessr4.png");
      GameMenu.loadImage(54, "/art/base/barrel1.png");
      GameMenu.loadImage(55, "/art/base/barrel2.png");
      GameMenu.loadImage(56, "/art/base/barrel3.png");
      GameMenu.loadImage(57, "/art/base/barrel4.png");
      GameMenu.loadImage(58, "/art/base/vbarrel1.png");
      GameMenu.loadImage(59, "/art/base/vbarrel2.png");
      GameMenu.loadImage(60, "/art/base/expl1.png");
      GameMenu.loadImage(61, "/art/base/expl2.png");
      GameMenu.loadImage(62, "/art/base/expl3.png");
      GameMenu.loadImage(63, "/art/base/bexpld2.png");
      GameMenu.loadImage(64, "/art/base/bexpld3.png");
      GameMenu.loadImage(65, "/art/base/bexpld4.png");
      GameMenu.loadImage(66, "/art/base/pupbanana.png");
      GameMenu.loadImage(67, "/art/base/pupbarrelroll.png");
      GameMenu.loadImage(68, "/art/base/pupexplode.png");
      GameMenu.loadImage(69, "/art/base/pupladder.png");
      powerUpWidth = GameMenu.images[66].getWidth();
      powerUpHeight = GameMenu.images[66].getHeight();
   }

   /**
    * Scales an x from 240-wide layout units to the screen width with integer division. On a
    * 176-wide screen, 120 becomes 120 × 176 × 100 / 240 = 8800, then / 100 = 88.
    */
   private static int scaleToScreen(int i)
   {
      return (i * Screen.width * 100) / 240 / 100;
   }

}
