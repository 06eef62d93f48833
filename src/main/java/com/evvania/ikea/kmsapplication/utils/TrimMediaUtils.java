/*
 * Cuts a time range out of a media file and reports the outcome through OnTrimVideoListener. Each
 * start method creates the destination file on the caller's thread and then starts a new thread.
 * For audio, that thread picks the format from the file's first bytes; it then runs trimMp4,
 * trimWav or trimMp3 and calls onTrimFinished, or deletes the destination and calls onTrimFailed.
 * The MP3 path reads each frame header with getMp3FrameLength, getMp3FrameSamples and
 * getMp3SampleRate, which rely on the bitrate and sample-rate tables, to step frame by frame and
 * add up the play time.
 */
package com.evvania.ikea.kmsapplication.utils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes a time range of a media file to a new file in a given folder, in the background.
 * MP4 files (video, or audio in an MP4 container) are cut at samples with mp4parser; WAV at PCM blocks; MP3 at frames.
 * The new file keeps the original's name and extension with a time stamp added, so the media type is still known from it.
 */
public class TrimMediaUtils {

    /**
     * Both callbacks are called from the background thread, not the thread that started the trim,
     * so UI work must be posted elsewhere.
     */
    public interface OnTrimVideoListener {
        /**
         * Receives the absolute path of the new file, not a URI string.
         */
        void onTrimFinished(String uri);

        void onTrimFailed(String error);
    }

