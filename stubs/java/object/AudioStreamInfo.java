// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package object;

/** Audio statistics; the bitrates are in bit/s, and a stream without bitrate has no codec. */
public class AudioStreamInfo {
    private final int bitRate;

    public AudioStreamInfo(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getDecodeProtocol() { return bitRate > 0 ? "OPUS" : ""; }
    public String getEncodeProtocol() { return bitRate > 0 ? "OPUS" : ""; }
    public int getRecvBitRate() { return bitRate; }
    public int getSendBitRate() { return bitRate; }
    /**
     * Loss, jitter and delay stay zero here; the SDK reports measured values.
     */
    public float getfRecvLossFraction() { return 0f; }
    public float getfSendLossFraction() { return 0f; }
    public int getfRecvJitter() { return 0; }
    public int getfSendJitter() { return 0; }
    public int getfRecvDelay() { return 0; }
    public int getfSendDelay() { return 0; }
}
