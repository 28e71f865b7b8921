/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.ui.DirectUtils), which a Nokia phone
 * supplies and no registry serves. Hands out a DirectGraphics for a Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
