// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package object;

/** Media statistics of the current call. */
public class StreamInfo {
    private final VideoStreamInfo videoStreamInfo;
    private final AudioStreamInfo audioStreamInfo;
    private final VideoStreamInfo dataStreamInfo;

    public StreamInfo(VideoStreamInfo video, AudioStreamInfo audio, VideoStreamInfo data) {
        videoStreamInfo = video;
        audioStreamInfo = audio;
        dataStreamInfo = data;
    }

    public VideoStreamInfo getVideoStreamInfo() {
        return videoStreamInfo;
    }

    public AudioStreamInfo getAudioStreamInfo() {
        return audioStreamInfo;
    }

    public VideoStreamInfo getDataStreamInfo() {
        return dataStreamInfo;
    }
}
