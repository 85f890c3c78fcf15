package com.im.chat.chathistorycontent.imagebrowse.util;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Choose image quality: the size shown for small, medium, large and original follows the picture's
 * edge limits (640, 1280, 2048, 4000) and the source's JPEG quality, which is read from the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSizeEstimatorTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void estimatesFollowEdgeLimitsAndSourceQuality() throws Exception {
        Size photo = new Size(4000, 3000);
        // a high-quality source (95) is recompressed below the original at each tier
        assertEquals(Arrays.asList(26666L, 53333L, 232727L, 714285L), ImageSizeEstimator.estimateSizes(95, photo, 1_000_000));
        // a source at 80 or below only shrinks with its pixels
        assertEquals(Arrays.asList(160000L, 320000L, 512000L, 1_000_000L), ImageSizeEstimator.estimateSizes(70, photo, 1_000_000));
        // a small picture keeps its size at every tier; an upright one is limited by its height
        assertEquals(new Size(600, 400), ImageSizeEstimator.scaleSizeToQuality(ImageSizeEstimator.QUALITY_SMALL, new Size(600, 400)));
        assertEquals(new Size(480, 640), ImageSizeEstimator.scaleSizeToQuality(ImageSizeEstimator.QUALITY_SMALL, new Size(3000, 4000)));

        // the source quality comes from the JPEG's tables; anything else counts as 100
        assertEquals(95, ImageSizeEstimator.readImageOrientation(jpeg(0.95f).getPath()));
        assertEquals(60, ImageSizeEstimator.readImageOrientation(jpeg(0.6f).getPath()));
        File png = folder.newFile("p.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        assertEquals(100, ImageSizeEstimator.readImageOrientation(png.getPath()));
    }

    private File jpeg(float quality) throws Exception {
        File file = folder.newFile("q" + quality + ".jpg");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), null, null), param);
        }
        writer.dispose();
        return file;
    }
}
