/*
 * Runs HandshakeClient.handshake against a local JDK HttpServer and against a port with no
 * listener, waiting on a latch for the callback. The client must POST to /socket.io/1/ whatever
 * path the configured address has, and hand the reply body unchanged to the callback. A refused
 * connection arrives as an IOException with a null body.
 */
package socketio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandshakeClientTest {
  /**
   * Written on the server's handler thread; error and result instead reach the test thread through
   * the latch's countDown and await.
   */
  private volatile String request;
  private Exception error;
  private String result;

  private void handshake(int port) throws InterruptedException {
    final CountDownLatch done = new CountDownLatch(1);
    new HandshakeClient().handshake(new HandshakeClient.ServerConfig("http://127.0.0.1:" + port + "/anything"), (e, body) -> {
      error = e;
      result = body;
      done.countDown();
    });
    // Fails the test if the callback hasn't run within 10 seconds.
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  @Test
  public void postsToHandshakePathAndPassesBody() throws Exception {
    final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
      final byte[] body = "sid:60:60:websocket".getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      handshake(server.getAddress().getPort());
    } finally {
      server.stop(0);
    }
    assertNull(error);
    assertEquals("sid:60:60:websocket", result);
    assertEquals("POST /socket.io/1/", request);
  }

  @Test
  public void passesConnectionFailureToCallback() throws Exception {
    final int port;
    // Binds a free port and closes it at once, so the handshake meets a port with nothing
    // listening.
    try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
      port = socket.getLocalPort();
    }
    handshake(port);
    assertTrue(error instanceof IOException);
    assertNull(result);
  }
}
