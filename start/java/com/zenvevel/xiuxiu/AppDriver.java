package com.zenvevel.xiuxiu;

import android.os.Looper;

import dubbing.server.DubbingServer;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: Robolectric stands in for the device and this class for the Dart side. It
 * starts the dubbing server stand-in on loopback, launches MainActivity, then reads one call a
 * line from standard input, {@code <channel> <method> [json arguments]}, and prints each reply and
 * every call the platform makes back to Dart. The main looper runs between lines, in step with
 * the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriver {
    private static final String END = "\u0000end";

    @Test
    public void run() throws Exception {
        DubbingServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = FlutterEngineCache.getInstance().get("persistent_flutter_engine").getDartExecutor();
        dart.setDartHandler(new DartExecutor.DartHandler() {
            @Override
            public void onPlatformMessage(String channel, MethodCall call, MethodChannel.Result reply) {
                System.out.println("=> " + channel + " " + call.method + " " + JSONObject.wrap(call.arguments));
                reply.success(null);
            }

            @Override
            public void onBasicMessage(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply) {
                System.out.println("=> " + channel + " (message)");
                reply.reply(null);
            }
        });
        System.out.println("ready: <channel> <method> [json arguments], one a line");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("input error: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        long quietUntil = Long.MAX_VALUE;
        while (System.currentTimeMillis() < quietUntil) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (END.equals(line)) {
                // Let work already under way report before the driver stops.
                quietUntil = System.currentTimeMillis() + 3000;
                continue;
            }
            call(dart, line.trim());
        }
        DubbingServer.stop();
    }

    private static void call(DartExecutor dart, String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        if (parts.length < 2) {
            System.out.println("usage: <channel> <method> [json arguments]");
            return;
        }
        Object arguments = parts.length == 3 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
        String name = parts[0] + " " + parts[1];
        dart.invokePlatformMethod(parts[0], parts[1], arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("<- " + name + " success " + JSONObject.wrap(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println("<- " + name + " error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                System.out.println("<- " + name + " notImplemented");
            }
        });
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
