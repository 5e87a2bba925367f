/*
 * Runs the game's front end on its own thread: run loads fonts, sounds, the saved records and the
 * intro art, shows a progress bar, steps through the language, sound and logo screens, and then
 * alternates runMainMenu and runGame until stopped is set. Each of those loops polls
 * GameCanvas.input once per pass, changes static screen fields such as screenMode, screenState and
 * subState, and paces itself with throttle. paint reads phase and those same fields to pick a
 * drawing routine, so a loop only has to change state and set dirty for the next frame to match.
 * Settings and three records of 2000 ints are packed by writeState and unpacked by readState in
 * one fixed order. shutdown saves slot 0, sets stopped and signals loadLock and soundLock.
 */
package unnamed;

import com.fuel_studios.util.Midlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu extends GameCanvas implements Runnable
{
    /**
     * While this or GameCanvas.pending is true, updateProgress blocks on loadLock before it
     * repaints, so setting it elsewhere holds back progress updates.
     */
    public static boolean busy = false;
    /**
     * Written first in slot 1. When run finds it false after loading, it seeds the three records
     * and saves them, so it stays true from then on unless clearSavedFlag resets it.
     */
    private static boolean hasSavedData = false;
    private static boolean unusedFlag = false; // never modified
    /**
     * When false, the intro starts at stage 2 and skips both the language choice and the sound
     * prompt.
     */
    private static boolean showIntro = true;   // language selection before the logos

    /**
     * Loading progress in thousandths. updateProgress clamps it to 0 to 1000, and the phase 6 bar
     * maps it to 0 to 100 pixels.
     */
    private int progress = 0;
    /**
     * Index of the interface language. Most prompts test 0, 2, 4 and 1 in turn and send any other
     * value, 3 included, to a final else branch.
     */
    public static int language = 0;
    /**
     * Three records of 2000 ints each, read and written as one block in slot 1. run stores -1 as
     * the first element of each record it creates.
     */
    private static int[][] savedData = new int[3][2000];
    /**
     * Progress value at the last repaint. updateProgress compares its hundreds with those of
     * progress to skip repaints inside the same step of 100.
     */
    private int lastProgress;

    /**
     * Action codes returned by pollAction and pollActionHeld, one for each key they check.
     */
    public static int keyFire = 0;
    /**
     * The codes run from 0 to 14 in declaration order. They are plain mutable statics, so
     * pollAction and pollActionHeld return whatever the fields hold when they are called.
     */
    public static int keyRightSoft = 1;
    private static int keyUp = 2;
    public static int keyLeft = 3;
    private static int keyDown = 4;
    public static int keyRight = 5;
    private static int keyOne = 6;
    private static int keyTwo = 7;
    private static int keyThree = 8;
    private static int keyFour = 9;
    private static int keySix = 10;
    private static int keySeven = 11;
    private static int keyEight = 12;
    private static int keyNine = 13;
    private static int keyLeftSoft = 14;
    /**
     * Shared image slots filled by loadImage. This class draws slot 2 as the background and slots
     * 7 and 8 as the plates under normal and selected rows.
     */
    public static Image[] images = new Image[90];
    /**
     * Number of rows drawn and cycled in the main menu. runMainMenu sets it to 4, and
     * drawGameScreen also uses it for the pause list.
     */
    private static int menuItemCount;
    /**
     * Five slots. runMainMenu fills the first four only for languages 0, 2 and 4, so other
     * languages keep whatever strings are already there.
     */
    private static String[] menuLabels = new String[5];
    /**
     * Highlighted main menu row, kept between 0 and menuItemCount - 1 by wrapping in runMainMenu.
     */
    private static int menuSelection;
    /**
     * Row numbers that runMainMenu compares with menuSelection on confirm, and resets on each
     * entry. A value of -1 makes an action unreachable because the selection never goes below 0.
     */
    private int playIndex = 0;
    private int extremeIndex = 1;
    private int soundIndex = 2;
    private int helpIndex = 3;
    private int exitIndex = 4;
    /**
     * 0 is the list, 1 the sound prompt, 2 the help text and 3 the exit confirmation. runMainMenu
     * changes it and drawMainMenu reads it.
     */
    private static int screenMode; // main menu screen
    private static int rowHeight;
    private int resumeIndex = 0;
    /**
     * These three are the subState values of the pause option screens, 1 to 3. A subState of 0
     * means the option list itself.
     */
    private int pauseSoundIndex = 1;
    private int pauseHelpIndex = 2;
    private int pauseExitIndex = 3;
    /**
     * Cursor positions in the pause option list that open each option. hideNotify and runGame set
     * sound to -1, help to 1 and exit to 2, so the three rows are resume, help and exit.
     */
    private int soundOptionIndex = 1;
    private int helpOptionIndex = 2;
    private int exitOptionIndex = 3;
    /**
     * 0 is the pause list, 1 live play, 2 a help dialog and 3 the pause option screens, and
     * drawGameScreen also draws a message for 4. runGame changes it, and hideNotify moves it from
     * 1 to 3.
     */
    private static int screenState; // game / pause screen
    private static int subState; // pause submenu screen
    /**
     * Cursor in the pause list, wrapped within 0 to pauseItemCount - 1.
     */
    private int pauseCursor;
    private static int optionCursor; // pause option cursor
    /**
     * Three pause list rows, matching the three labels runGame fills into pauseLabels.
     */
    private static int pauseItemCount = 3;
    private int optionCount = 4; // pause option count
    /**
     * Four slots. runGame fills the first three for languages 0, 2 and 4 only, and both the pause
     * list and the option list draw their rows from here.
     */
    private static final String[] pauseLabels = new String[4];
    /**
     * True while the pause options are open. hideNotify only pauses when it is false, so a second
     * hide does not reset the cursor or the option list.
     */
    public static boolean inGame = false;
    /**
     * Gate for the sound calls in this class. It is stored as the first boolean of slot 0.
     */
    private static boolean soundOn;
    /**
     * Second boolean of slot 0 as last read. readState passes it on to SettingsStore.storeSetting,
     * while writeState writes SettingsStore.loadSetting rather than this field.
     */
    private static boolean settingOn;
    /**
     * Intro screen during phase 2: 0 is the language choice, 1 the sound prompt, 2 the logo and 3
     * the title. Reaching 4 ends the intro loop in run.
     */
    private int introStage;
    private Image gcImage; // GC logo
    private Image titleImage; // game title image
    /**
     * One picture for each language index from 0 to 4. They are drawn only at intro stage 0 and
     * set to null once the language is confirmed.
     */
    private Image languageImage1;
    private Image languageImage2;
    private Image languageImage3;
    private Image languageImage4;
    private Image languageImage5;
    private Image arrowUpImage;
    private Image arrowDownImage;
    /**
     * Font names assigned by loadFonts. They stay null until run has called it, so menus must not
     * be drawn before then.
     */
    public static String defaultFont;
    private static String highlightFont;
    public static String smallFont;
    private static String smallHighlightFont;
    /**
     * construtor
     * 
     * @param midlet referencia to midlet
     * @see Midlet 
     */
    public GameMenu(Midlet midlet)
    {
        // The midlet goes into the shared static, so the GameMenu built last decides which display
        // run takes.
        GameCanvas.midlet = midlet;
    }

    /**
     * metodo que atualiza o progresso
     * 
     * @param value novo valor 
     */
    private void updateProgress(int value)
    {
        // For example, a progress of 300 with a value of -50 becomes 350.
        if (value < 0) // valor é menor q 0:
        {
            progress -= value; // progresso aumenta pelo modulo do valor
        } 
        else if (value == 0 || value > progress) // se for q valor seja 0 ou valor é maior q o progresso:
        {
            // Zero always resets. A positive value only moves progress forward, so 400 after 600
            // is ignored.
            progress = value; // progresso = valor
        }

        if (progress > 1000) // progresso é maior q 1000:
        {
            progress = 1000; // progresso = 1000
        }

        // Repaints only when the hundreds digit changes or progress is 0. From a last value of
        // 210, a progress of 250 returns here, while 300 goes on.
        if (progress != 0 && progress / 100 == lastProgress / 100) // se progresso é diferente de 0 e progresso/100 seja = lastprogress/100
        {
            return;									  // retorne
        }

        // The flags are checked again after each wait, so progress only moves on once both are
        // clear.
        while (busy || GameCanvas.pending)
        {
            GameCanvas.waitFor(GameCanvas.loadLock, GameCanvas.loadFlag, Integer.MAX_VALUE);
        }

        // throttle gets the current time only for the final 1000, and 0 for every other step.
        // lastProgress is updated only after it returns.
        throttle(progress == 1000 ? System.currentTimeMillis() : 0L);
        lastProgress = progress; // lastprogresso = progresso
    }

    /**
     * Saves slot 0 and sets stopped, so the loops in run, runMainMenu and runGame end at their
     * next check. It then signals both locks to wake any thread waiting on them.
     */
    public final void shutdown()
    {
	    saveSlot(0);
	    stopped = true;
	    GameCanvas.signal(GameCanvas.loadLock, GameCanvas.loadFlag);
	    GameCanvas.signal(GameCanvas.soundLock, GameCanvas.soundFlag);
    }
   
    /**
     * Unpacks in the order writeState packs. Slot 0 is sound and then the stored setting. Slot 1
     * is hasSavedData and then 6000 ints, row by row, read only when flag is true. Other slot
     * numbers read nothing. Any failure, a short stream included, is rethrown unchanged through
     * rethrow.
     */
    public final void readState(int slot, boolean flag, DataInputStream in)
    {
        try
        {
            switch (slot)
            {
            case 0:
                soundOn = in.readBoolean();
                // The sound player is switched as soon as the stored value is read.
                GameCanvas.sound.setEnabled(soundOn);
                // The setting is handed to SettingsStore and kept in settingOn in one step.
                SettingsStore.storeSetting(settingOn = in.readBoolean());
                break;

            case 1:
                hasSavedData = in.readBoolean();
                if (flag)
                {
                    for (int j = 0; j < 3; j++)
                    {
                        for (int k = 0; k < 2000; k++)
                        {
                            savedData[j][k] = in.readInt();
                        }

                    }

                }
                break;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Packs slot 0 as two booleans, 2 bytes, and slot 1 as one boolean plus 3 × 2000 ints of 4
     * bytes each, 24001 bytes. Any other slot gives an empty array. The order must stay the same
     * as in readState.
     */
    public final byte[] writeState(int slot)
    {
        try
        {
            // The capacity is only a starting size. The stream grows past 6000 to hold the 24001
            // bytes of slot 1.
            int capacity = 6000;
            if (slot == 0)
            {
                capacity = 192;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(capacity);
            DataOutputStream out = new DataOutputStream(bytes);
            switch (slot)
            {
            case 0:
                out.writeBoolean(soundOn);
                // The second boolean comes from SettingsStore rather than settingOn, so it carries
                // any change made there since the last read.
                out.writeBoolean(SettingsStore.loadSetting());
                break;

            case 1:
                out.writeBoolean(hasSavedData);
                for (int k = 0; k < 3; k++)
                {
                    for (int l = 0; l < 2000; l++)
                    {
                        out.writeInt(savedData[k][l]);
                    }

                }
                break;
            }
            // DataOutputStream keeps no buffer of its own, so every byte is already in bytes when
            // the array is taken before closing.
            byte[] data = bytes.toByteArray();
            out.close();
            bytes.close();
            return data;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Only clears the flag in memory. If slot 1 is then written with the flag false, run seeds
     * fresh records on the next start.
     */
    public final void clearSavedFlag()
    {
        hasSavedData = false;
    }

    /**
     * Pauses only when the canvas is hidden during live play, that is phase 4, screenState 1 and
     * inGame false. It then opens the pause option list with both cursors at 0 and stops all
     * sound. In every other state the hide only reaches the superclass.
     */
    public final void hideNotify()
    {
        super.hideNotify();
        if (super.phase != 4 || screenState != 1 || inGame)
        {
            return;
        } else
        {
            fonts.selectFont(defaultFont);
            inGame = true;
            screenState = 3;
            // The second group of assignments is the one that takes effect, the same as in the -2
            // branch of runGame.
            soundOptionIndex = 1;
            helpOptionIndex = 2;
            exitOptionIndex = 3;
            optionCount = 4;
            soundOptionIndex = -1;
            helpOptionIndex = 1;
            exitOptionIndex = 2;
            optionCount = 3;
            subState = 0;
            softKeys.clear();
            softKeys.setLabels("OK", null);
            optionCursor = 0;
            pauseCursor = 0;
            // Sound is stopped here, and resuming play does not restart it.
            sound.stopAll();
            return;
        }
    }

    /**
     * Returns the constant for the first pressed key in this order, or -1 when none is pressed. If
     * two keys are pressed together, only the earlier one is reported. Number keys 0 and 5 are
     * not checked.
     */
    public static int pollAction()
    {
    	if (GameCanvas.input.fire.pressed() != 0)
    	{
           return keyFire;
    	} 
    	if (GameCanvas.input.leftSoftKey.pressed() != 0)
        {
        	return keyLeftSoft;
        }
        if (GameCanvas.input.rightSoftKey.pressed() != 0)
        {
        	return keyRightSoft;
        }
        if (GameCanvas.input.up.pressed() != 0)
        {
        	return keyUp;
        }
        if (GameCanvas.input.left.pressed() != 0)
        {
        	return keyLeft;
        }
        if (GameCanvas.input.down.pressed() != 0)
        {
        	return keyDown;
        }
    	if (GameCanvas.input.right.pressed() != 0)
        {
        	return keyRight;
        }
    	if (GameCanvas.input.numberKeys[1].pressed() != 0)
        {
        	return keyOne;
        }
    	if (GameCanvas.input.numberKeys[2].pressed() != 0)
        {
        	return keyTwo;
        }
    	if (GameCanvas.input.numberKeys[3].pressed() != 0)
        {
        	return keyThree;
        }
    	if (GameCanvas.input.numberKeys[4].pressed() != 0)
        {
        	return keyFour;
        }
    	if (GameCanvas.input.numberKeys[6].pressed() != 0)
        {
        	return keySix;
        }
    	if (GameCanvas.input.numberKeys[7].pressed() != 0)
        {
        	return keySeven;
        }
    	if (GameCanvas.input.numberKeys[8].pressed() != 0)
        {
        	return keyEight;
        }
    	if (GameCanvas.input.numberKeys[9].pressed() != 0)
        {
        	return keyNine;
        }
    	
        return -1;
    }
    /**
     * Uses the same priority scheme as pollAction, but for keys held down, and only for the four
     * directions and number keys 1 to 4 and 6 to 9. Fire and the soft keys are never reported
     * here, and -1 means none of the checked keys is held.
     */
    public static int pollActionHeld()
    {
        if (GameCanvas.input.up.isHeld())
        {
           return keyUp;
        }
        if (GameCanvas.input.left.isHeld())
        {
           return keyLeft;
        }
        if (GameCanvas.input.down.isHeld())
        {
           return keyDown;
        }
        if (GameCanvas.input.right.isHeld())
        {
           return keyRight;
        }
        if (GameCanvas.input.numberKeys[1].isHeld())
        {
            return keyOne;
        }
        if (GameCanvas.input.numberKeys[2].isHeld())
        {
            return keyTwo;
        }
        if (GameCanvas.input.numberKeys[3].isHeld())
        {
            return keyThree;
        }
        if (GameCanvas.input.numberKeys[4].isHeld())
        {
            return keyFour;
        }
        if (GameCanvas.input.numberKeys[6].isHeld())
        {
            return keySix;
        }
        if (GameCanvas.input.numberKeys[7].isHeld())
        {
            return keySeven;
        }
        if (GameCanvas.input.numberKeys[8].isHeld())
        {
            return keyEight;
        }
        if (GameCanvas.input.numberKeys[9].isHeld())
        {
            return keyNine;
        }
        return -1;
    }

    /**
     * metodo que toca sons
     * 
     * @param index indice
     */
    public static void playSoundIfOn(int index)
    {
    	// The index goes straight to the sound player. With sound off, nothing is called.
    	if (soundOn)
        {
            GameCanvas.sound.play(index);
        }
    	return;
    }
    /**
     * metodo que lida com imagens
     * 
     * @param index indice
     * @param path caminho da imagem
     */
    public static void loadImage(int index, String path)
    {
        // A failed load prints the path and leaves the slot holding its previous image, or null if
        // it never had one.
        try
        {
            images[index] = GameCanvas.loadImage(path);
            return;
        } catch (IOException e)
        {
        	System.out.println("image load err  " + path);
        }
        return;
    }
    /**
     * Thin static wrappers, so that static code can reach the shared font set.
     */
    public static void setFont(String s)
    {
    	GameCanvas.fonts.selectFont(s);
    	return;
    }
    public static void drawText(Graphics g, String s, int x, int y, int alignment)
    {
    	GameCanvas.fonts.drawString(g, s, x, y, alignment);
    	return;
    }
    /**
     * Draws one frame of the main menu for the current screenMode. Mode 2 draws only the title
     * layer behind the help dialog, and values above 3 draw nothing.
     */
    private void drawMainMenu(Graphics g)
    {
        int y;
        
    	if (screenMode == 0)
        {
            drawBackground(g);
            // Rows start at y 132 and step down 27 px, each centred on its y.
            // Four items land at 132, 159, 186 and 213.
            y = 132;
            fonts.selectFont(GameMenu.defaultFont);

            for (int j = 0; j < GameMenu.menuItemCount;)
            {
                if (GameMenu.menuSelection == j)
                {
                    // Slot 8 is the plate under the selected row and slot 7 the plate under the
                    // others. The label is drawn on top at the same centre.
                    g.drawImage(images[8], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                } else
                {
                    g.drawImage(images[7], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                }
                GameCanvas.fonts.drawString(g, GameMenu.menuLabels[j], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                y += 27;
                j++;
            }
            return;
        }
        if (screenMode == 1)
        {
            drawBackground(g);
            fonts.selectFont(smallHighlightFont);
            if (language == 0)
            {
                // The text hangs from the vertical middle of the screen.
                GameCanvas.fonts.drawString(g, "SOUNDS ON?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 2)
            {
                GameCanvas.fonts.drawString(g, "ENCENDER SONIDOS?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 4)
            {
                GameCanvas.fonts.drawString(g, "LIGAR SOM?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 1)
            {
                GameCanvas.fonts.drawString(g, "SON OUI?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            {
                // Language 3 and any unlisted value fall through to this last text.
                GameCanvas.fonts.drawString(g, "TON EIN?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }	 else
        if (screenMode == 2)
        {
            drawTitle(g, "fntext");
        } else
        if (screenMode == 3)
        {
            drawBackground(g);
            fonts.selectFont(smallHighlightFont);
            if (language == 0)
            {
                GameCanvas.fonts.drawString(g, "ARE YOU SURE?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 2)
            {
                GameCanvas.fonts.drawString(g, "EST\u00C1 SEGURO?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 4)
            {
                GameCanvas.fonts.drawString(g, "VOC\u00CA TEM CERTEZA?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 1)
            {
                // For language 1, and for the else branch, the highlight font is replaced by white
                // before drawing.
                fonts.selectFont("white");
                GameCanvas.fonts.drawString(g, "ETES-VOUS S\u00DBR?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            {
                fonts.selectFont("white");
                GameCanvas.fonts.drawString(g, "BIST DU SICHER?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Runs the main menu loop, with one input poll and one throttle per pass, until a game is
     * started, exit is confirmed or stopped is set. The first row starts a game with
     * GameScene.hardMode false and the second with it true, each before GameScene.reset. It always
     * returns null.
     */
    private String runMainMenu()
    {
        String aboutText = "";
        GameCanvas.input.clearKeys(3);
        menuSelection = 0;
        screenMode = 0;
        // menuItemCount is set to 5 here and to 4 a few lines later, so four rows are shown.
        GameMenu.menuItemCount = 5;
        rowHeight = 27;
        fonts.selectFont(defaultFont);
        super.phase = 3;
        super.dirty = true;
        softKeys.clear();
        softKeys.setLabels("OK", null);
        long frameStart;
        menuItemCount = 4;
        playIndex = 0;
        extremeIndex = 1;
        // With soundIndex at -1, no row opens the sound prompt. The four rows are play, extreme,
        // help and exit.
        soundIndex = -1;
        helpIndex = 2;
        exitIndex = 3;
        if (language == 0)
        {
            menuLabels[0] = "PLAY";
            menuLabels[1] = "EXTREME";
            menuLabels[2] = "HELP";
            menuLabels[3] = "EXIT";
        } else
        if (language == 2)
        {
            menuLabels[0] = "JUEGO";
            menuLabels[1] = "EXTREMO";
            menuLabels[2] = "ACERCA DE";
            menuLabels[3] = "SALIR";
        } else
        if (language == 4)
        {
            menuLabels[0] = "JOGO";
            menuLabels[1] = "EXTREMO";
            menuLabels[2] = "SOBRE";
            menuLabels[3] = "SAIR";
        }
        while (!super.stopped)
        {
            frameStart = System.currentTimeMillis();
            GameCanvas.input.poll();
            if (screenMode == 0)
            {
                // Both directions wrap. With four rows, up from 0 goes to 3 and down from 3 goes
                // to 0.
                if (GameCanvas.input.up.pressed() > 0)
                {
                    menuSelection--;
                    if (menuSelection < 0)
                    {
                        menuSelection = GameMenu.menuItemCount - 1;
                    }
                }
                if (GameCanvas.input.down.pressed() > 0)
                {
                    menuSelection++;
                    if (menuSelection >= GameMenu.menuItemCount)
                    {
                        menuSelection = 0;
                    }
                }
                // Fire and the left soft key both confirm.
                if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                {
                    if (menuSelection == playIndex)
                    {
                        softKeys.clear();
                        GameScene.hardMode = false;
                        GameScene.reset();
                        // The break leaves the loop through the phase reset below, and run then
                        // moves on to the game.
                        break;
                    }
                    if (menuSelection == extremeIndex)
                    {
                        softKeys.clear();
                        GameScene.hardMode = true;
                        GameScene.reset();
                        break;
                    }
                    if (menuSelection == helpIndex)
                    {
                        screenMode = 2;
                        softKeys.clear();
                        softKeys.setLabels("OK", null);
                        // Help text is read now and shown by screenMode 2 on the next pass. For
                        // languages without a file here, aboutText stays empty.
                        try
                        {
                            if (language == 0)
                            {
                                aboutText = new String(GameCanvas.readResource("/txt/game1.txt", 1600));
                            } else
                            if (language == 2)
                            {
                                aboutText = new String(GameCanvas.readResource("/txt/game1s.txt", 1600));
                            } else
                            if (language == 4)
                            {
                                aboutText = new String(GameCanvas.readResource("/txt/game1p.txt", 1600));
                            }
                        }
                        catch (IOException e)
                        {
                            aboutText = "Can't read text file";
                        }
                    }
                    if (menuSelection == soundIndex)
                    {
                        screenMode = 1;
                        softKeys.clear();
                        softKeys.setLabels("OK", "NO");
                        GameCanvas.input.clearKeys(3);
                    }
                    if (menuSelection == exitIndex)
                    {
                        screenMode = 3;
                        softKeys.clear();
                        softKeys.setLabels("OK", "NO");
                    }
                }
            } else
            if (screenMode == 1)
            {
                if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                {
                    sound.isAvailable();
                    GameCanvas.sound.setEnabled(soundOn = true);
                    if (soundOn)
                    {
                        GameCanvas.sound.play(0);
                    }
                    softKeys.clear();
                    softKeys.setLabels("OK", null);
                    screenMode = 0;
                } else
                if (GameCanvas.input.rightSoftKey.pressed() != 0)
                {
                    soundOn = false;
                    GameCanvas.sound.stopAll();
                    softKeys.clear();
                    softKeys.setLabels("OK", null);
                    screenMode = 0;
                }
            } else
            if (screenMode == 2)
            {
                // showDialog displays aboutText; once it returns, the list is back in front.
                showDialog(" ", aboutText, false, "OK", null, 0, "fntext");
                screenMode = 0;
                softKeys.clear();
                softKeys.setLabels("OK", null);
            } else
            if (screenMode == 3)
            {
                if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                {
                    // The records are saved before the exit dialog is shown and before the midlet
                    // is destroyed.
                    saveSlot(1);
                    if (language == 0)
                    {
                        showDialog("Exiting", "\n\n\nExiting...", true, null, null, 10, "fntext");
                    } else
                    if (language == 2)
                    {
                        showDialog("Salir", "\n\n\nSalir...", true, null, null, 10, "fntext");
                    } else
                    if (language == 4)
                    {
                        showDialog("Saindo", "\n\n\nSaindo...", true, null, null, 10, "fntext");
                    } else
                    if (language == 1)
                    {
                        showDialog("Quitter", "\n\n\nQuitter...", true, null, null, 10, "fntext");
                    } else
                    {
                        showDialog("Beendet", "\n\n\nBeendet...", true, null, null, 10, "fntext");
                    }
                    // destroyApp then notifyDestroyed is the usual MIDlet exit order. The break
                    // then ends this loop.
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                    break;
                }
                if (GameCanvas.input.rightSoftKey.pressed() != 0)
                {
                    softKeys.clear();
                    softKeys.setLabels("OK", null);
                    screenMode = 0;
                }
            }
            // Each pass ends with throttle given that pass's start time, the same pacing as
            // runGame and the intro loop.
            throttle(frameStart);
        }
        // Leaving sets phase 0, for which paint draws nothing, and stops sounds before run moves
        // on.
        super.phase = 0;
        softKeys.clear();
        sound.stopAll();
        System.gc();

        return null;
    }

    /**
     * Draws one frame for screenState, and in state 3 also for subState. State 1 hands the whole
     * frame to GameScene.render. State 2 has no branch, so nothing of this method shows while the
     * help dialog is up.
     */
    private void drawGameScreen(Graphics g)
    {
        int y;
        int k;
        if (screenState == 0)
        {
            drawBackground(g);
            // Same row layout as the main menu: y starts at 132 and steps by 27.
            y = 132;
            fonts.selectFont(defaultFont);
            k = 0;
            while (k < menuItemCount) 
            {
                if (menuSelection == k)
                {
                    g.drawImage(images[8], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                } else
                {
                    g.drawImage(images[7], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                }
                // Rows come from pauseLabels, while the count and the highlight are taken from
                // menuItemCount and menuSelection.
                GameCanvas.fonts.drawString(g, pauseLabels[k], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                y += 27;
                k++;
            }
            return;
        }
        if (screenState == 1)
        {
            GameScene.render(g);
            return;
        }
        if (screenState == 4)
        {
            drawBackground(g);
            setFont(smallFont);
            // This message has no branch for language 0, which falls to the last text.
            if (language == 2)
            {
            	drawText(g, "DIBUJOS SIN GUARDAR O SALVAR", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 4)
            {
            	drawText(g, "SEM DESENHOS GRAVADOS.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            } else
            if (language == 1)
            {
            	// These two branches split the message into two lines, 12 px above and 12 px below
            	// the centre.
            	drawText(g, "NE PAS", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 12, Graphics.HCENTER | Graphics.TOP);
            	drawText(g, "ENREGISTRER CROQUIS.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 12, Graphics.HCENTER | Graphics.TOP);
            } else
            {
            	drawText(g, "KEINE GESPEICHERTEN", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 12, Graphics.HCENTER | Graphics.TOP);
            	drawText(g, "SKIZZEN.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 12, Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        if (screenState == 3)
        {
            // subState 0 is the option list. It draws optionCount rows of pauseLabels with the
            // optionCursor row highlighted.
            if (subState == 0)
            {
                drawBackground(g);
                y = 132;
                fonts.selectFont(defaultFont);
                k = 0;
                while (k < optionCount) 
                {
                    if (optionCursor == k)
                    {
                        g.drawImage(images[8], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    {
                        g.drawImage(images[7], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    GameCanvas.fonts.drawString(g, pauseLabels[k], GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                    y += 27;
                    k++;
                }
                return;
            }
            if (subState == pauseSoundIndex)
            {
                drawBackground(g);
                fonts.selectFont(smallHighlightFont);
                if (language == 0)
                {
                    GameCanvas.fonts.drawString(g, "SOUNDS ON?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                if (language == 2)
                {
                    GameCanvas.fonts.drawString(g, "ENCENDER SONIDOS?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                if (language == 4)
                {
                    GameCanvas.fonts.drawString(g, "LIGAR SOM?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                if (language == 1)
                {
                    GameCanvas.fonts.drawString(g, "SON OUI?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                {
                    GameCanvas.fonts.drawString(g, "TON EIN?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                }
                return;
            }
            if (subState == pauseHelpIndex)
            {
                drawTitle(g, "fntext");
                return;
            }
            if (subState == pauseExitIndex)
            {
                drawBackground(g);
                // The exit confirmation here uses highlightFont, while the main menu version uses
                // smallHighlightFont.
                fonts.selectFont(highlightFont);
                if (language == 0)
                {
                    GameCanvas.fonts.drawString(g, "ARE YOU SURE?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                if (language == 2)
                {
                    GameCanvas.fonts.drawString(g, "EST\u00C1 SEGURO?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                if (language == 4)
                {
                    GameCanvas.fonts.drawString(g, "VOC\u00CA TEM CERTEZA?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                if (language == 1)
                {
                    fonts.selectFont("white");
                    GameCanvas.fonts.drawString(g, "ETES-VOUS S\u00DBR?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else
                {
                    fonts.selectFont("white");
                    GameCanvas.fonts.drawString(g, "BIST DU SICHER?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                }
                return;
            }
        }
        return;
    }

    /**
     * Runs live play and the pause screens until the player quits or stopped is set, and returns 0
     * in every case. GameScene.update drives play: -1 ends the session with a save and goes back
     * to the menu, and -2 opens the pause options. Confirming exit in the options returns at once
     * and skips the phase reset at the end of the loop.
     */
    private int runGame()
    {
        String aboutText;
        long lastProcessTime;

        aboutText = "";
        screenState = 1;
        pauseCursor = 0;
        super.phase = 4;
        super.dirty = true;
        softKeys.clear();
        softKeys.setLabels("OK", null);
        // Labels are filled only for languages 0, 2 and 4. The other languages keep the previous
        // strings.
        if (language == 0)
        {
            pauseLabels[0] = "RESUME";
            pauseLabels[1] = "HELP";
            pauseLabels[2] = "EXIT";
        } else
        if (language == 2)
        {
            pauseLabels[0] = "RESUME";
            pauseLabels[1] = "ACERCA DE";
            pauseLabels[2] = "SALIR";
        } else
        if (language == 4)
        {
            pauseLabels[0] = "CONTINUAR";
            pauseLabels[1] = "SOBRE";
            pauseLabels[2] = "SAIR";
        }
        while (!super.stopped)
        {
            lastProcessTime = System.currentTimeMillis();
            GameCanvas.input.poll();
            // screenState 0 is the pause list, and only rows 0 and 2 act. Row 2 leaves the loop,
            // and row 0 resets the scene and resumes play.
            if (screenState == 0)
            {
                if (GameCanvas.input.down.pressed() > 0)
                {
                    pauseCursor++;
                    if (pauseCursor >= pauseItemCount)
                    {
                        pauseCursor = 0;
                    }
                }
                if (GameCanvas.input.up.pressed() > 0)
                {
                    pauseCursor--;
                    if (pauseCursor < 0)
                    {
                        pauseCursor = pauseItemCount - 1;
                    }
                }
                if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                {
                    if (pauseCursor == 2)
                    {
                        softKeys.clear();
                        break;
                    }
                    if (pauseCursor == 0)
                    {
                        screenState = 1;
                        softKeys.clear();
                        GameScene.reset();
                    }
                }
            } else
            if (screenState == 2)
            {
                showDialog("  ", aboutText, false, "OK", null, 0, "fntext");
                screenState = 0;
                softKeys.clear();
                softKeys.setLabels("OK", null);
            } else
            if (screenState == 1)
            {
                // The soft key labels are cleared on each frame of play, before the scene updates.
                softKeys.clear();
                // The value returned by update picks what happens next. Any value other than -1
                // and -2 keeps play going.
                int action = GameScene.update();
                if (action == -1)
                {
                    GameScene.onHide();
                    screenState = 0;
                    softKeys.clear();
                    softKeys.setLabels("OK", null);
                    // The records are saved before breaking back to the main menu.
                    saveSlot(1);
                    softKeys.clear();
                    break;
                }
                if (action == -2)
                {
                    // Same pause setup as hideNotify, so both routes leave the same three-row
                    // option list with the cursor on row 0.
                    screenState = 3;
                    soundOptionIndex = 1;
                    helpOptionIndex = 2;
                    exitOptionIndex = 3;
                    optionCount = 4;
                    soundOptionIndex = -1;
                    helpOptionIndex = 1;
                    exitOptionIndex = 2;
                    optionCount = 3;
                    subState = 0;
                    softKeys.clear();
                    softKeys.setLabels("OK", null);
                    optionCursor = 0;
                    pauseCursor = 0;
                    inGame = true;
                }
            } else
            if (screenState == 3)
            {
                if (subState == 0)
                {
                    if (GameCanvas.input.down.pressed() > 0)
                    {
                        optionCursor++;
                        if (optionCursor >= optionCount)
                        {
                            optionCursor = 0;
                        }
                    }
                    if (GameCanvas.input.up.pressed() > 0)
                    {
                        optionCursor--;
                        if (optionCursor < 0)
                        {
                            optionCursor = optionCount - 1;
                        }
                    }
                    if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                    {
                        // Row 0 resumes play. inGame is cleared so that a later hide can pause
                        // again.
                        if (optionCursor == 0)
                        {
                            softKeys.clear();
                            screenState = 1;
                            inGame = false;
                            setFont(smallFont);
                        }
                        if (optionCursor == soundOptionIndex)
                        {
                            subState = pauseSoundIndex;
                            softKeys.clear();
                            softKeys.setLabels("OK", "NO");
                        } else
                        if (optionCursor == helpOptionIndex)
                        {
                            subState = pauseHelpIndex;
                            softKeys.clear();
                            softKeys.setLabels("OK", null);
                            try
                            {
                                // Unlike the main menu, this list has a file for each language
                                // index from 0 to 4. Any other value leaves aboutText empty.
                                if (language == 0)
                                {
                                    aboutText = new String(GameCanvas.readResource("/txt/game1.txt", 1600));
                                } else
                                if (language == 1)
                                {
                                    aboutText = new String(GameCanvas.readResource("/txt/game1f.txt", 1600));
                                } else
                                if (language == 2)
                                {
                                    aboutText = new String(GameCanvas.readResource("/txt/game1s.txt", 1600));
                                } else
                                if (language == 3)
                                {
                                    aboutText = new String(GameCanvas.readResource("/txt/game1g.txt", 1600));
                                } else
                                if (language == 4)
                                {
                                    aboutText = new String(GameCanvas.readResource("/txt/game1p.txt", 1600));
                                }
                            }
                            catch (IOException e)
                            {
                                aboutText = "Can't read text file";
                            }
                            System.out.println("end of help setup " + aboutText);
                        } else
                        if (optionCursor == exitOptionIndex)
                        {
                            subState = pauseExitIndex;
                            softKeys.clear();
                            softKeys.setLabels("OK", "NO");
                        }
                    }
                } else
                if (subState == pauseSoundIndex)
                {
                    if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                    {
                        sound.isAvailable();
                        // Confirming turns sound on, but it does not play the test sound that the
                        // main menu prompt plays.
                        GameCanvas.sound.setEnabled(soundOn = true);
                        softKeys.clear();
                        subState = 0;
                        softKeys.setLabels("OK", null);
                    } else
                    if (GameCanvas.input.rightSoftKey.pressed() != 0)
                    {
                        soundOn = false;
                        GameCanvas.sound.stopAll();
                        subState = 0;
                        softKeys.clear();
                        softKeys.setLabels("OK", null);
                    }
                } else
                if (subState == pauseHelpIndex)
                {
                    showDialog("  ", aboutText, false, "OK", null, 0, "fntext");
                    subState = 0;
                    softKeys.clear();
                    softKeys.setLabels("OK", null);
                } else
                if (subState == pauseExitIndex)
                {
                    if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                    {
                        softKeys.clear();
                        softKeys.setLabels("OK", null);
                        subState = 0;
                        // GameScene.onHide is called before returning, the same call the -1 path
                        // makes.
                        GameScene.onHide();
                        inGame = false;
                        return 0;
                    }
                    if (GameCanvas.input.rightSoftKey.pressed() != 0)
                    {
                        softKeys.clear();
                        softKeys.setLabels("OK", null);
                        subState = 0;
                    }
                }
            }
            throttle(lastProcessTime);
        }
        // Reached when stopped is set, when the exit row of the pause list is chosen or when play
        // ends with -1.
        super.phase = 0;
        softKeys.clear();

        System.gc();
        return 0;
    }

    /**
     * Picks a drawing routine by phase: 1 is the title, 2 the intro stages, 3 the main menu, 4
     * play and pause, 6 the loading bar, and 9 and 10 a blank black screen. Other phases, 0
     * included, draw nothing. An exception while drawing is printed rather than passed on.
     */
    public final void paint(Graphics g)
    {
        try
        {
            switch (super.phase)
            {
            case 1:
                drawTitle(g, "fntext");
				break;
				
            case 2:
                // Stages 0 to 3 get a black clear first, and stage 4 clears the screen on its own.
                if (introStage < 4)
                {
                    g.setColor(0);
                    g.fillRect(0, 0, viewWidth, viewHeight);
                }
                switch (introStage)
                {
                case 0:              // language choice with arrows
                    if (language == 0)
                    {
                        g.drawImage(languageImage1, originX, originY, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    if (language == 1)
                    {
                        g.drawImage(languageImage2, originX, originY, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    if (language == 2)
                    {
                        g.drawImage(languageImage3, originX, originY, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    if (language == 3)
                    {
                        g.drawImage(languageImage4, originX, originY, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    if (language == 4)
                    {
                        g.drawImage(languageImage5, originX, originY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // The arrows sit at half and at one and a half times originY. With an originY
                    // of 160 they are at 80 and 240.
                    g.drawImage(arrowUpImage, originX, originY / 2, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(arrowDownImage, originX, originY + originY / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 1:              // select font "white", draw text
                    fonts.selectFont("white");
                    if (language == 0)
                    {
                        GameCanvas.fonts.drawString(g, "SOUNDS ON?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    } else
                    if (language == 2)
                    {
                        GameCanvas.fonts.drawString(g, "SONIDOS ON?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    } else
                    if (language == 4)
                    {
                        GameCanvas.fonts.drawString(g, "LIGAR SOM?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    } else
                    if (language == 1)
                    {
                        GameCanvas.fonts.drawString(g, "SON OUI?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    } else
                    {
                        GameCanvas.fonts.drawString(g, "TON EIN?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;


                case 2:              // draw GC logo
                    g.drawImage(gcImage, originX, originY, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 3:              // draw title
                    // The title covers the screen from its top-left corner.
                    g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    break;

                case 4:              // clear, select font "white", draw text
                    g.setColor(0);
                    fonts.selectFont("white");

                    // For example, a viewHeight of 320 gives 640 / 3 = 213, where the
                    // text's bottom edge sits.
                    int textY = 0 + (viewHeight << 1) / 3; // two thirds of the height

                    g.fillRect(0, 0, viewWidth, viewHeight);

                    drawText(g, "Loading...", viewWidth / 2, textY, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                break;

            case 3:      // main menu
                drawMainMenu(g);
                break;

            case 4:     // game / pause screen
                drawGameScreen(g);
                break;

            case 6:      // load mode - progress bar
                g.setColor(0);
                g.fillRect(0, 0, viewWidth, viewHeight);

                // Same two-thirds line as intro stage 4. With a viewHeight of 320, the text's
                // bottom is at 213 and the bar's top at 216.
                int barY = 0 + (viewHeight << 1) / 3; // two thirds of the height

                fonts.selectFont("white");
                drawText(g, "Loading...", viewWidth / 2, barY, Graphics.HCENTER | Graphics.BOTTOM);

                // The text's bottom edge is at barY, so the bar starts 3 px below it.
                barY += 3;

            // red progress bar
                g.setColor(0xff0000);
                // The bar is progress / 10 px wide: 500 gives 50 px, and 1000 fills the 100 px
                // frame.
                g.fillRect(viewWidth / 2 - 50, barY, progress * 100 / 1000, 5);

            // white frame
                g.setColor(-1);
                // The frame is drawn after the bar, so its outline stays visible over the red
                // fill.
                g.drawRect(viewWidth / 2 - 50, barY, 100, 5);
                break;

            // Phases 9 and 10 share one black fill with no text. Selecting white only affects text
            // drawn later.
            case 9:     // blank black screen
            case 10:
                g.setColor(0);
                fonts.selectFont("white");
                g.fillRect(0, 0, viewWidth, viewHeight);
                break;
            }                         // switch (phase) - end
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The clip is reset after every branch, and also after a caught exception, so the next
        // frame starts unclipped.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    /**
     * Thread body for the whole front end. It shows this canvas, sets up fonts, soft keys and
     * sounds, and loads slots 0 and 1. It then loops over three states: 0 for loading and the
     * intro, 1 for the main menu and 2 for the game. State 0 runs once, after which the loop
     * alternates 1 and 2 until stopped. An exception ends the loop and is printed.
     */
    public final void run()
    {
        Thread.yield();
        Display.getDisplay(midlet).setCurrent(this);
        super.setName("kong");

        // The font definitions are set before the first loadFont. The white font loaded here
        // serves the intro and loading screens before loadFonts runs.
        fonts.setFontDefinitions(SettingsStore.fontDefinitions, 16);
        fonts.loadFont("white", 0, -1, 0);
        softKeys.attach(this);
        sound.loadSounds(SettingsStore.soundFiles, SettingsStore.soundParams);
        // soundOn starts false. readState or the sound prompt can turn it on later.
        soundOn = false;

        display = Display.getDisplay(midlet);
        // Loads the settings (slot 0) and all saved data. On first start the first int of each of
        // the three records is set to -1 and written back, so later starts find hasSavedData true.
        loadSlot(0, true);
        loadSlot(1, true);
        if (!hasSavedData)
        {
            savedData[0][0] = -1;
            savedData[1][0] = -1;
            savedData[2][0] = -1;
            hasSavedData = true;
            saveSlot(1);
        }
        // Fonts are loaded after the saved data and before GameScene.loadImages. The menu font
        // names stay null until this returns.
        loadFonts();
        GameScene.loadImages();
        GameCanvas.input.clearKeys(3);
        // state is local, so the intro in state 0 runs only once for each call of run.
        int state = 0;
        try
        {
            while (!stopped)
            {
                switch (state)
                {
                case 0: // loading screen and intro screens
                    // Phase 6 shows the progress bar while the intro art loads.
                    phase = 6;
                    backgroundColor = 0x404040;
                    dirty = true;
                    // A value of 0 resets the bar and always repaints. The later 1000 fills it
                    // once loading is done.
                    updateProgress(0);
                    System.gc();
                    try
                    {
                        gcImage = GameCanvas.loadImage("/art/base/gc.png");
                        titleImage = GameCanvas.loadImage("/art/base/title.png");
                        languageImage1 = GameCanvas.loadImage("/art/base/lang1.png");
                        languageImage2 = GameCanvas.loadImage("/art/base/lang2.png");
                        languageImage3 = GameCanvas.loadImage("/art/base/lang3.png");
                        languageImage4 = GameCanvas.loadImage("/art/base/lang4.png");
                        languageImage5 = GameCanvas.loadImage("/art/base/lang5.png");
                        arrowUpImage = GameCanvas.loadImage("/art/base/arrowu.png");
                        arrowDownImage = GameCanvas.loadImage("/art/base/arrowd.png");
                    }
                    catch (IOException e)
                    {
                        // If one load fails, the images after it in the list are not loaded, and
                        // the intro goes on with those that did load.
                        System.out.println("init load err");
                    }
                    updateProgress(1000);
                    phase = 2;
                    if (showIntro)
                    {
                        introStage = 0;
                    } else
                    {
                        introStage = 2;
                    }
                    softKeys.clear();
                    long lastFrameTime = System.currentTimeMillis();
                    // Runs until stopped or stage 4. Stages 0 and 1 wait for keys, while stages 2
                    // and 3 each advance after more than 3000 ms.
                    while (!stopped && introStage < 4) 
                    {
                        long currentTime = System.currentTimeMillis();
                        GameCanvas.input.poll();

                        if (introStage == 1)
                        {
                            if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                            {
                                sound.isAvailable();
                                GameCanvas.sound.setEnabled(soundOn = true);
                                if (soundOn)
                                {
                                    GameCanvas.sound.play(0);
                                }
                                // lastFrameTime restarts when a key-driven stage ends, so the logo
                                // gets its full 3 s.
                                lastFrameTime = System.currentTimeMillis();
                                softKeys.clear();
                                introStage = introStage + 1;
                            } else
                            if (GameCanvas.input.rightSoftKey.pressed() != 0)
                            {
                                sound.isAvailable();
                                soundOn = false;
                                lastFrameTime = System.currentTimeMillis();
                                softKeys.clear();
                                introStage = introStage + 1;
                            }
                        } else
                        if (introStage == 0)
                        {
                            // Confirm drops the language and arrow images, which only stage 0
                            // draws, and moves on to the sound prompt.
                            if (GameCanvas.input.fire.pressed() != 0 || GameCanvas.input.leftSoftKey.pressed() != 0)
                            {
                                languageImage1 = null;
                                languageImage2 = null;
                                languageImage3 = null;
                                languageImage4 = null;
                                languageImage5 = null;
                                arrowUpImage = null;
                                arrowDownImage = null;
                                lastFrameTime = System.currentTimeMillis();
                                introStage = 1;
                                softKeys.clear();
                                softKeys.setLabels("OK", "NO");
                            } else
                            if (GameCanvas.input.up.pressed() != 0)
                            {
                                // Up steps back by two and wraps below 0 to 4. From 0 it goes to
                                // 4, then 2, then 0.
                                language -= 2;
                                if (language < 0)
                                {
                                    language = 4;
                                }
                            } else
                            if (GameCanvas.input.down.pressed() != 0)
                            {
                                // Down steps forward by two and wraps at 5 to 0, giving 0, 2, 4
                                // and then 0 again. Starting from 0, this picker never lands on 1
                                // or 3.
                                language += 2;
                                if (language >= 5)
                                {
                                    language = 0;
                                }
                            }
                        } else
                        if (currentTime - lastFrameTime > 3000L)
                        {
                            introStage = introStage + 1;
                            lastFrameTime = System.currentTimeMillis();
                            if (introStage == 4)
                            {
                                // The logo and title images are dropped at stage 4, because only
                                // stages 2 and 3 draw them.
                                titleImage = null;
                                gcImage = null;
                                // This break leaves the inner while, as the loop's own stage check
                                // would on the next pass.
                                break;
                            }
                        }
                        throttle(currentTime);
                    }
                    System.gc();
                    state = 1;
                    break;

                case 1:             // main menu
                    runMainMenu();
                    softKeys.clear();
                    // The game starts only if the menu did not end because stopped was set.
                    if (!stopped)
                    {
                        state = 2;
                    }
                    break;

                case 2:             // game and pause menu
                    runGame();
                    softKeys.clear();
                    // Back from a game, sound 0 plays if sound is on, and the main menu runs
                    // again.
                    if (soundOn)
                    {
                        GameCanvas.sound.play(0);
                    }
                    state = 1;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return;
    }

    /**
     * Slot 2 is drawn from the top-left corner, under each menu and prompt that calls this.
     */
    private static void drawBackground(Graphics g)
    {
        g.drawImage(images[2], 0, 0, Graphics.LEFT | Graphics.TOP);
        return;
    }

    /**
     * Makes nine loadFont calls, fntext being the font later passed to the dialogs and the title,
     * and then names the four fonts the menus use. If a load fails, the loads after it are
     * skipped, a message is printed and the font name fields keep their earlier values.
     */
    private void loadFonts()
    {
        System.gc();
        try
        {
            fonts.loadFont("wht15", 3, 0xffffff, 0);
            fonts.loadFont("yel15", 3, 0xffff00, 0);
            fonts.loadFont("wht12", 2, 0xffffff, 0);
            fonts.loadFont("yel12", 2, 0xffff00, 0);
            fonts.loadFont("grn12", 2, 0x20AE00, 0);
            fonts.loadFont("wht9", 1, 0xffffff, 0);
            fonts.loadFont("yel9", 1, 0xffff00, 0);
            fonts.loadFont("grn9", 1, 0x20AE00, 0);
            fonts.loadFont("fntext", 0, 0xffffff, 0);

            defaultFont = "wht15";
            highlightFont = "yel15";
            smallFont = "wht9";
            smallHighlightFont = "yel9";
            // smallFont is left selected on return.
            fonts.selectFont(smallFont);
        }
        catch (Exception e)
        {
            System.err.println("init2 exception at " + progress + '%');
        }
        return;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked, so the original throwable leaves unchanged even when it is a
        // checked exception. Callers write throw rethrow(e) so that the compiler sees the path end
        // there.
        throw (T) thrown;
    }

}
