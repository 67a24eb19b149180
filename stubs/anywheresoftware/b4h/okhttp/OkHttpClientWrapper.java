// Stand-in for B4A's OkHttp library (own code, not the library): hands each request on to okhttp3 and raises
// <EventName>_ResponseSuccess / _ResponseError, and the response's _StreamFinish, on the main looper.
package anywheresoftware.b4h.okhttp;

import android.os.Handler;
import android.os.Looper;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Requests can only be GET or POST here, unlike B4A's library, which also offers PUT, DELETE, HEAD
 * and PATCH.
 */
public class OkHttpClientWrapper {
    private OkHttpClient client;
    private String eventName;

    private static void raise(BA ba, Object sender, String event, Object... params) {
        new Handler(Looper.getMainLooper()).post(() -> ba.raiseEvent(sender, event, params));
    }

    public void Initialize(String eventName) {
        client = new OkHttpClient();
        this.eventName = eventName;
    }

    public void Execute(BA ba, OkHttpRequest request, int taskId) {
        ExecuteCredentials(ba, request, taskId, "", "");
    }

    /** Sends Basic credentials when a user name is given. */
    public void ExecuteCredentials(BA ba, OkHttpRequest request, int taskId, String userName, String password) {
        Request.Builder b = request.builder();
        if (userName.length() > 0) b.header("Authorization", Credentials.basic(userName, password));
        client.newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                raise(ba, OkHttpClientWrapper.this, eventName + "_responseerror", null, e.toString(), -1, taskId);
            }

            @Override
            public void onResponse(Call call, Response r) {
                OkHttpResponse response = new OkHttpResponse();
                response.setObject(r);
                if (r.isSuccessful()) {
                    raise(ba, OkHttpClientWrapper.this, eventName + "_responsesuccess", response, taskId);
                } else {
                    // The body is closed before the error event, and the response has no
                    // ErrorResponse, so unlike B4A the error body cannot be read.
                    r.close();
                    raise(ba, OkHttpClientWrapper.this, eventName + "_responseerror", response, r.message(), r.code(), taskId);
                }
            }
        });
    }

    public static class OkHttpRequest {
        private String url;
        private String method;
        private String contentType = "application/octet-stream";
        private InputStream data;
        private long length;

        public void InitializeGet(String url) {
            this.url = url;
            method = "GET";
            data = null;
        }

        public void InitializePost(String url, InputStream data, int length) {
            this.url = url;
            method = "POST";
            this.data = data;
            this.length = length;
        }

        public void InitializePost2(String url, byte[] data) {
            InitializePost(url, new ByteArrayInputStream(data), data.length);
        }

        public void SetContentType(String contentType) {
            this.contentType = contentType;
        }

        Request.Builder builder() {
            RequestBody body = data == null ? null : new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.get(contentType);
                }

                @Override
                public long contentLength() {
                    return length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.writeAll(Okio.source(data));
                }
            };
            return new Request.Builder().url(url).method(method, body);
        }
    }

    public static class OkHttpResponse extends AbsObjectWrapper<Response> {
        public long getContentLength() {
            return getObject().body().contentLength();
        }

        /** Copies the body into the output on another thread, then raises EventName_StreamFinish (Success, TaskId). */
        public void GetAsynchronously(BA ba, String eventName, OutputStream output, boolean closeOutput, int taskId) {
            new Thread(() -> {
                boolean success = false;
                try (Response r = getObject(); OutputStream closing = closeOutput ? output : null) {
                    r.body().byteStream().transferTo(output);
                    success = true;
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                raise(ba, this, eventName + "_streamfinish", success, taskId);
            }).start();
        }
    }
}
