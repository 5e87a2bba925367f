package com.fuel_studios.util;

import javax.microedition.midlet.MIDlet;

import unnamed.GameMenu;

/**
 * The MIDlet the phone starts. The game runs on its own thread; GameMenu.run makes the canvas
 * current itself.
 */
public class Midlet extends MIDlet
{
    private GameMenu game;

    protected void startApp()
    {
        // startApp is called again after a pause, so the game is created only once.
        if (game == null)
        {
            game = new GameMenu(this);
            new Thread(game).start();
        }
    }

    protected void pauseApp()
    {
    }

    /**
     * Public, since GameMenu calls it on exit. Saves the settings and stops the game's loops.
     */
    public void destroyApp(boolean unconditional)
    {
        if (game != null)
        {
            game.shutdown();
        }
    }
}
