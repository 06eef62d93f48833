// Stand-in for the Semantive waveform library (waveform-android) class CheapSoundFile, written from this app's callers.
// It reads a sound file into one level per frame: WAV (PCM samples), MP3 (each layer III frame's global gain) and
// MP4/M4A (the sizes of the sound track's samples). Other files, and files with no frames, give null.
package com.semantive.waveformandroid.waveform.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole sound file into memory and turns it into one level per frame, kept in mFrameGains.
 * For WAV the level is the first channel's peak sample; for MP3 it is each layer III frame's
 * global gain (0 for other layers); for MP4 it is each sample's size from the first sound track's
 * stsz box. create runs one reader and returns null when none applies, the reader fails, the
 * progress listener asks to stop, or no frames come out. Unlike the library's class, which hands
 * its frame data out through getters such as getFrameGains, this stub keeps the levels but offers
 * no way to read them.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    private int[] mFrameGains = new int[0];
    private ProgressListener mProgressListener;

    public static CheapSoundFile create(String path, ProgressListener progressListener) throws FileNotFoundException, IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count == -1) {
                    break;
                }
                read += count;
            }
        } finally {
            in.close();
        }

        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.mProgressListener = progressListener;
        boolean read;
        // The reader is chosen from the file's leading bytes, whatever its name; the library's
        // create instead chooses by the file name's extension and returns null for an extension it
        // does not know.
        if (data.length >= 12 && text(data, 0, 4).equals("RIFF") && text(data, 8, 4).equals("WAVE")) {
            read = soundFile.readWav(data);
        } else if (data.length >= 8 && text(data, 4, 4).equals("ftyp")) {
            read = soundFile.readMp4(data, 0, data.length, false);
        } else if (data.length >= 4 && (text(data, 0, 3).equals("ID3") || ((data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0))) {
            read = soundFile.readMp3(data);
        } else {
            read = false;
        }
        return read && soundFile.mFrameGains.length > 0 ? soundFile : null;
    }

    // false when the listener asked to stop
    private boolean reportProgress(int position, int length) {
        return mProgressListener == null || mProgressListener.reportProgress(length == 0 ? 1.0 : (double) position / length);
    }

    private boolean readWav(byte[] data) {
        int channels = 0;
        int bitsPerSample = 0;
        int pos = 12;
        while (pos + 8 <= data.length) {
            String id = text(data, pos, 4);
            int size = littleEndianInt(data, pos + 4);
            if (id.equals("fmt ") && pos + 24 <= data.length) {
                channels = littleEndianShort(data, pos + 10);
                bitsPerSample = littleEndianShort(data, pos + 22);
            } else if (id.equals("data")) {
                if (channels == 0 || (bitsPerSample != 8 && bitsPerSample != 16)) {
                    return false;
                }
                int start = pos + 8;
                int end = size < 0 ? data.length : (int) Math.min((long) start + size, data.length);
                int bytesPerSample = bitsPerSample / 8;
                int frameBytes = WAV_SAMPLES_PER_FRAME * channels * bytesPerSample;
                int numFrames = (end - start + frameBytes - 1) / frameBytes;
                mFrameGains = new int[numFrames];
                for (int frame = 0; frame < numFrames; frame++) {
                    int peak = 0;
                    int frameEnd = Math.min(start + (frame + 1) * frameBytes, end);
                    // the first channel's peak in the frame
                    for (int i = start + frame * frameBytes; i + bytesPerSample <= frameEnd; i += channels * bytesPerSample) {
                        int sample = bytesPerSample == 2 ? (short) littleEndianShort(data, i) : ((data[i] & 0xFF) - 128) << 8;
                        peak = Math.max(peak, Math.abs(sample));
                    }
                    mFrameGains[frame] = peak;
                    if (!reportProgress(frameEnd - start, end - start)) {
                        return false;
                    }
                }
                return true;
            }
            pos += 8 + size + (size % 2);
            if (size < 0) {
                break;
            }
        }
        return false;
    }

    private boolean readMp3(byte[] data) {
        int pos = 0;
        if (text(data, 0, 3).equals("ID3") && data.length >= 10) {
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
        }
        int[] gains = new int[1024];
        int count = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xFF;
            int b2 = data[pos + 2] & 0xFF;
            int b3 = data[pos + 3] & 0xFF;
            int version = (b1 >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int layer = (b1 >> 1) & 3; // 3: layer I, 2: layer II, 1: layer III
            int bitrateIndex = (b2 >> 4) & 0xF;
            int sampleRateIndex = (b2 >> 2) & 3;
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer == 0
                    || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
                pos++;
                continue;
            }
            int[] bitrates = version == 3
                    ? (layer == 3 ? new int[]{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}
                    : layer == 2 ? new int[]{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384}
                    : new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320})
                    : (layer == 3 ? new int[]{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256}
                    : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160});
            int sampleRate = new int[]{44100, 48000, 32000}[sampleRateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
            int bitrate = bitrates[bitrateIndex] * 1000;
            int padding = (b2 >> 1) & 1;
            int samples = layer == 3 ? 384 : (layer == 1 && version != 3 ? 576 : 1152);
            int frameLength = layer == 3 ? (12 * bitrate / sampleRate + padding) * 4 : samples / 8 * bitrate / sampleRate + padding;

            int gain = 0;
            if (layer == 1) {
                // the global gain of the first granule of the first channel, in the side info after the header (and its CRC)
                int bit = (pos + 4 + ((b1 & 1) == 0 ? 2 : 0)) * 8;
                boolean mono = ((b3 >> 6) & 3) == 3;
                if (version == 3) {
                    bit += 9 + (mono ? 5 : 3) + (mono ? 4 : 8);
                } else {
                    bit += 8 + (mono ? 1 : 2);
                }
                bit += 12 + 9;
                gain = readBits(data, bit, 8);
            }
            if (count == gains.length) {
                int[] more = new int[gains.length * 2];
                System.arraycopy(gains, 0, more, 0, count);
                gains = more;
            }
            gains[count++] = gain;
            pos += frameLength;
            if (count % 100 == 0 && !reportProgress(pos, data.length)) {
                return false;
            }
        }
        mFrameGains = new int[count];
        System.arraycopy(gains, 0, mFrameGains, 0, count);
        return true;
    }

    // walks the MP4 boxes down to the sample sizes (stsz) of the first sound track
    private boolean readMp4(byte[] data, int start, int end, boolean soundTrack) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = bigEndianInt(data, pos) & 0xFFFFFFFFL;
            String type = text(data, pos + 4, 4);
            int header = 8;
            if (size == 1 && pos + 16 <= end) {
                size = ((long) bigEndianInt(data, pos + 8) << 32) | (bigEndianInt(data, pos + 12) & 0xFFFFFFFFL);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return false;
            }
            int boxEnd = (int) (pos + size);
            if (type.equals("trak")) {
                int handler = indexOf(data, pos + header, boxEnd, "hdlr");
                boolean sound = handler != -1 && handler + 16 <= boxEnd && text(data, handler + 12, 4).equals("soun");
                if (sound && readMp4(data, pos + header, boxEnd, true)) {
                    return true;
                }
            } else if (type.equals("moov") || type.equals("mdia") || type.equals("minf") || type.equals("stbl")) {
                if (readMp4(data, pos + header, boxEnd, soundTrack)) {
                    return true;
                }
            } else if (type.equals("stsz") && soundTrack && pos + header + 12 <= boxEnd) {
                int sampleSize = bigEndianInt(data, pos + header + 4);
                int count = bigEndianInt(data, pos + header + 8);
                if (count < 0 || (sampleSize == 0 && pos + header + 12 + 4L * count > boxEnd)) {
                    return false;
                }
                mFrameGains = new int[count];
                for (int i = 0; i < count; i++) {
                    mFrameGains[i] = sampleSize != 0 ? sampleSize : bigEndianInt(data, pos + header + 12 + 4 * i);
                }
                return reportProgress(1, 1);
            }
            pos = boxEnd;
        }
        return false;
    }

    private static int readBits(byte[] data, int bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int index = (bit + i) / 8;
            int b = index < data.length ? data[index] & 0xFF : 0;
            value = (value << 1) | ((b >> (7 - (bit + i) % 8)) & 1);
        }
        return value;
    }

    private static int indexOf(byte[] data, int from, int to, String text) {
        for (int i = from; i + text.length() <= to; i++) {
            if (text(data, i, text.length()).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(byte[] data, int offset, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = offset; i < offset + length && i < data.length; i++) {
            text.append((char) (data[i] & 0xFF));
        }
        return text.toString();
    }

    private static int littleEndianShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static int littleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    private static int bigEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }
}
