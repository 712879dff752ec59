/* Stand-in for WebRTC's video sink (not served by any registry). */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
