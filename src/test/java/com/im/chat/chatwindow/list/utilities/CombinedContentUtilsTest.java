/*
 * Puts JSON child previews into a combined message's extend data and checks the summaries that
 * CombinedContentUtils.parseCombinedContents builds from them. For each summary it checks the user
 * id and the text that toContent renders, compared against the app's string resources read through
 * Robolectric.
 */
package com.im.chat.chatwindow.list.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The summaries that a combined message's cell shows: one per bundled message, read from the
 * previews kept in its extend data; a message of several parts lists up to three part types and the count.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinedContentUtilsTest {

    @Test
    public void onePerBundledMessageWithItsParts() {
        DefaultImplMessage combined = new DefaultImplMessage(1);
        // There are three previews: a text by user 7 with a newline, four parts by user 8, and an
        // empty array.
        combined.getExtendDataBean().setCombinedChildPreviewDatas(Arrays.asList(
                new DefaultImplMessage.CombinedChildPreviewData("[{\"userId\":7,\"type\":\"text\",\"text\":\"see\\nyou\"}]"),
                new DefaultImplMessage.CombinedChildPreviewData("[{\"userId\":8,\"type\":\"image\"},{\"type\":\"image\"},{\"type\":\"video\"},{\"type\":\"file\",\"fileName\":\"a.pdf\"}]"),
                new DefaultImplMessage.CombinedChildPreviewData("[]")));

        List<CombinedSimpleData> summaries = CombinedContentUtils.parseCombinedContents(combined);

        // The empty "[]" preview gives no summary, so three previews yield two.
        assertEquals(2, summaries.size());
        assertEquals(7, summaries.get(0).getUserId());
        // The newline in "see\nyou" comes out as a single space.
        assertEquals("see you", summaries.get(0).toContent().toString());
        assertEquals(8, summaries.get(1).getUserId());
        Context context = RuntimeEnvironment.getApplication();
        String image = context.getString(R.string.str_image);
        // The first three part types are named in order (image, image, video), then "... " and
        // count_item with 4. The fourth part, the file a.pdf, is counted but not named.
        assertEquals(image + image + context.getString(R.string.str_video) + "... " + context.getString(R.string.count_item, 4),
                summaries.get(1).toContent().toString());
    }

    @Test
    public void captionWithEntityKeepsItsSpace() {
        DefaultImplMessage combined = new DefaultImplMessage(1);
        combined.getExtendDataBean().setCombinedChildPreviewDatas(Arrays.asList(
                new DefaultImplMessage.CombinedChildPreviewData("[{\"userId\":7,\"type\":\"image\",\"caption\":\"look\",\"textEntities\":[{\"offset\":0,\"length\":4,\"type\":\"BOLD\"}]}]")));

        List<CombinedSimpleData> summaries = CombinedContentUtils.parseCombinedContents(combined);

        assertEquals(1, summaries.size());
        // The caption follows the image type after one space, and the bold entity over "look" adds
        // no text of its own.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_image) + " look",
                summaries.get(0).toContent().toString());
    }
}
