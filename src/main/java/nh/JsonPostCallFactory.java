/*
 * Builds unstarted OkHttp calls that POST a JSON string to a URL, through one lazily created
 * shared factory.
 */
package nh;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class JsonPostCallFactory {
    public static JsonPostCallFactory instance;

    public static JsonPostCallFactory getInstance() {
        if (instance == null) {
            instance = new JsonPostCallFactory();
        }
        return instance;
    }

    public Call newJsonPostCall(String url, String jsonBody) {
        // Each call gets a fresh client with 90-second connect and read timeouts, so nothing is
        // shared between calls.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody);

        Request request = new Request.Builder()
                .url(url)
                .method("POST", requestBody)
                .addHeader("Content-Type", "application/json").build();

        // The call is returned unexecuted; the caller must execute or enqueue it.
        return okHttpClient.newCall(request);
    }
}
