/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that sets
 * itself full-screen, so the soft keys reach keyPressed (as -6 and -7) instead of commands.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's, this accepts addCommand without throwing.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
