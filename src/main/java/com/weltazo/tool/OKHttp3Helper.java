package com.weltazo.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.weltazo.inf.NetListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttpClient for the SDK. Replies come back on the main thread; a network failure or a
 * non-2xx reply goes to onFailure.
 */
public class OKHttp3Helper {
	private static OKHttp3Helper instance;
	private final OkHttpClient client = new OkHttpClient();

	public static synchronized OKHttp3Helper getInstance() {
		if (instance == null) {
			instance = new OKHttp3Helper();
		}
		return instance;
	}

	public void get(String url, NetListener listener) {
		enqueue(new Request.Builder().url(url).build(), listener, new Handler(Looper.getMainLooper())::post);
	}

	public void post(Activity activity, String url, Map<String, String> params, NetListener listener) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.add(entry.getKey(), entry.getValue());
		}
		enqueue(new Request.Builder().url(url).post(form.build()).build(), listener, activity::runOnUiThread);
	}

	private void enqueue(Request request, final NetListener listener, final Executor main) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				main.execute(() -> listener.onFailure(call, e));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (Response r = response) {
					if (!r.isSuccessful()) {
						throw new IOException("HTTP " + r.code());
					}
					String body = r.body().string();
					main.execute(() -> listener.onSuccess(call, body));
				} catch (IOException e) {
					onFailure(call, e);
				}
			}
		});
	}
}
