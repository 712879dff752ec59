/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated video capturer. */
package owt.base;

public interface e0 {
    void startCapture(int width, int height, int fps);

    void stopCapture() throws InterruptedException;

    void dispose();
}
