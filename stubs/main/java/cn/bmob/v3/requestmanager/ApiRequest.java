// Part of the small Bmob SDK replacement: POSTs a RequestInfo's data as JSON and reads the reply.
package cn.bmob.v3.requestmanager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import request.RequestInfo;

public class ApiRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    private final byte[] body;

    public ApiRequest(RequestInfo request, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        // System property "bmob.server" (e.g. http://127.0.0.1:8080) replaces the https://api.example base.
        super(request.method, request.url.replace("https://api.example",
                System.getProperty("bmob.server", "https://api.example")), errorListener);
        this.listener = listener;
        this.body = new JSONObject(request.data).toString().getBytes(StandardCharsets.UTF_8);
        // Volley keys its cache on the URL alone, so these POSTs are never cached.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(RequestManager.decodeBytes(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
