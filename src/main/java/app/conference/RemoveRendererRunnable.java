/*
 * Posted by SubscribeCallback; on the main thread it removes the stream's view, doing nothing when
 * viewManager is null.
 */
package app.conference;

class RemoveRendererRunnable implements Runnable {

    final SubscribeCallback owner;

    RemoveRendererRunnable(SubscribeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.room.viewManager != null) {
            owner.room.viewManager.removeStreamView(owner.stream);
        }
    }
}
