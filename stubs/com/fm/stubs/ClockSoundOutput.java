/*
 * Stand-in for the sound device (the audio output the player plays tracks on).
 *
 * There is no sound here: a track is "played" as a clock. The position advances in real time while
 * playing, stops on pause, jumps on seek, and when it reaches the track's duration the end of the
 * track is reported to the listener (the player), exactly once per started track. Nothing is heard,
 * so the volume changes nothing.
 */
package com.fm.stubs;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps a position as a base position plus the System.nanoTime time elapsed since the last start,
 * with all state guarded by one lock. Each restart or cancel of the end timer bumps the
 * generation, so only the timer from the latest start can end the track. A timer that fires before
 * the clock reaches the duration schedules itself again for the time that is left. Timers run on
 * one daemon thread, and the end listener is called after the lock is released, so it may call
 * back into this object.
 */
public class ClockSoundOutput {

    /**
     * Told when the track that was started reaches its end.
     */
    public interface EndListener {
        void onTrackEnd(String trackFile);
    }

    private static final AtomicLong THREAD_COUNTER = new AtomicLong(0L);

    private final Object lock = new Object();

    private final ScheduledExecutorService clock;

    private EndListener endListener;

    private String trackFile = null;
    private long durationMs = 0L;
    /**
     * Position at the moment playing was last started (or the paused position).
     */
    private long basePositionMs = 0L;
    private long startedAtNanos = 0L;
    private boolean playing = false;
    private boolean ended = false;

    /**
     * Changes with every start, seek, pause and stop, so a stale end timer does nothing.
     */
    private long generation = 0L;
    private ScheduledFuture<?> endFuture = null;

    public ClockSoundOutput() {
        clock = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "clock-sound-output-" + THREAD_COUNTER.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public void setEndListener(EndListener endListener) {
        synchronized (lock) {
            this.endListener = endListener;
        }
    }

    /**
     * Opens the track file and starts playing it from startPositionMs. The file must exist, as a
     * real device would need to read it.
     */
    public void play(String trackFile, long durationMs, long startPositionMs) throws FileNotFoundException {
        if (trackFile == null || !new File(trackFile).isFile()) {
            throw new FileNotFoundException("No track file: " + trackFile);
        }
        synchronized (lock) {
            this.trackFile = trackFile;
            this.durationMs = Math.max(0L, durationMs);
            this.basePositionMs = clamp(startPositionMs, this.durationMs);
            this.ended = false;
            startClockLocked();
        }
    }

    public void pause() {
        synchronized (lock) {
            if (playing) {
                basePositionMs = currentPositionLocked();
                playing = false;
                cancelEndTimerLocked();
            }
        }
    }

    /**
     * Continues a paused track. Nothing happens without a track or after its end.
     */
    public void resume() {
        synchronized (lock) {
            if (!playing && trackFile != null && !ended) {
                startClockLocked();
            }
        }
    }

    public void seek(long positionMs) {
        synchronized (lock) {
            if (trackFile == null) {
                return;
            }
            basePositionMs = clamp(positionMs, durationMs);
            ended = false;
            if (playing) {
                startClockLocked();
            }
        }
    }

    /**
     * Closes the track; the position goes back to 0 and no end is reported for it.
     */
    public void stop() {
        synchronized (lock) {
            cancelEndTimerLocked();
            playing = false;
            trackFile = null;
            durationMs = 0L;
            basePositionMs = 0L;
            ended = false;
        }
    }

    public void release() {
        stop();
        clock.shutdownNow();
    }

    public boolean isPlaying() {
        synchronized (lock) {
            return playing;
        }
    }

    public String getTrackFile() {
        synchronized (lock) {
            return trackFile;
        }
    }

    public long getPositionMs() {
        synchronized (lock) {
            return currentPositionLocked();
        }
    }

    public long getDurationMs() {
        synchronized (lock) {
            return durationMs;
        }
    }

    /**
     * 0..1; nothing is heard, so it changes nothing.
     */
    public void setVolume(double volume) {
    }

    private void startClockLocked() {
        cancelEndTimerLocked();
        playing = true;
        startedAtNanos = System.nanoTime();
        final long myGeneration = generation;
        long remainingMs = Math.max(0L, durationMs - basePositionMs);
        endFuture = clock.schedule(() -> onEndTimer(myGeneration), remainingMs, TimeUnit.MILLISECONDS);
    }

    private void cancelEndTimerLocked() {
        generation++;
        if (endFuture != null) {
            endFuture.cancel(false);
            endFuture = null;
        }
    }

    private void onEndTimer(long timerGeneration) {
        EndListener listener;
        String endedFile;
        synchronized (lock) {
            if (timerGeneration != generation || !playing) {
                return;
            }
            long position = currentPositionLocked();
            if (position < durationMs) {
                // woke up early: wait for the rest
                final long myGeneration = generation;
                endFuture = clock.schedule(() -> onEndTimer(myGeneration), durationMs - position, TimeUnit.MILLISECONDS);
                return;
            }
            basePositionMs = durationMs;
            playing = false;
            ended = true;
            endFuture = null;
            listener = endListener;
            endedFile = trackFile;
        }
        if (listener != null) {
            listener.onTrackEnd(endedFile);
        }
    }

    private long currentPositionLocked() {
        if (!playing) {
            return basePositionMs;
        }
        long elapsedMs = (System.nanoTime() - startedAtNanos) / 1_000_000L;
        return clamp(basePositionMs + elapsedMs, durationMs);
    }

    private static long clamp(long value, long max) {
        return Math.max(0L, Math.min(max, value));
    }
}
