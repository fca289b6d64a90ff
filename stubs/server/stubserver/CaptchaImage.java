/*
 * Part of the stand-in for the app's server (test code, see StubServer): draws a captcha text
 * of digits as a small PNG, with a built-in 5x7 digit font (no system fonts needed) and noise.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class CaptchaImage {
    private static final String[] DIGITS = {
        "01110100011001110101110011000101110", // 0
        "00100011000010000100001000010001110", // 1
        "01110100010000100010001000100011111", // 2
        "11111000100010000010000011000101110", // 3
        "00010001100101010010111110001000010", // 4
        "11111100001111000001000011000101110", // 5
        "00110010001000011110100011000101110", // 6
        "11111000010001000100010000100001000", // 7
        "01110100011000101110100011000101110", // 8
        "01110100011000101111000010001001100", // 9
    };
    private static final int SCALE = 4;

    private CaptchaImage() {
    }

    static byte[] png(String digits) {
        Random random = new Random();
        int width = 8 + digits.length() * 7 * SCALE;
        int height = 8 + 9 * SCALE;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, 0xF0F0F0);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = DIGITS[digits.charAt(i) - '0'];
            int ox = 4 + i * 7 * SCALE + random.nextInt(SCALE);
            int oy = 4 + random.nextInt(2 * SCALE);
            int color = 0x203080 + random.nextInt(0x40) * 0x10000;
            for (int gy = 0; gy < 7; gy++) {
                for (int gx = 0; gx < 5; gx++) {
                    if (glyph.charAt(gy * 5 + gx) == '1') {
                        fill(img, ox + gx * SCALE, oy + gy * SCALE, SCALE, color);
                    }
                }
            }
        }
        // noise dots
        for (int i = 0; i < width * height / 25; i++) {
            img.setRGB(random.nextInt(width), random.nextInt(height), random.nextInt(0xFFFFFF));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void fill(BufferedImage img, int x0, int y0, int size, int color) {
        for (int x = x0; x < x0 + size && x < img.getWidth(); x++) {
            for (int y = y0; y < y0 + size && y < img.getHeight(); y++) {
                img.setRGB(x, y, color);
            }
        }
    }
}
