// Replacement for the app's back-end servers, for tests and the start command: a netty-socketio
// server on a free loopback port that stops at once; the ECM signalling server and the conference
// room server each run on one.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

final class LoopbackSocketIo extends SocketIOServer {
    private EventLoopGroup[] groups;

    LoopbackSocketIo() {
        super(configuration());
    }

    private static Configuration configuration() {
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(0);
        return c;
    }

    @Override
    protected void applyConnectionOptions(ServerBootstrap b) {
        super.applyConnectionOptions(b);
        groups = new EventLoopGroup[]{b.config().group(), b.config().childGroup()};
    }

    /** Starts it once its listeners are added; the port it got. */
    int open() {
        ChannelFuture bound = (ChannelFuture) startAsync().syncUninterruptibly();
        return ((InetSocketAddress) bound.channel().localAddress()).getPort();
    }

    /** At once: a graceful wait counts on a clock that Robolectric holds still while the test waits here. */
    @Override
    public void stop() {
        for (EventLoopGroup g : groups) {
            g.shutdownGracefully(0, 0, TimeUnit.MILLISECONDS).syncUninterruptibly();
        }
        super.stop();
    }
}
