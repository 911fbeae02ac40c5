/*
 * Draws single frames from an image holding equally tall frames stacked top to bottom; nextFrame
 * steps a wrapping counter, while draw shows whatever index it is given.
 */
package Evradex.sony;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FrameAnimation {

    private Image image;
    private int frameCount, imageWidth, imageHeight;
    public int currentFrame = 0, frameWidth, frameHeight;


    public FrameAnimation(Image img, int frameCount) {
        this.image = Image.createImage(img);
        this.imageWidth = img.getWidth();
        this.imageHeight = img.getHeight();
        this.frameCount = frameCount;

        // A 16x64 image with 4 frames gives 16x16 frames; a frameCount of zero throws
        // ArithmeticException here.
        frameHeight = imageHeight / frameCount;
        frameWidth = imageWidth;
    }

    public final void nextFrame() {
        if(++currentFrame >= frameCount) {
            currentFrame = 0;
        }
    }

    public final void draw(Graphics g, int x, int y, int index) {
        g.setClip(x, y, frameWidth, frameHeight);
        // Shifting the image up by index*frameHeight places that frame inside the clip set above.
        g.drawImage(image, x, y - index*frameHeight, g.LEFT | g.TOP);
    }
}
