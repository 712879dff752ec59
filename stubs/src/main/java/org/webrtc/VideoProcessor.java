/* Stand-in for WebRTC's video processor type (not served by any registry). */
package org.webrtc;

public interface VideoProcessor {
}
