/*
 * Checks that TXImageSprite reads a WebVTT file of thumbnail cues and returns, for a time in
 * seconds, the region of the sprite image named by the cue that covers that time. The sprites are
 * real PNGs written with ImageIO, so a pixel's colour shows which image and which half was cut
 * out.
 */
package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TXImageSpriteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 20x10 image: left half one colour, right half another. */
    private File sprite(String name, int left, int right) throws Exception {
        // Columns 0 to 9 get the left colour and columns 10 to 19 the right, so each cue region
        // lies inside a single half.
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                image.setRGB(x, y, x < 10 ? left : right);
            }
        }
        File file = new File(folder.getRoot(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void thumbnailIsTheRegionOfTheCueHoldingTheTime() throws Exception {
        File a = sprite("a.png", 0xFFFF0000, 0xFF0000FF);
        File b = sprite("b.png", 0xFF00FF00, 0xFFFFFF00);
        File vtt = folder.newFile("thumbs.vtt");
        // The first cue uses a full hh:mm:ss.mmm time and a bare file name; the second has an
        // identifier line, an mm:ss.mmm time and a URL that matches b.png only by file name.
        Files.write(vtt.toPath(), ("WEBVTT\n\n"
                + "00:00:00.000 --> 00:00:02.000\na.png#xywh=0,0,10,10\n\n"
                + "1\n00:02.000 --> 00:04.000\nhttp://cdn.test/b.png#xywh=10,2,10,5\n").getBytes(StandardCharsets.UTF_8));

        TXImageSprite sprite = new TXImageSprite(RuntimeEnvironment.getApplication());
        // The images are listed in the opposite order to the cues, so a correct result shows that
        // cues find their image by file name, not by position.
        sprite.setVTTUrlAndImageUrls(vtt.toURI().toString(), Arrays.asList(b.getPath(), a.getPath()));

        // 1.5 s falls in the first cue, and xywh 0,0,10,10 is a.png's left half, so the corner
        // pixel has a.png's left colour.
        Bitmap first = sprite.getThumbnail(1.5f);
        assertEquals(10, first.getWidth());
        assertEquals(10, first.getHeight());
        assertEquals(0xFFFF0000, first.getPixel(9, 9));
        // 2.0 s, the end of the first cue, already belongs to the second: xywh 10,2,10,5 cuts a
        // 10x5 block from b.png's right half.
        Bitmap second = sprite.getThumbnail(2.0f);
        assertEquals(10, second.getWidth());
        assertEquals(5, second.getHeight());
        assertEquals(0xFFFFFF00, second.getPixel(0, 0));
        // 4.0 s is the end of the last cue, and no cue covers it.
        assertNull(sprite.getThumbnail(4.0f));

        // After release no cue is left, so a time that matched before now gives null.
        sprite.release();
        assertNull(sprite.getThumbnail(1.5f));
    }
}
