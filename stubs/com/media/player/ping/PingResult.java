// Stand-in for the player SDK's ping result (com.media.player.ping), which no registry serves:
// called members only, the figures of one ping run.
package com.media.player.ping;

public class PingResult {

    private String address;
    private int delay;
    private int jitter;
    private int packetLoss;

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getJitter() {
        return jitter;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }
}
