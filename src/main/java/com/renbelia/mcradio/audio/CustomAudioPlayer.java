/*
 * Plays one local audio file at a time on a background daemon thread. WAV is decoded through Java
 * Sound, and MP3 through the jlayer decoder reached by reflection; both are written as 16-bit
 * signed little-endian PCM to a SourceDataLine. The line in use is published in activeLine so that
 * stop and the volume methods, called from other threads, can reach it. The volatile stopped flag
 * is set by stop before it closes the line; the playback loops and their cleanup check it, so an
 * explicit stop neither records an error nor drains a closed line.
 */
package com.renbelia.mcradio.audio;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;

public class CustomAudioPlayer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Single shared instance; the constructor is private.
     */
    public static final CustomAudioPlayer INSTANCE = new CustomAudioPlayer();

    private Thread playbackThread;
    /**
     * Cleared by play and set by stop; the playback thread reads it to leave its loop and to
     * decide on cleanup and error reporting.
     */
    private volatile boolean stopped = false;
    /**
     * Linear factor where 1.0 means unchanged gain; it is kept even with no open line and applied
     * when the next line opens.
     */
    private volatile float volume = 1.0f;
    /**
     * Set by the playback thread once its line is open, and cleared by stop or by cleanup after a
     * natural end.
     */
    private volatile SourceDataLine activeLine;
    private volatile String currentFile;
    /**
     * Failure message from the playback thread, or null; both play and stop clear it.
     */
    public volatile String lastError = null;

    // Cached jlayer classloader
    private static volatile ClassLoader jlayerLoader = null;

    private CustomAudioPlayer() {}

    /**
     * stop runs first so the previous line is closed and its thread interrupted before a new
     * thread starts. The format is chosen by a case-insensitive ".mp3" suffix: "song.MP3" goes to
     * playMp3, while "song.ogg" or any other name is treated as WAV.
     */
    public void play(String filePath) {
        stop();
        lastError = null;
        currentFile = filePath;
        stopped = false;

        playbackThread = new Thread(() -> {
            try {
                if (filePath.toLowerCase().endsWith(".mp3")) {
                    playMp3(filePath);
                } else {
                    playWav(filePath);
                }
            } catch (Throwable e) {
                // Failures raised after stop, such as writing to a line stop has just closed, are
                // not reported.
                if (!stopped) {
                    String msg = e.getClass().getSimpleName() + ": " + e.getMessage();
                    lastError = msg;
                    LOGGER.error("MCRadio audio error for {}: {}", filePath, msg, e);
                }
            }
        }, "MCRadio-Playback");
        playbackThread.setDaemon(true);
        playbackThread.start();
    }

    /**
     * The flag is set before the line is closed so the playback loop and its finally block see it.
     * activeLine is cleared before closing so applyVolume no longer reaches that line.
     */
    public void stop() {
        stopped = true;
        currentFile = null;
        lastError = null;
        SourceDataLine line = activeLine;
        activeLine = null;
        if (line != null) {
            line.stop();
            line.flush();
            line.close();
        }
        Thread t = playbackThread;
        playbackThread = null;
        if (t != null) {
            t.interrupt();
            // The wait is bounded at 200 ms, so stop can return while the old thread is still
            // ending.
            try { t.join(200); } catch (InterruptedException ignored) {}
        }
    }

    /**
     * After a natural end the thread dies and this turns false, while currentFile keeps its value
     * until stop.
     */
    public boolean isPlaying() {
        return playbackThread != null && playbackThread.isAlive();
    }

    public String getCurrentFile() {
        return currentFile;
    }

    /**
     * Makes the radio follow the game's music volume setting.
     */
    public void syncVolume() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            volume = mc.options.getSoundSourceVolume(SoundSource.MUSIC);
            applyVolume();
        }
    }

    public void setVolume(float v) {
        volume = v;
        applyVolume();
    }

    /**
     * Converts the linear volume to decibels as 20·log10(v): 1.0 gives 0 dB and 0.5 about -6.02
     * dB. Zero is raised to 0.0001 (-80 dB) to avoid log10(0). The result is clamped to the
     * control's range. Nothing happens without an open line that supports MASTER_GAIN.
     */
    private void applyVolume() {
        SourceDataLine line = activeLine;
        if (line != null && line.isOpen() && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            float safeVol = Math.max(0.0001f, volume);
            float dB = (float) (20.0 * Math.log10(safeVol));
            dB = Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), dB));
            gain.setValue(dB);
        }
    }

    /**
     * Requests 16-bit signed little-endian PCM with the source rate and channel count. The frame
     * size is channels × 2 bytes; for example, stereo at 44100 Hz gives 4-byte frames at 44100
     * frames per second. A missing converter makes getAudioInputStream throw, and the error
     * reaches lastError.
     */
    private void playWav(String filePath) throws Exception {
        try (AudioInputStream raw = AudioSystem.getAudioInputStream(new File(filePath))) {
            AudioFormat base = raw.getFormat();
            AudioFormat pcm = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    base.getSampleRate(), 16,
                    base.getChannels(), base.getChannels() * 2,
                    base.getSampleRate(), false
            );
            try (AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, raw)) {
                playPcmStream(decoded, pcm);
            }
        }
    }

    /**
     * Volume is applied before start so the first samples already play at the current gain. write
     * blocks until the line accepts the data, which paces the 4096-byte read loop to playback.
     */
    private void playPcmStream(AudioInputStream stream, AudioFormat format) throws Exception {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
        SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
        line.open(format);
        activeLine = line;
        applyVolume();
        line.start();

        byte[] buf = new byte[4096];
        int read;
        try {
            while (!stopped && !Thread.currentThread().isInterrupted() && (read = stream.read(buf)) != -1) {
                line.write(buf, 0, read);
            }
        } finally {
            // Only when not stopped are the remaining buffered samples drained and the line
            // closed; after a stop, stop has already closed it.
            if (!stopped) {
                line.drain();
                line.close();
                activeLine = null;
            }
        }
    }

    /**
     * Plays an MP3 file using reflection with a classloader that can see
     * the jlayer library. The library is looked up in:
     *   1. The mod's own classloader
     *   2. The thread context classloader
     *   3. The system classloader
     *   4. As a last resort, the bundled jlayer.bin resource in the mod JAR
     */
    private void playMp3(String filePath) throws Exception {
        // No jlayer type appears in this class's signatures, so the class loads without jlayer;
        // its absence surfaces only here, as an exception.
        ClassLoader cl = resolveJlayerLoader();

        // Load all required classes using the resolved classloader
        Class<?> bitstreamClass = cl.loadClass("javazoom.jl.decoder.Bitstream");
        Class<?> decoderClass   = cl.loadClass("javazoom.jl.decoder.Decoder");
        Class<?> headerClass    = cl.loadClass("javazoom.jl.decoder.Header");
        Class<?> sampleBufferClass = cl.loadClass("javazoom.jl.decoder.SampleBuffer");

        // Get methods
        Method readFrame      = bitstreamClass.getMethod("readFrame");
        Method decodeFrame    = decoderClass.getMethod("decodeFrame", headerClass, bitstreamClass);
        Method closeFrame     = bitstreamClass.getMethod("closeFrame");
        Method closeBitstream = bitstreamClass.getMethod("close");
        Method getBuffer      = sampleBufferClass.getMethod("getBuffer");
        Method getBufferLen   = sampleBufferClass.getMethod("getBufferLength");
        Method getChannels    = sampleBufferClass.getMethod("getChannelCount");
        Method frequency      = headerClass.getMethod("frequency");

        try (FileInputStream fis = new FileInputStream(filePath)) {
            Object bitstream = bitstreamClass.getConstructor(InputStream.class).newInstance(fis);
            Object decoder = decoderClass.getConstructor().newInstance();
            SourceDataLine line = null;

            try {
                while (!stopped && !Thread.currentThread().isInterrupted()) {
                    Object header = readFrame.invoke(bitstream);
                    if (header == null) break;

                    Object output = decodeFrame.invoke(decoder, header, bitstream);

                    // Each readFrame is paired with closeFrame once its frame is decoded, before
                    // the next read.
                    closeFrame.invoke(bitstream);

                    // The line is opened lazily from the first frame's channel count and sample
                    // rate, and later frames are written in that same format.
                    if (line == null) {
                        int ch = (int) getChannels.invoke(output);
                        int rate = (int) frequency.invoke(header);
                        AudioFormat fmt = new AudioFormat(
                                AudioFormat.Encoding.PCM_SIGNED,
                                rate, 16, ch, ch * 2, rate, false
                        );
                        line = (SourceDataLine) AudioSystem.getLine(
                                new DataLine.Info(SourceDataLine.class, fmt)
                        );
                        line.open(fmt);
                        activeLine = line;
                        applyVolume();
                        line.start();
                    }

                    // Only the first getBufferLength samples are valid. Each sample is split low
                    // byte first to match the little-endian format; for example, -2 (0xFFFE)
                    // becomes 0xFE, 0xFF.
                    short[] shorts = (short[]) getBuffer.invoke(output);
                    int len = (int) getBufferLen.invoke(output);
                    byte[] bytes = new byte[len * 2];
                    for (int i = 0; i < len; i++) {
                        bytes[i * 2]     = (byte) (shorts[i] & 0xFF);
                        bytes[i * 2 + 1] = (byte) ((shorts[i] >> 8) & 0xFF);
                    }
                    line.write(bytes, 0, bytes.length);
                }
            } finally {
                // Same drain rule as the WAV path; the bitstream is closed either way.
                if (line != null && !stopped) {
                    line.drain();
                    line.close();
                    activeLine = null;
                }
                closeBitstream.invoke(bitstream);
            }
        }
    }

    /**
     * Resolves a classloader that can see javazoom.jl.* classes.
     * Tries multiple strategies and caches the result.
     */
    private static ClassLoader resolveJlayerLoader() throws Exception {
        // Each strategy probes by loading Bitstream; the first loader that succeeds is cached and
        // returned.
        if (jlayerLoader != null) return jlayerLoader;

        // Strategy 1: mod's own classloader
        try {
            CustomAudioPlayer.class.getClassLoader().loadClass("javazoom.jl.decoder.Bitstream");
            jlayerLoader = CustomAudioPlayer.class.getClassLoader();
            LOGGER.info("MCRadio: jlayer found in mod classloader");
            return jlayerLoader;
        } catch (ClassNotFoundException ignored) {}

        // Strategy 2: thread context classloader
        try {
            ClassLoader ctx = Thread.currentThread().getContextClassLoader();
            // A null context loader falls through to the system loader.
            if (ctx != null) {
                ctx.loadClass("javazoom.jl.decoder.Bitstream");
                jlayerLoader = ctx;
                LOGGER.info("MCRadio: jlayer found in thread context classloader");
                return jlayerLoader;
            }
        } catch (ClassNotFoundException ignored) {}

        // Strategy 3: system class loader
        try {
            ClassLoader sys = ClassLoader.getSystemClassLoader();
            sys.loadClass("javazoom.jl.decoder.Bitstream");
            jlayerLoader = sys;
            LOGGER.info("MCRadio: jlayer found in system classloader");
            return jlayerLoader;
        } catch (ClassNotFoundException ignored) {}

        // Strategy 4: load the bundled jlayer.bin from the mod JAR
        URL resource = CustomAudioPlayer.class.getResource("/assets/mcradio/jlayer.bin");
        if (resource != null) {
            URL jarUrl;
            // A file URL can be used directly. A JAR nested inside the mod JAR cannot be read by
            // URLClassLoader, so it is copied to a temporary .jar that is deleted at JVM exit.
            if ("file".equals(resource.getProtocol())) {
                // Resource is a plain file and can be used directly
                jarUrl = resource;
            } else {
                // Resource is inside a JAR: copy it to a temporary .jar file
                Path tmp = Files.createTempFile("mcradio-jlayer-", ".jar");
                tmp.toFile().deleteOnExit();
                try (InputStream in = resource.openStream()) {
                    Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                }
                jarUrl = tmp.toUri().toURL();
            }
            // With the mod's loader as parent, lookups delegate there first and then fall back to
            // the copied JAR.
            URLClassLoader ucl = new URLClassLoader(
                    new URL[]{jarUrl},
                    CustomAudioPlayer.class.getClassLoader()
            );
            // If the resource lacks Bitstream, the ClassNotFoundException propagates and nothing
            // is cached.
            ucl.loadClass("javazoom.jl.decoder.Bitstream");
            jlayerLoader = ucl;
            LOGGER.info("MCRadio: jlayer loaded from bundled .bin resource");
            return jlayerLoader;
        }

        // Reached only when all four strategies fail; the message ends up in lastError through
        // play's handler.
        throw new RuntimeException("MP3 decoder (jlayer) could not be found. Use .wav files instead.");
    }
}
