/* Stand-in for the media SDK's HD camera capturer (not served by any registry): the one camera capturer under this name. */
package capture.camera;

public class HdCameraCapturer extends media.capture.CameraCapturer {
}
