/*
 * Canvas that paints the start image from the resources and, on any key except code -1, sets the
 * midlet's static state to 1 and calls its startApp.
 */
package Evradex.sony;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class StartScreen extends Canvas
{
    MIDP7210 midlet;
	String basePath = "/Evradex/sony";

    public StartScreen(MIDP7210 midlet){
        super();
        this.midlet = midlet;
    }

    public final void paint(Graphics g)
    {
		Image img;

		try {
			// Loaded again on every repaint; if loading fails nothing is drawn.
			img = Image.createImage(basePath+"/images/start.png");
			g.drawImage(img, 0, 0, g.TOP|g.LEFT);
		} catch (Exception e) {};
    }

    protected final void keyPressed(int keycode)
    {
		if (keycode != -1){
			MIDP7210.state = 1;
			midlet.startApp();
		}
	}
}
