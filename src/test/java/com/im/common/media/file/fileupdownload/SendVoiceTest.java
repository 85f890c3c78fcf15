package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.im.main.MainActivity;
import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SignedInRule;

/**
 * Upload files (a voice message sent into a chat): a finished recording, handed to the chat's record
 * view as the recorder hands it (the recorder itself needs the microphone and the AAC encoder), is
 * uploaded and completed on the server, and the message on the server is a voice message with its
 * length and waveform, not a file.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void recordedVoiceReachesTheServerAsVoice() throws Exception {
        MainActivity home = ChatUploads.openOwnChat(signedIn);
        File voice = new File(home.getFilesDir(), "voice.aac");
        byte[] body = new byte[12_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 17);
        Files.write(voice.toPath(), body);
        byte[] waveform = {1, 5, 9, 14, 9, 5, 1};
        ChatUploads.sendRecording(home, voice, 3200, waveform);

        ImContentData.DataBean.MessagesBean sent = ChatUploads.sentContent(signedIn);
        assertEquals("audio", sent.getType());
        assertEquals(3200, sent.getDuration());
        assertArrayEquals(waveform, sent.getWaveform());
        assertEquals(body.length, ChatUploads.uploaded(signedIn, sent.getFileId()));
    }
}
