package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.ilongyuan.encryption.EncryptionTool;
import com.weltazo.constant.Constant;
import com.weltazo.constant.VariableConfig;
import com.weltazo.database.DatabaseHelper;
import com.weltazo.model.LocationData;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// One MockWebServer stands for both servers, reached as the JVM's HTTP proxy.
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private static MockWebServer server;
	private Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MockWebServer();
		server.start();
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		resetStatic(LocationManager.class, "instance");
		resetStatic(SendDataPool.class, "mPool");
		SendDataPool.isSending = false;
		SendDataPool.onSendListener = null;
		VariableConfig.encodeMap.clear();
		server.setDispatcher(new QueueDispatcher());
		while (server.takeRequest(1, TimeUnit.MILLISECONDS) != null) {
		}
	}

	@Test
	public void locationLookupAnswersOnceThenFromMemory() throws Exception {
		server.enqueue(new MockResponse().setBody("中国|0|广东省|深圳市|电信|1.2.3.4"));
		LocationData d = locate();
		assertEquals("CN 中国 广东省 深圳市 1.2.3.4 en US", d.getCountryCode() + " " + d.getCountry() + " " + d.getRegion()
				+ " " + d.getCity() + " " + d.getIp() + " " + d.getLanguage() + " " + d.getLanguageCountryCode());
		assertEquals("CN", LocationManager.DefaultCountryCode);
		assertEquals("1.2.3.4", LocationManager.DefaultIP);
		assertEquals("GET http://iplookup.example/api/v2/ip2region HTTP/1.1", take().getRequestLine());
		assertEquals("深圳市", locate().getCity());
		assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void failedLookupsStopAtThreeThenUseSavedReplyElseUnknown() throws Exception {
		assertEquals("unknown", locateFailingThreeTimes().getCountry());

		resetStatic(LocationManager.class, "instance");
		server.enqueue(new MockResponse().setBody("Japan|0|Tokyo|Tokyo|x|5.6.7.8"));
		locate();
		take();
		resetStatic(LocationManager.class, "instance");
		LocationData d = locateFailingThreeTimes();
		assertEquals("JP 5.6.7.8", d.getCountryCode() + " " + d.getIp());
	}

	@Test
	public void readyDataSendsOneEncryptedBatchPerAppId() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		LocationManager.DefaultCountryCode = "CN";
		LocationManager.DefaultIP = "1.2.3.4";
		addRow("x", "WAIT");
		addRow("x", "WAIT");
		addRow("y", "FAIL");
		sql("INSERT INTO app_id VALUES (?)", "a2");
		int[] sent = {-1};
		SendDataPool.onSendListener = count -> sent[0] = count;
		SendDataPool pool = SendDataPool.getSdkCenterInit(activity);
		pool.roleId = "role-7";
		server.enqueue(new MockResponse().setBody("{\"code\":0}"));
		pool.readyData();
		idleUntil(() -> sent[0] == 3);

		RecordedRequest post = take();
		assertEquals("POST " + Constant.getHost() + Constant.URL_ADD_BASE64 + " HTTP/1.1", post.getRequestLine());
		JSONObject batch = decrypt(post);
		JSONArray data = batch.getJSONArray("data");
		assertEquals(2, data.length());
		assertEquals(Set.of("x", "y"), Set.of(data.getString(0), data.getString(1)));
		assertEquals("a1 role-7 CN 1.2.3.4 android-1 android-1", String.join(" ", batch.getString("appId"), batch.getString("roleId"),
				batch.getString("country"), batch.getString("ip"), batch.getString("deviceId"), batch.getString("idfaimei")));
		assertEquals("SUCCESSS SUCCESSS SUCCESSS", statuses());
		assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void refusedBatchesStayFailAndGoOutAgainWithEncodeMapApplied() throws Exception {
		VariableConfig.encodeMap.put("secret-\\d", "masked");
		addRow("secret-1", "WAIT");
		SendDataPool pool = SendDataPool.getSdkCenterInit(activity);
		int before = server.getRequestCount();
		server.enqueue(new MockResponse().setBody("{\"code\":1}"));
		server.enqueue(new MockResponse().setResponseCode(500));
		for (int n = 1; n <= 2; n++) {
			final int sent = before + n;
			pool.readyData();
			idleUntil(() -> server.getRequestCount() == sent && statuses().equals("FAIL"));
			assertEquals("[\"masked\"]", decrypt(take()).getJSONArray("data").toString());
		}
	}

	@Test
	public void poolSendsByItselfEvery60Seconds() throws Exception {
		addRow("x", "WAIT");
		server.enqueue(new MockResponse().setBody("{\"code\":0}"));
		SendDataPool.getSdkCenterInit(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		idleUntil(() -> statuses().equals("SUCCESSS"));
	}

	private LocationData locate() throws Exception {
		List<LocationData> got = new ArrayList<>();
		LocationManager.getLocation(activity, got::add);
		idleUntil(() -> !got.isEmpty());
		return got.get(0);
	}

	private LocationData locateFailingThreeTimes() throws Exception {
		for (int i = 0; i < 3; i++) {
			server.enqueue(new MockResponse().setResponseCode(500));
		}
		LocationData d = locate();
		for (int i = 0; i < 3; i++) {
			take();
		}
		assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
		return d;
	}

	private static RecordedRequest take() throws InterruptedException {
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertNotNull(request);
		return request;
	}

	private static void resetStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	private void addRow(String data, String status) {
		sql("INSERT OR IGNORE INTO app_id VALUES (?)", "a1");
		sql("INSERT INTO post_data (appid, data, status) VALUES (?, ?, ?)", "a1", data, status);
	}

	private void sql(String statement, Object... args) {
		new DatabaseHelper(activity).getWritableDatabase().execSQL(statement, args);
	}

	private String statuses() {
		StringBuilder all = new StringBuilder();
		try (Cursor c = new DatabaseHelper(activity).getReadableDatabase().rawQuery("SELECT status FROM post_data ORDER BY id", null)) {
			while (c.moveToNext()) {
				all.append(all.length() == 0 ? "" : " ").append(c.getString(0));
			}
		}
		return all.toString();
	}

	private static JSONObject decrypt(RecordedRequest request) throws Exception {
		String form = request.getBody().readUtf8();
		assertTrue(form.startsWith("data="));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EncryptionTool.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(EncryptionTool.IV.getBytes(StandardCharsets.UTF_8)));
		byte[] plain = cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(form.substring(5), StandardCharsets.UTF_8)));
		return new JSONObject(new String(plain, StandardCharsets.UTF_8));
	}

	private void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
