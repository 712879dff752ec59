/*
 * Receives WebRTC video frames as a VideoSink and turns them into fixed-size I420 byte arrays that
 * callers pull with pollVideoFrame. Frames are released unused until start() is called. Each
 * accepted frame goes first to a render thread, which center-crops and scales it to the output
 * size. It then goes to a file thread, which rotates it into a shared buffer and queues a copy.
 * stop() shuts down the render thread and then the file thread.
 */
package org.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoRecorderController implements VideoSink {

    private static final String TAG = "VideoRecorderController";


    protected final int outputFileWidth;
    protected final int outputFileHeight;
    private final int outputFrameSize;
    /**
     * Reused for every frame on the file thread; the queue receives copies, so later frames never
     * change bytes already queued.
     */
    private final ByteBuffer outputFrameBuffer;
    private final HandlerThread renderThread;
    private final Handler renderThreadHandler;
    private final HandlerThread fileThread;
    private final Handler fileThreadHandler;
    private static final int QUEUE_MAX_COUNT = 100;
    /**
     * Bounded at QUEUE_MAX_COUNT; offer() drops a new frame while 100 unpolled frames are waiting.
     */
    private LinkedBlockingQueue<byte[]> mVideoBytesQueue;

    public VideoRecorderController(int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        // Odd sizes are rejected because the U and V planes are half width and half height.
        if (outputFileWidth % 2 == 1 || outputFileHeight % 2 == 1) {
            throw new IllegalArgumentException("Does not support uneven width or height");
        }

        this.outputFileWidth = outputFileWidth;
        this.outputFileHeight = outputFileHeight;
        // I420 size is a full-resolution Y plane plus U and V planes at a quarter each, e.g.
        // 640×480 gives 460,800 bytes.
        outputFrameSize = outputFileWidth * outputFileHeight * 3 / 2;
        outputFrameBuffer = ByteBuffer.allocateDirect(outputFrameSize);


        renderThread = new HandlerThread("VideoFileRendererRenderThread");
        renderThread.start();
        renderThreadHandler = new Handler(renderThread.getLooper());


        fileThread = new HandlerThread("VideoFileRendererFileThread");
        fileThread.start();


        mVideoBytesQueue = new LinkedBlockingQueue<>(QUEUE_MAX_COUNT);
        fileThreadHandler = new Handler(fileThread.getLooper());
    }

    /**
     * Crops the frame around its center to the output aspect ratio, scales it and converts it to
     * I420 before handing off. For a 90 or 270 rotation the target width and height swap, so the
     * rotated result is outputFileWidth × outputFileHeight.
     */
    private void renderFrameOnRenderThread(VideoFrame frame) {
        final VideoFrame.Buffer buffer = frame.getBuffer();
        final int rotatedOutputWidth = frame.getRotation() % 180 == 0 ? outputFileWidth : outputFileHeight;
        final int rotatedOutputHeight = frame.getRotation() % 180 == 0 ? outputFileHeight : outputFileWidth;
        final float frameAspectRatio = buffer.getWidth() / (float) buffer.getHeight();
        final float fileAspectRatio = rotatedOutputWidth / (float) rotatedOutputHeight;

        int cropWidth = buffer.getWidth();
        int cropHeight = buffer.getHeight();


        // Trims whichever side is too long. A 640×480 file and a 1280×720 frame at rotation 0 give
        // 1.333 < 1.778, so cropWidth = 1280 × 0.75 = 960, taken from x = 160, y = 0, and scaled
        // to 640×480.
        if (fileAspectRatio > frameAspectRatio) {
            final float scaleFactor = frameAspectRatio / fileAspectRatio;
            cropHeight *= scaleFactor;
        } else {
            final float scaleFactor = fileAspectRatio / frameAspectRatio;
            cropWidth *= scaleFactor;
        }




        final VideoFrame.Buffer scaledBuffer = buffer.cropAndScale(
                (buffer.getWidth() - cropWidth) / 2, (buffer.getHeight() - cropHeight) / 2,
                cropWidth, cropHeight, rotatedOutputWidth, rotatedOutputHeight);

        // Balances the retain taken in onFrame once the scaled copy exists.
        frame.release();
        final VideoFrame.I420Buffer i420 = scaledBuffer.toI420();
        scaledBuffer.release();

        fileThreadHandler.post(() -> {
            YuvHelper.I420Rotate(i420.getDataY(), i420.getStrideY(), i420.getDataU(), i420.getStrideU(),
                    i420.getDataV(), i420.getStrideV(), outputFrameBuffer, i420.getWidth(),
                    i420.getHeight(), frame.getRotation());
            i420.release();
            // Copies the whole buffer so the queued array stays fixed while the next frame
            // overwrites the buffer.
            byte[] frameBytes = Arrays.copyOfRange(outputFrameBuffer.array(), outputFrameBuffer.arrayOffset(),
                    outputFrameBuffer.capacity() + outputFrameBuffer.arrayOffset());
            mVideoBytesQueue.offer(frameBytes);
        });

    }

    @Override
    public void onFrame(VideoFrame frame) {
        // The retain keeps the buffer alive across the thread hop, and each path on the render
        // thread releases it.
        frame.retain();
        renderThreadHandler.post(() -> {
            // Read when the task runs, so frames still pending after stop() clears the flag are
            // released instead of rendered.
            if (start)
                renderFrameOnRenderThread(frame);
            else
                frame.release();
        });
    }

    /**
     * Non-blocking: returns the oldest queued frame, or null when none is waiting.
     */
    public byte[] pollVideoFrame() {
        if (mVideoBytesQueue != null)
            return mVideoBytesQueue.poll();
        return null;
    }

    private boolean start = false;

    public void start()
    {
        start = true;
    }

    /**
     * The render thread quits after the work already posted to it. quitSafely() on the file thread
     * lets its pending posts run first, and join() waits for them to finish.
     */
    public void stop() {
        // Cleared first so frames still pending on the render thread are released rather than
        // processed.
        start = false;
        final CountDownLatch cleanupBarrier = new CountDownLatch(1);
        renderThreadHandler.post(() -> {
            renderThread.quit();
            cleanupBarrier.countDown();
        });
        // Blocks the caller until the render thread has reached its quit task.
        ThreadUtils.awaitUninterruptibly(cleanupBarrier);
        fileThread.quitSafely();
        try {
            fileThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logging.e("VideoFileRenderer", "Interrupted while waiting for the write to disk to complete.", e);
        }
    }
}