    /**
     * Values are in kbit/s (multiplied by 1000 when used). The row is chosen by getMp3FrameLength
     * from the version and layer fields, and the column by the header's bitrate index.
     */
    private static final int[][] MP3_BITRATES = {
            // MPEG-1 layer I, II, III
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            // MPEG-2 and 2.5 layer I, then layers II and III
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
    };
    /**
     * Indexed by the header's sample-rate field; getMp3SampleRate divides these by 2 or 4 for the
     * other version values.
     */
    private static final int[] MP3_SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * Trims an MP4 video to [startMs, endMs]. The start moves back to the key frame at or before it.
     */
    public static void startVideoTrim(final File src, String destPath, final long startMs, final long endMs, final OnTrimVideoListener listener) throws IOException {
        // Created before the thread starts, so a folder that cannot be written makes this call
        // throw IOException instead of reaching the listener.
        final File dst = createDestFile(src, destPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    trimMp4(src, dst, startMs, endMs);
                    listener.onTrimFinished(dst.getAbsolutePath());
                } catch (Exception e) {
                    // Any failure, including in the listener's onTrimFinished, removes the partial
                    // or empty output.
                    dst.delete();
                    listener.onTrimFailed(getErrorMessage(e));
                }
            }
        }).start();
    }

    /**
     * Trims an audio file to [startMs, endMs]: MP4/M4A, WAV and MP3 files
     */
    public static void startAudioTrim(final File src, String destPath, final long startMs, final long endMs, final OnTrimVideoListener listener) throws IOException {
        final File dst = createDestFile(src, destPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Twelve bytes cover all three checks below.
                    byte[] head = new byte[12];
                    RandomAccessFile in = new RandomAccessFile(src, "r");
                    int read = in.read(head);
                    in.close();
                    // The order of checks matters: an 'ftyp' box at offset 4 means MP4; a 'RIFF'
                    // header with 'WAVE' means WAV; a leading ID3 tag or an MP3 frame sync means
                    // MP3. Files shorter than a check needs fall through to the error.
                    if (read >= 8 && new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
                        trimMp4(src, dst, startMs, endMs);
                    } else if (read == 12 && new String(head, 0, 4, "ISO-8859-1").equals("RIFF")
                            && new String(head, 8, 4, "ISO-8859-1").equals("WAVE")) {
                        trimWav(src, dst, startMs, endMs);
                    } else if (read >= 3 && (new String(head, 0, 3, "ISO-8859-1").equals("ID3")
                            || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0))) {
                        trimMp3(src, dst, startMs, endMs);
                    } else {
                        throw new IOException("unsupported audio format");
                    }
                    listener.onTrimFinished(dst.getAbsolutePath());
                } catch (Exception e) {
                    dst.delete();
                    listener.onTrimFailed(getErrorMessage(e));
                }
            }
        }).start();
    }

    private static File createDestFile(File src, String destPath) throws IOException {
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        // For example, clip.mp4 becomes clip_<current millis>.mp4. A name whose only dot is its
        // first character keeps the whole name and gets no extension.
        File dst = new File(destPath, baseName + "_" + System.currentTimeMillis() + extension);
        dst.createNewFile();
        return dst;
    }

    private static String getErrorMessage(Exception e) {
        // Some exceptions carry no message, so the class name stands in.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    private static void trimMp4(File src, File dst, long startMs, long endMs) throws IOException {
        FileDataSourceImpl dataSource = new FileDataSourceImpl(src);
        try {
            Movie movie = MovieCreator.build(dataSource);
            List<Track> tracks = movie.getTracks();
            // The original tracks are kept in a local list, and only the cropped ones are added
            // back, so a track with no samples in the range is left out of the output.
            movie.setTracks(new LinkedList<Track>());

            double startTime = startMs / 1000.0;
            double endTime = endMs / 1000.0;

            // A video track can only start at a key frame, so every track starts at the key frame before the start
            for (Track track : tracks) {
                // The first track that lists key frames sets the start for every track. Tracks
                // that return no sync samples are skipped here.
                long[] syncSamples = track.getSyncSamples();
                if (syncSamples != null && syncSamples.length > 0) {
                    startTime = getSyncTimeBefore(track, syncSamples, startTime);
                    break;
                }
            }

            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                double timescale = track.getTrackMetaData().getTimescale();
                // startSample is the first sample starting at or after startTime, and endSample is
                // the first sample starting at or after endTime, exclusive. With samples of 0.5 s,
                // a start of 1.0 s and an end of 2.0 s, this gives samples 2 and 3.
                long startSample = -1;
                long endSample = durations.length;
                double time = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (startSample == -1 && time >= startTime) {
                        startSample = i;
                    }
                    if (time >= endTime) {
                        endSample = i;
                        break;
                    }
                    time += durations[i] / timescale;
                }
                // A track is dropped when the range starts after its last sample or holds no
                // sample.
                if (startSample != -1 && startSample < endSample) {
                    movie.addTrack(new CroppedTrack(track, startSample, endSample));
                }
            }
            if (movie.getTracks().isEmpty()) {
                throw new IOException("nothing to keep in the chosen range");
            }

            Container container = new DefaultMp4Builder().build(movie);
            // FileOutputStream truncates the destination file that createDestFile made.
            FileOutputStream out = new FileOutputStream(dst);
            FileChannel channel = out.getChannel();
            try {
                container.writeContainer(channel);
            } finally {
                channel.close();
                out.close();
            }
        } finally {
            dataSource.close();
        }
    }

    // the time of the last key frame at or before the given time (sync sample numbers start at 1)
    private static double getSyncTimeBefore(Track track, long[] syncSamples, double time) {
        // Example: with samples of 0.5 s and key frames at samples 1, 3 and 5 (times 0, 1.0 and
        // 2.0), a time of 1.5 gives 1.0. A time before every key frame after the first gives 0.
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double syncTime = 0;
        double sampleTime = 0;
        int syncIndex = 0;
        for (int i = 0; i < durations.length && syncIndex < syncSamples.length; i++) {
            if (syncSamples[syncIndex] == i + 1) {
                if (sampleTime > time) {
                    break;
                }
                syncTime = sampleTime;
                syncIndex++;
            }
            sampleTime += durations[i] / timescale;
        }
        return syncTime;
    }

    private static void trimWav(File src, File dst, long startMs, long endMs) throws IOException {
        RandomAccessFile in = new RandomAccessFile(src, "r");
        RandomAccessFile out = new RandomAccessFile(dst, "rw");
        try {
            int byteRate = 0;
            int blockAlign = 1;
            // Starts after the 12-byte RIFF/WAVE header that startAudioTrim has already checked.
            long pos = 12;
            long dataStart = -1;
            long dataSize = 0;
            byte[] chunkHeader = new byte[8];
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                in.readFully(chunkHeader);
                String id = new String(chunkHeader, 0, 4, "ISO-8859-1");
                // Masked to read the 32-bit size as unsigned.
                long size = readLittleEndianInt(chunkHeader, 4) & 0xFFFFFFFFL;
                if (id.equals("fmt ")) {
                    // Only the first 16 bytes of the format chunk are read, which hold the byte
                    // rate at offset 8 and the block size at offset 12.
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = readLittleEndianInt(fmt, 8);
                    blockAlign = (fmt[12] & 0xFF) | (fmt[13] & 0xFF) << 8;
                } else if (id.equals("data")) {
                    dataStart = pos + 8;
                    // A declared size that runs past the end of the file is cut to the bytes
                    // actually present.
                    dataSize = Math.min(size, in.length() - dataStart);
                    break;
                }
                // Chunks are padded to an even length, so an odd size skips one more byte.
                pos += 8 + size + (size % 2);
            }
            if (dataStart == -1 || byteRate == 0 || blockAlign == 0) {
                throw new IOException("unsupported WAV file");
            }

            // Bytes are rounded down to whole blocks and capped at the data size. For example,
            // 1500 ms at a byte rate of 176400 with 4-byte blocks gives byte 264600.
            long from = Math.min(startMs * byteRate / 1000 / blockAlign * blockAlign, dataSize);
            long to = Math.min(endMs * byteRate / 1000 / blockAlign * blockAlign, dataSize);
            // An end before the start gives an empty data chunk instead of a negative size.
            long newDataSize = Math.max(to - from, 0);

            // the header and every chunk before the data, with the RIFF and data sizes of the new file
            byte[] header = new byte[(int) dataStart];
            in.seek(0);
            in.readFully(header);
            // The RIFF size counts everything after its own 8 bytes: the copied chunks plus the
            // new data. Chunks after the data chunk are not copied.
            writeLittleEndianInt(header, 4, (int) (dataStart - 8 + newDataSize));
            writeLittleEndianInt(header, (int) dataStart - 4, (int) newDataSize);
            // Clears whatever the file already held before the new header is written.
            out.setLength(0);
            out.write(header);

            in.seek(dataStart + from);
            byte[] buffer = new byte[64 * 1024];
            long left = newDataSize;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void trimMp3(File src, File dst, long startMs, long endMs) throws IOException {
        // The whole file is read into memory, and its length is cast to int.
        byte[] data = new byte[(int) src.length()];
        RandomAccessFile in = new RandomAccessFile(src, "r");
        try {
            in.readFully(data);
        } finally {
            in.close();
        }

        FileOutputStream out = new FileOutputStream(dst);
        try {
            int pos = 0;
            // an ID3v2 tag at the start is kept as it is
            if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                // The tag size is stored as four 7-bit bytes. For example, the bytes 0, 0, 2, 1
                // give 2 << 7 | 1 = 257, so the frames start at 10 + 257 = 267.
                int tagSize = (data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F);
                // The flag bit 0x10 adds a 10-byte footer, and the result is capped at the file
                // length.
                pos = Math.min(10 + tagSize + ((data[5] & 0x10) != 0 ? 10 : 0), data.length);
                out.write(data, 0, pos);
            }

            double time = 0;
            boolean firstFrame = true;
            while (pos + 4 <= data.length) {
                int frameLength = getMp3FrameLength(data, pos);
                if (frameLength <= 0) {
                    // Bytes that do not form a valid frame header are skipped one at a time until
                    // frames line up again.
                    pos++;
                    continue;
                }
                // A cut-off last frame is written only up to the end of the data.
                frameLength = Math.min(frameLength, data.length - pos);
                // For example, 1152 samples at 44100 Hz last about 26.12 ms.
                double frameMs = getMp3FrameSamples(data, pos) * 1000.0 / getMp3SampleRate(data, pos);
                // a Xing/Info frame at the start describes the whole original file: it is left out
                boolean infoFrame = firstFrame && (indexOf(data, pos, Math.min(pos + 40, pos + frameLength), "Xing") != -1
                        || indexOf(data, pos, Math.min(pos + 40, pos + frameLength), "Info") != -1);
                // Only the first valid frame is checked for an info frame, and an info frame does
                // not advance the time.
                firstFrame = false;
                if (!infoFrame) {
                    // Whole frames are kept when their start time lies in [startMs, endMs), so the
                    // cut points fall on frame edges. Frames after the range are still walked but
                    // not written.
                    if (time >= startMs && time < endMs) {
                        out.write(data, pos, frameLength);
                    }
                    time += frameMs;
                }
                pos += frameLength;
            }
        } finally {
            out.close();
        }
    }

    /**
     * Returns -1 for a header without the sync bits or with a field value the code rejects. This
     * check must run before the other helpers, because getMp3SampleRate would index past its table
     * for a sample-rate field of 3.
     */
    private static int getMp3FrameLength(byte[] data, int pos) {
        int b1 = data[pos + 1] & 0xFF;
        int b2 = data[pos + 2] & 0xFF;
        int version = (b1 >> 3) & 3;
        int layer = (b1 >> 1) & 3;
        int bitrateIndex = (b2 >> 4) & 0xF;
        int sampleRateIndex = (b2 >> 2) & 3;
        if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer == 0
                || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
            return -1;
        }
        // For version 3 the layer values 3, 2 and 1 pick rows 0, 1 and 2; for other versions,
        // layer 3 picks row 3 and the rest pick row 4.
        int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
        int bitrate = MP3_BITRATES[table][bitrateIndex] * 1000;
        int sampleRate = getMp3SampleRate(data, pos);
        int padding = (b2 >> 1) & 1;
        if (layer == 3) {
            // For layer value 3 the length is counted in 4-byte slots, including the padding slot.
            return (12 * bitrate / sampleRate + padding) * 4;
        }
        // Example: version 3, layer 1, bitrate index 9 and sample-rate index 0 give 1152 / 8 *
        // 128000 / 44100 = 417 bytes, plus 1 with padding.
        return getMp3FrameSamples(data, pos) / 8 * bitrate / sampleRate + padding;
    }

    private static int getMp3FrameSamples(byte[] data, int pos) {
        // Unmasked shifts of the signed byte still give the right field, because the mask drops
        // the extended sign bits.
        int version = (data[pos + 1] >> 3) & 3;
        int layer = (data[pos + 1] >> 1) & 3;
        if (layer == 3) {
            return 384;
        }
        return layer == 1 && version != 3 ? 576 : 1152;
    }

    private static int getMp3SampleRate(byte[] data, int pos) {
        int version = (data[pos + 1] >> 3) & 3;
        int sampleRate = MP3_SAMPLE_RATES[(data[pos + 2] >> 2) & 3];
        // For example, index 1 with version value 2 gives 48000 / 2 = 24000 Hz.
        return version == 3 ? sampleRate : version == 2 ? sampleRate / 2 : sampleRate / 4;
    }

    private static int indexOf(byte[] data, int from, int to, String text) {
        // Compares each byte with a char, so it matches ASCII text only; the search stays within
        // [from, to).
        for (int i = from; i + text.length() <= to; i++) {
            boolean found = true;
            for (int j = 0; j < text.length() && found; j++) {
                found = data[i + j] == text.charAt(j);
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    private static int readLittleEndianInt(byte[] bytes, int offset) {
        // Assembles four bytes, least significant first; values of 2^31 and above come out
        // negative.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    private static void writeLittleEndianInt(byte[] bytes, int offset, int value) {
        // Stores the value least significant byte first, as the WAV header sizes need.
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }
}
