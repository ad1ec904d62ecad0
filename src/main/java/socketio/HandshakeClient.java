/*
 * Performs a socket.io handshake over HTTP on Android. A ServerConfig rewrites the server address
 * to the handshake path, and handshake posts to that address from an AsyncTask. Either the
 * response body, read in full by readAll, or the failure goes to the Callback on the background
 * thread, not on the UI thread.
 */
package socketio;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public final class HandshakeClient {
  public static interface Callback {

    /**
     * Receives exactly one of two outcomes: an exception with a null result, or a null exception
     * with the body.
     */
    void onResult(Exception e, String result);

  }

  public static final class ServerConfig {
    /**
     * The public constructor chains down to the three-argument one and leaves session and headers
     * null.
     */
    public ServerConfig(String uri) {
      this(uri, null);
    }

    private ServerConfig(String uri,
			       String session) {
      this(uri, null, null);
    }

    private ServerConfig(String uri,
			       String session,
			       List<BasicNameValuePair> headers) {
      	// Replaces any path with /socket.io/1/ and keeps the scheme, host and port, so
      	// host:3000/chat becomes host:3000/socket.io/1/.
      	this.uri = Uri.parse(uri).buildUpon().encodedPath("/socket.io/1/").build().toString();
      this.session = session;

      this.headers = null;
    }

    public final String getUri() {
      return uri;
    }

    public final String getSession() {
      return session;
    }

    public final List<BasicNameValuePair> getHeaders() {
      return headers;
    }

    private String uri;
    private String session;
    private List<BasicNameValuePair> headers;
  }

  public HandshakeClient() {
  }

  /**
   * Posts to the socket.io handshake url in the background and passes the response body to the callback.
   * @param config Socket.IO server data
   * @param callback Callback for result
   */
  public final void handshake(final ServerConfig config, final Callback callback) {
    new AsyncTask() {

      @Override
      protected final Object doInBackground (Object...noargs) {
        return sendRequest();
      }
        
        private Void sendRequest() {
            // A new client is made for each handshake and closed in the finally block whatever the
            // outcome.
            final AndroidHttpClient client = AndroidHttpClient.newInstance("android-websockets-2.0");
            final HttpPost post = new HttpPost(config.getUri());

            addHeaders(post, config.getHeaders());

            // On an IOException or an error status the callback gets the exception; otherwise it
            // gets the body. A null callback drops the result.
            try {
                final HttpResponse response = client.execute(post);
                // An error status is a failed handshake, whatever its body holds.
                if (response.getStatusLine().getStatusCode() >= 400) {
                    throw new IOException(response.getStatusLine().toString());
                }
                // The body bytes are decoded with the platform default charset.
                final String body = new String(readAll(response.getEntity().getContent()));

                if (callback != null) {
                    callback.onResult(null, body);
                }
            } catch (IOException e) {
                if (callback != null) {
                    callback.onResult(e, null);
                }
                return null;
            }
            finally {
                client.close();
            }
            return null;
        }

      // A null header list adds nothing to the request.
      private void addHeaders(final HttpRequest request, final List<BasicNameValuePair> headers) {
        if (headers != null) {
          for (final BasicNameValuePair pair: headers) {
            request.addHeader(pair.getName(), pair.getValue());
          }
        }
      }
    }.execute(new Void[0]);
  }
  
  /**
   * Reads in 1024-byte chunks until the end of the stream, so a body of unknown length is
   * collected whole; an empty body gives an empty array.
   */
  private static byte[] readAll(final InputStream stream) throws IOException {
    final DataInputStream dataInputStream = new DataInputStream(stream);
    final byte[] buffer = new byte[1024];
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    for (int read; (read = dataInputStream.read(buffer)) != -1; ) output.write(buffer, 0, read);
    return output.toByteArray();
  }
}
