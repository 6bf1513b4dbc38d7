package renviro;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.image.BitImageWrapper;
import com.github.anastaciocintra.escpos.image.BitonalOrderedDither;
import com.github.anastaciocintra.escpos.image.CoffeeImageImpl;
import com.github.anastaciocintra.escpos.image.EscPosImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Prints text that the printer's code pages cannot show, such as the Arabic lines of the due bill,
 * as a picture drawn in DejaVu Sans. The ints of Get, as its two callers use them: the font size
 * in points, the font style (java.awt.Font, 0 is plain), the picture's height in dots, the left
 * edge of the text and its baseline, both in dots. (35, 0, 36, 150, 25) draws the 35 pt heading
 * 150 dots in; (32, 0, 33, 0, 22) draws a 32 pt line from the left edge.
 */
public class EposTextToImageCretor {

    public void Get(EscPos escpos, String text, int fontsize, int fontstyle, int height, int x, int y) throws IOException {
        Font font = new Font("DejaVu Sans", fontstyle, fontsize);
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int width = x + g.getFontMetrics(font).stringWidth(text) + 1;
        g.dispose();

        img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(text, x, y);
        g.dispose();

        escpos.write(new BitImageWrapper(), new EscPosImage(new CoffeeImageImpl(img), new BitonalOrderedDither()));
    }
}
