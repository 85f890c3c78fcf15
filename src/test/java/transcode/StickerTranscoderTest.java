package transcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Uploading your own stickers: a picked image is scaled so its longest side lands between 100 and
 * 500 px (480 for animations) before it is converted; sizes inside the range stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTranscoderTest {

    @Test
    public void longestSideIsBroughtIntoRange() {
        assertEquals(0.5f, StickerTranscoder.INSTANCE.computeScale(1000, 500), 0f);
        assertEquals(2f, StickerTranscoder.INSTANCE.computeScale(50, 500), 0f);
        assertEquals(1f, StickerTranscoder.INSTANCE.computeScale(500, 500), 0f);
        assertEquals(1f, StickerTranscoder.INSTANCE.computeScale(100, 500), 0f);
        assertEquals(0.25f, StickerTranscoder.INSTANCE.computeScale(1920, 480), 0f);
        assertEquals(0f, StickerTranscoder.INSTANCE.computeScale(0, 500), 0f);
    }
}
