package com.im.chat.message;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.im.model.message.ImContentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import im.content.Audio;
import im.content.Content;
import im.content.FileInfo;
import im.content.Location;
import im.content.Text;
import im.content.TextEntity;

/**
 * Messages between the wire and the local model (ImMessageUtils): a received text with its
 * formatting, a location, a file and a song without a title become the local content and, sent
 * again, the same protobuf Content.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentConversionTest {

    @Test
    public void contentsSurviveTheLocalModelUnchanged() throws Exception {
        Content text = Content.newBuilder().setText(Text.newBuilder().setText("see example.org now")
                .addTextEntity(TextEntity.newBuilder().setOffset(4).setLength(11).setType(TextEntity.Type.URL))
                .addTextEntity(TextEntity.newBuilder().setOffset(16).setLength(3).setType(TextEntity.Type.BOLD))).build();
        Content location = Content.newBuilder().setLocation(Location.newBuilder().setLongitude(13.4).setLatitude(52.5)
                .setTitle("Station").setAddress("Main street 1")).build();
        Content file = Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder().setId("f-1")
                .setKey(ByteString.copyFrom(new byte[]{1, 2, 3})).setChecksum(ByteString.copyFrom(new byte[]{4, 5}))
                .setName("notes.pdf").setSize(2048).setVersion(1))
                .setCaption(Text.newBuilder().setText("the notes"))).build();
        // An empty title is not written, so the song arrives without one.
        Content music = Content.parseFrom(Content.newBuilder().setAudio(Audio.newBuilder().setAudioFile(FileInfo.newBuilder()
                .setId("f-2").setName("song.mp3").setSize(4096).setVersion(1)).setDuration(180)
                .setCaption(Text.newBuilder().setText("listen"))).build().toByteArray());

        for (Content sent : Arrays.asList(text, location, file, music)) {
            ImContentData local = ImMessageUtils.fromProtoContent(sent, null, null);
            assertEquals(sent, ImMessageUtils.toProtoContent(local));
        }
        assertEquals("text", ImMessageUtils.fromProtoContent(text, null, null).getData().getContent().get(0).getType());
        assertEquals("Station", ImMessageUtils.fromProtoContent(location, null, null).getData().getContent().get(0).getPlace());
    }
}
