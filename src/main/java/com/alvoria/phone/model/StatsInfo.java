/*
 * Mutable holder for one set of media statistics (loss, bitrate, jitter, delay, frame rate,
 * resolution, codec), tagged by statsFrom and gathered into a StatsList. No method computes or
 * validates anything, and each setter stores its argument as given.
 */
package com.alvoria.phone.model;

public class StatsInfo {
    /**
     * Numeric fields start at zero and strings at null until they are set, so a figure that was
     * never set reads the same as a real zero.
     */
    private String statsFrom;
    /**
     * packetLoss is a float and bitrate a long, unlike the int fields, and this class enforces no
     * unit or range on them.
     */
    private float packetLoss;
    private long bitrate;
    private int jitter;
    private int delay;
    private int fps;
    private String resolution;
    private String codec;

    public long getBitrate() {
        return bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public int getDelay() {
        return delay;
    }

    public int getFps() {
        return fps;
    }

    public int getJitter() {
        return jitter;
    }

    public float getPacketLoss() {
        return packetLoss;
    }

    public String getResolution() {
        return resolution;
    }

    public String getStatsFrom() {
        return statsFrom;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public void setPacketLoss(float packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setStatsFrom(String statsFrom) {
        this.statsFrom = statsFrom;
    }
}
