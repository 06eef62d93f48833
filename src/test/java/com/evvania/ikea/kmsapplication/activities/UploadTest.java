package com.evvania.ikea.kmsapplication.activities;

import android.view.View;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.evvania.ikea.kmsapplication.PortalTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Uploading media from the home screen: pick a file, name it, upload it in the background
 */
public class UploadTest extends PortalTestBase {

    /** Picks a file from the gallery for the upload button of that kind (the storage permission allowed) */
    private void pick(String uploadButton, File file) {
        // The upload button must be on screen before it is tapped.
        waitFor("the upload button", () -> mApp.find("fab") != null);
        tap("fab");
        // the menu opens its buttons one after the other
        play(Duration.ofSeconds(1));
        tap(uploadButton);
        assertTrue(mApp.pick(file.getPath()));
    }

    @Test
    public void anImageIsUploadedWithItsTitleAndShowsInMyMedia() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "office.jpg");
        // The bytes 0 to 255 repeat, since (byte) 256 is 0. This is not a decodable JPEG; it only
        // has to come back from the portal unchanged.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(image.toPath(), bytes);
        signInToHome("alice");

        pick("upload_image_fab", image);
        waitForScreen(UploadActivity.class);
        // no title, no upload
        assertFalse(mApp.find("upload_button").isEnabled());
        mApp.type("title_edit_text", "Our new office");
        // the keyboard's action key puts the title in its place at the first press
        assertTrue(mApp.pressSearchKey("title_edit_text"));
        assertEquals("Our new office", ((TextView) mApp.find("title_text")).getText().toString());
        tap("upload_button");
        waitForScreen(HomeActivity.class);

        // My Media's whole list, as the portal has it now
        tap("user_icon");
        waitForScreen(MyPageActivity.class);
        waitFor("My Media", () -> mApp.find("playlist_more#1") != null);
        tap("playlist_more#1");
        waitForScreen(MyMediaEntryListActivity.class);
        waitFor("the new entry", () -> mApp.find("Our new office") != null);
        // The portal serves the uploaded image byte for byte.
        assertArrayEquals(bytes, download(portalUrl() + "/p/1234567/playManifest/entryId/0_upl00001/format/url/protocol/http/a.jpg"));
    }

    /** A WAV file of that many seconds of 8 kHz, 8-bit mono sound */
    private static File wav(int seconds) throws Exception {
        // At 8000 one-byte samples a second, 10 s gives 80000 samples and an 80044-byte file.
        int samples = 8000 * seconds;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // This is the 44-byte header. The RIFF size is the file length minus 8 (36 + samples).
        // Then come a 16-byte fmt chunk, PCM (1), one channel, 8000 Hz, 8000 bytes a second,
        // 1-byte blocks, 8 bits, and the data size.
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            // 8-bit WAV samples are unsigned around 128. An amplitude of 100 keeps them within 28
            // to 228, so the byte cast never wraps.
            wav.put((byte) (128 + 100 * Math.sin(i / 10.0)));
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "interview.wav");
        Files.write(file.toPath(), wav.array());
        return file;
    }

    @Test
    public void anAudioFileIsTrimmedToTheChosenRangeBeforeItIsUploaded() throws Exception {
        File audio = wav(10);
        signInToHome("alice");

        pick("upload_audio_fab", audio);
        waitForScreen(AudioTrimmerActivity.class);
        // the waveform is drawn a moment after the file is read
        waitFor("the waveform", () -> {
            play(Duration.ofMillis(200));
            return mApp.find("end_marker").getX() > 0;
        });
        View end = mApp.find("end_marker");
        // Moving the end marker left by half its x keeps about the first 5 s of the 10.
        mApp.drag(end, -end.getX() / 2, 0);
        tap("trim_next_button");
        waitForScreen(UploadActivity.class);
        File trimmed = new File(mApp.top().getIntent().getStringExtra("upload_filename"));
        byte[] bytes = Files.readAllBytes(trimmed.toPath());
        // about the first half of the sound is kept, from its first sample
        assertTrue(bytes.length < 44 + 8000 * 6 && bytes.length > 44 + 8000 * 4);
        // The data after the header matches the source's from its first sample, so the cut keeps
        // the start.
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(audio.toPath()), 44, bytes.length), Arrays.copyOfRange(bytes, 44, bytes.length));
        mApp.type("title_edit_text", "Interview, the short cut");
        tap("upload_button");
        waitForScreen(HomeActivity.class);
        // The upload runs in the background, so a failed download only means it has not arrived
        // yet.
        waitFor("the upload", () -> {
            try {
                return Arrays.equals(bytes, download(portalUrl() + "/p/1234567/playManifest/entryId/0_upl00001/format/url/protocol/http/a.wav"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aVideoIsCutFromTheKeyFrameBeforeTheChosenStartBeforeItIsUploaded() throws Exception {
        // 10 s of 25 frames a second, a key frame each second
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            Files.write(video.toPath(), in.readAllBytes());
        }
        signInToHome("alice");

        pick("upload_video_fab", video);
        waitForScreen(VideoTrimmerActivity.class);
        // "00:10" means the 10 s clip has been read.
        waitFor("the prepared video", () -> ((TextView) mApp.find("end_text")).getText().toString().equals("00:10"));
        // the handles, 12 px wide and touched at their middles, to a quarter and two thirds of the strip between them
        View timeline = mApp.find("video_time_line");
        // The strip is the width less the two 12 px handles.
        float strip = timeline.getWidth() - 24;
        // Dragging the left handle from its middle by a quarter of the strip sets the start to 10
        // s / 4 = 2.5 s.
        mApp.drag(timeline, strip / 4, 0, 6, timeline.getHeight() / 2f);
        // Dragging the right handle left by a third of the strip sets the end to 10 s × 2/3 ≈ 6.67
        // s.
        mApp.drag(timeline, -strip / 3, 0, timeline.getWidth() - 6, timeline.getHeight() / 2f);
        tap("trim_next_button");
        waitForScreen(UploadActivity.class);
        mApp.type("title_edit_text", "Clip, 2 s to 7 s");
        tap("upload_button");
        waitForScreen(HomeActivity.class);
        // from the key frame at 2 s, before 2.5 s, to 6.67 s
        File served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served.mp4");
        waitFor("the upload", () -> {
            try {
                // the entry's generated stand-in, without a movie box, until its file has come
                Files.write(served.toPath(), download(portalUrl() + "/p/1234567/playManifest/entryId/0_upl00001/format/url/protocol/http/a.mp4"));
                try (IsoFile mp4 = new IsoFile(served.getPath())) {
                    // The wait ends once the served file has a movie box.
                    return mp4.getMovieBox() != null;
                }
            } catch (Exception e) {
                return false;
            }
        });
        try (IsoFile mp4 = new IsoFile(served.getPath())) {
            MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
            // The duration in seconds is the header's duration over its timescale: 6.67 s − 2 s =
            // 4.67 s, within 0.1 s.
            assertEquals(4.67, header.getDuration() / (double) header.getTimescale(), 0.1);
        }
    }
}
