package com.ixdarel.paizhao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.android.frame.utils.UploadFileProvider;
import com.ixdarel.paizhao.index.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;

/**
 * Runs each test against a fresh backend stand-in on the port that the app's HTTP proxy setting names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        JSONObject release = new JSONObject(true);
        release.put("versionCode", 1);
        release.put("versionName", "1.0");
        release.put("url", "http://127.0.0.1/paizhao.apk");
        release.put("notes", "");
        server = new BackendServer(Integer.getInteger("backend.port"), release).start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // the bus and these flags are static: screens of one test must not hear the next one's events
        Field subscribers = EventBus.class.getDeclaredField("mSubscribers");
        subscribers.setAccessible(true);
        ((Map<?, ?>) subscribers.get(EventBus.getDefault())).clear();
        UploadFileProvider.size = 0;
        IndexActivity.isSucceed = false;
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void sleepAndIdle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Plays the host's part: the surface is there, so the screen opens its camera. */
    protected static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, android.graphics.PixelFormat.OPAQUE, 720, 1280);
        }
    }

    /** Fills a slot as the one-slot upload screen does when it goes back. */
    protected static void slotUploaded(int slot, String url) {
        JSONObject data = new JSONObject();
        data.put("recogPicPath", url);
        data.put("Locationpath", slot);
        if (slot == 0) {
            data.put("plate", "湘C66666");
            data.put("describe", "silver");
        }
        org.simple.eventbus.EventBus.getDefault().post(data, com.ixdarel.paizhao.vechile.VechileInfoActivity.REQUEST_IMAGE_PATH);
    }

    /** Plays the system camera for the caller's last request: the picture goes where EXTRA_OUTPUT says, and RESULT_OK comes with no Intent. */
    protected static void cameraTakes(android.app.Activity caller) throws java.io.IOException {
        android.content.Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        java.io.File out = new java.io.File(((android.net.Uri) request.getParcelableExtra(
                android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get(System.getProperty("camera.picture")), out.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(caller).receiveResult(request, android.app.Activity.RESULT_OK, null);
    }

    /** Twelve photos kept by the server, their URLs joined as a record holds them. */
    protected String storedPhotos() throws java.io.IOException {
        byte[] picture = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("camera.picture")));
        StringBuilder joined = new StringBuilder(server.store(picture));
        for (int i = 1; i < 12; i++) {
            joined.append(';').append(server.store(picture));
        }
        return joined.toString();
    }

    /** Twelve photo URLs joined as the server stores them. */
    protected static String urls(String prefix) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            joined.append(i == 0 ? "" : ";").append("http://127.0.0.1:").append(Integer.getInteger("backend.port"))
                    .append("/files/").append(prefix).append(i).append(".jpg");
        }
        return joined.toString();
    }
}
