/* Stand-in for WebRTC's YUV helper (not served by any registry): I420Rotate in plain Java, writing the planes packed into dst. */
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    /**
     * Unlike WebRTC, which checks dst capacity first and throws IllegalArgumentException, this
     * stub checks nothing: too small a dst fails partway in put with IndexOutOfBoundsException.
     */
    public static void I420Rotate(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int srcWidth,
                                  int srcHeight, int rotationMode) {
        int chromaWidth = (srcWidth + 1) / 2;
        int chromaHeight = (srcHeight + 1) / 2;
        int offset = rotatePlane(srcY, srcStrideY, srcWidth, srcHeight, dst, 0, rotationMode);
        offset = rotatePlane(srcU, srcStrideU, chromaWidth, chromaHeight, dst, offset, rotationMode);
        rotatePlane(srcV, srcStrideV, chromaWidth, chromaHeight, dst, offset, rotationMode);
    }

    private static int rotatePlane(ByteBuffer src, int stride, int width, int height, ByteBuffer dst,
                                   int offset, int rotation) {
        int dstWidth = rotation % 180 == 0 ? width : height;
        int dstHeight = rotation % 180 == 0 ? height : width;
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int srcX = rotation == 90 ? y : rotation == 180 ? width - 1 - x : rotation == 270 ? width - 1 - y : x;
                int srcY = rotation == 90 ? height - 1 - x : rotation == 180 ? height - 1 - y : rotation == 270 ? x : y;
                dst.put(offset + y * dstWidth + x, src.get(srcY * stride + srcX));
            }
        }
        return offset + dstWidth * dstHeight;
    }
}
