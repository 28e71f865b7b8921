/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which a Nokia phone
 * supplies and no registry serves. The game calls none of its drawing members, so it only holds
 * the Graphics it was made for.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

    final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }
}
