package com.quamevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * The game's servers for tests: an HTTP server on loopback, at a free port, that the manifest
 * settings UPDATE_SERVER and UMENG_UPDATE_URL are pointed at. A route is a path, or a path and
 * the "m" query parameter ("/update?m=new_version"); files honour Range requests and can be
 * sent slowly.
 */
public class TestServer {
	private final HttpServer server;
	private final Map<String, byte[]> routes = new ConcurrentHashMap<>();
	/** Every request: its path and query, then " Range: ..." when it asked for a range. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** Milliseconds to wait after each 1 KiB that is sent. */
	public volatile int delayPerKb = 0;

	public TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		metaData.putString("UPDATE_SERVER", url("/update?"));
		metaData.putString("UMENG_UPDATE_URL", url("/umeng"));
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public TestServer route(String route, String body) {
		return route(route, body.getBytes(StandardCharsets.UTF_8));
	}

	public TestServer route(String route, byte[] body) {
		routes.put(route, body);
		return this;
	}

	/** Runs the main looper until the condition holds (10 s at most), as background work ends. */
	public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(path + (query == null ? "" : "?" + query) + (range == null ? "" : " Range: " + range));
		Matcher m = Pattern.compile("(?:^|&)m=([^&]*)").matcher(query == null ? "" : query);
		byte[] body = m.find() && routes.containsKey(path + "?m=" + m.group(1)) ? routes.get(path + "?m=" + m.group(1)) : routes.get(path);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int start = 0, end = body.length - 1, status = 200;
		Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (r.matches()) {
			start = Integer.parseInt(r.group(1));
			end = r.group(2).isEmpty() ? end : Math.min(end, Integer.parseInt(r.group(2)));
			status = 206;
			exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
		}
		exchange.sendResponseHeaders(status, end - start + 1);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int i = start; i <= end; i += 1024) {
				out.write(body, i, Math.min(1024, end + 1 - i));
				out.flush();
				if (delayPerKb > 0) {
					Thread.sleep(delayPerKb);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
		exchange.close();
	}
}
