/*
 * Posted by StreamListener; on the main thread it removes the stream's view through the join
 * callback's room, skipping a null viewManager.
 */
package app.conference;

class RendererRemovalRunnable implements Runnable {

    final StreamListener owner;

    RendererRemovalRunnable(StreamListener streamListener) {
        this.owner = streamListener;
    }

    @Override
    public void run() {
        if (owner.joinCallback.room.viewManager != null) {
            owner.joinCallback.room.viewManager.removeStreamView(owner.stream);
        }
    }
}
