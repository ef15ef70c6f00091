// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the members the game
// calls. fillPolygon fills with an ARGB colour, alpha blended, through an ARGB image of MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
