// Replacement for Android's legacy android.net.http.AndroidHttpClient, handing on to Apache HttpClient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
  private final DefaultHttpClient client = new DefaultHttpClient();

  public static AndroidHttpClient newInstance(String userAgent) {
    final AndroidHttpClient result = new AndroidHttpClient();
    // Sets only the user agent; Android's version also sets timeouts and turns off redirect
    // following.
    HttpProtocolParams.setUserAgent(result.client.getParams(), userAgent);
    return result;
  }

  public HttpResponse execute(HttpUriRequest request) throws IOException {
    return client.execute(request);
  }

  public void close() {
    client.getConnectionManager().shutdown();
  }
}
