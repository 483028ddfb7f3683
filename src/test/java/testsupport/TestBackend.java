package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.app.Dialog;
import android.widget.TextView;

import com.norbemex.manrecharge.service.LocationUpdatesService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StubBackend;

/**
 * The backend stand-in for the tests: started afresh for each test on the one port the app's
 * base-URL setting points at, so every test begins with the seed state.
 */
public final class TestBackend {

    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "secret123";

    private static StubBackend server;
    private static int port;

    private TestBackend() {
    }

    public static StubBackend restart() {
        forgetRequesters();
        if (server != null) {
            server.stop();
        }
        server = StubBackend.start(port);
        if (port == 0) {
            String url = server.baseUrl();
            port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
            System.setProperty("manrecharge.base.url", url);
        }
        // The screens of the last test are gone: none of them may still hear balance changes.
        config.AppConstants.menuListener = null;
        config.AppConstants.BALANCE_LISTENER = null;
        config.AppConstants.homeListener = null;
        config.AppConstants.resultHandler = null;
        return server;
    }

    /**
     * The requesters keep one instance, made with the first context they are given; each test has
     * a new application, so the instances of the last test are dropped (the Volley queue stays).
     */
    private static void forgetRequesters() {
        try {
            Path classes = Paths.get("target", "classes");
            List<String> names;
            try (Stream<Path> files = Files.walk(classes)) {
                names = files.map(f -> classes.relativize(f).toString())
                        .filter(f -> f.endsWith(".class") && !f.contains("$") && !f.startsWith("androidx")
                                && !f.startsWith("com/google") && !f.startsWith("com/android"))
                        .map(f -> f.substring(0, f.length() - 6).replace('/', '.'))
                        .collect(Collectors.toList());
            }
            for (String name : names) {
                Class<?> type = Class.forName(name, false, TestBackend.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals("instance") && Modifier.isStatic(field.getModifiers())
                            && field.getType() == type && type != network.VolleySingleton.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the system's part for the app: location and notifications allowed, the location
     * service bound when a screen asks for it, and Picasso's provider started.
     */
    public static void prepareApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        LocationUpdatesService service = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, LocationUpdatesService.class),
                new ComponentName(app, LocationUpdatesService.class), service.onBind(null));
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    public static void await(BooleanSupplier done) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the backend's reply");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Logs the user in as the login screen does; the session then holds the profile. */
    public static void login(String mobile, String password) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put(config.AppConstants.KEY_MOBILE, mobile);
        params.put(config.AppConstants.KEY_PASSWORD, password);
        String[] result = new String[1];
        requests.LoginRequest.getInstance(RuntimeEnvironment.getApplication())
                .sendRequest((code, message) -> result[0] = code, "0", config.AppConstants.URL_LOGIN, params);
        await(() -> result[0] != null);
        if (!result[0].equals("SUCCESS")) {
            throw new AssertionError("login failed: " + result[0]);
        }
    }

    /** Sends a form straight to the backend, for a test's setup; returns the reply body. */
    public static String post(String path, String form) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The message of the dialog shown last, or null when none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
