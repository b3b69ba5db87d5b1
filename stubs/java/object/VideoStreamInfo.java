// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package object;

/** Video (or shared-content) statistics; the bitrates are in bit/s. */
public class VideoStreamInfo {
    private final int bitRate;

    public VideoStreamInfo(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Any positive bitrate gives fixed codec, size and 30 fps and zero loss, jitter and delay.
     */
    public String getDecodeName() { return bitRate > 0 ? "H.264" : ""; }
    public String getEncodeName() { return bitRate > 0 ? "H.264" : ""; }
    public String getDecoderSize() { return bitRate > 0 ? "1280*720" : ""; }
    public String getEncoderSize() { return bitRate > 0 ? "1280*720" : ""; }
    public int getRecvFrameRate() { return bitRate > 0 ? 30 : 0; }
    public int getSendFrameRate() { return bitRate > 0 ? 30 : 0; }
    public int getVideoRecvBitRate() { return bitRate; }
    public int getVideoSendBitRate() { return bitRate; }
    public float getVideoRecvLossFraction() { return 0f; }
    public float getVideoSendLossFraction() { return 0f; }
    public int getVideoRecvJitter() { return 0; }
    public int getVideoSendJitter() { return 0; }
    public int getVideoRecvDelay() { return 0; }
    public int getVideoSendDelay() { return 0; }
}
