package com.lordafen.aepssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordafen.aepssdk.data.AepsBank;
import com.lordafen.aepssdk.data.MenuAction;
import com.lordafen.aepssdk.data.Provider;
import com.lordafen.aepssdk.data.RetailerDetail;
import com.lordafen.aepssdk.ui.action.ActionActivity;
import com.lordafen.aepssdk.ui.authenticate.AuthenticateActivity;
import com.lordafen.aepssdk.ui.main.MainActivity;
import com.lordafen.aepssdk.ui.splash.SplashActivity;
import com.lordafen.aepssdk.util.RdService;
import com.lordafen.aepssdk.util.config.AepsConfiguration;
import com.lordafen.aepssdk.util.config.DirectLaunch;
import com.lordafen.aepssdk.util.config.SslPinningConfiguration;
import com.sun.net.httpserver.HttpServer;

import d6.AepsSdk;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A1–A3: the AEPS SDK against a small in-process server that answers its three endpoints the way
 * server-spec.md §12 proposes. The fingerprint capture is answered as the RD service would.
 */
@RunWith(RobolectricTestRunner.class)
public class AepsSdkTest {

    private static final String AADHAAR = "123412341234";

    private HttpServer server;
    /** The last request per endpoint: query and body. */
    private final Map<String, String> received = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("getbanksaepsdynamic",
                "{\"statuscode\":\"TXN\",\"status\":\"OK\",\"data\":[{\"bankname\":\"State Bank of India\",\"iin\":\"607094\"}]}");
        serve("initiateaepsdynamic", "{\"statuscode\":\"TXN\",\"status\":\"Initiated\",\"data\":{\"txnid\":\"AE1\"}}");
        serve("processaepsdynamic", "{\"statuscode\":\"TXN\",\"status\":\"SUCCESS\","
                + "\"data\":{\"txnid\":\"AE1\",\"rrn\":\"RRN9\",\"amount\":\"500\",\"balance\":\"1500.00\"}}");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void homeStartOpensMenuWithBanksLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity.Companion.start(app, config(null));
        Intent splash = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        waitUntil(() -> !AepsSdk.dataManager().getAepsBanks().isEmpty());
        assertEquals("607094", AepsSdk.dataManager().getAepsBanks().get(0).getIin());
        assertTrue(received.get("getbanksaepsdynamic").contains("userid=U1"));
        RecyclerView grid = activity.findViewById(R.id.menuRecyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void directLaunchOpensItsAction() {
        AepsSdk.dataManager().setConfig(config(new DirectLaunch(true, MenuAction.BALANCE_ENQUIRY)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withdrawalRunsInitiateAndProcess() {
        Application app = RuntimeEnvironment.getApplication();
        AepsSdk.dataManager().setConfig(config(null));
        AepsSdk.dataManager().setAepsBanks(Collections.singletonList(new AepsBank("State Bank of India", "607094")));
        ActionActivity.Companion.launch(app, app.getString(R.string.aeps_menu_withdrawal));
        ActionActivity activity = Robolectric.buildActivity(ActionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.aadhaarInput)).setText(AADHAAR);
        ((EditText) activity.findViewById(R.id.mobileInput)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.amountInput)).setText("500");
        ((Button) activity.findViewById(R.id.submitButton)).performClick();
        answerCapture(activity);

        TextView result = activity.findViewById(R.id.resultText);
        waitUntil(() -> result.getText().toString().contains("RRN9"));
        for (String param : new String[] {"userid=U1", "userkey=K1", "type=CW", "amount=500",
                "aadhaar=" + AADHAAR, "mobile=9876543210", "iin=607094"}) {
            assertTrue(param, received.get("initiateaepsdynamic").contains(param));
        }
        assertTrue(received.get("processaepsdynamic").contains("type=CW"));
        assertTrue(received.get("processaepsdynamic").contains("\"txnid\":\"AE1\""));
        assertTrue(received.get("processaepsdynamic").contains("\"piddata\""));
    }

    @Test
    public void authenticateListsDevicesAndSendsProcess() {
        Application app = RuntimeEnvironment.getApplication();
        AepsSdk.dataManager().setConfig(config(null));
        AuthenticateActivity.Companion.start(app);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        RecyclerView devices = activity.findViewById(R.id.deviceRecyclerView);
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 2000);
        assertEquals(3, devices.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.aadhaarInput)).setText(AADHAAR);
        devices.getChildAt(0).performClick();
        answerCapture(activity);

        TextView result = activity.findViewById(R.id.resultText);
        waitUntil(() -> result.getText().toString().equals("SUCCESS"));
        assertTrue(received.get("processaepsdynamic").contains("type=AUTH"));
        assertTrue(received.get("processaepsdynamic").contains("\"aadhaar\":\"" + AADHAAR + "\""));
    }

    private AepsConfiguration config(DirectLaunch directLaunch) {
        List<MenuAction> menus = Arrays.asList(
                MenuAction.CASH_WITHDRAWAL, MenuAction.BALANCE_ENQUIRY, MenuAction.AUTHENTICATE);
        return new AepsConfiguration.Builder()
                .provider(Provider.EKO)
                .sslPinning(new SslPinningConfiguration(false,
                        "127.0.0.1:" + server.getAddress().getPort(), Collections.singletonList("")))
                .retailerDetail(new RetailerDetail("U1", "K1"))
                .menus(menus)
                .directLaunch(directLaunch)
                .build();
    }

    private void serve(String endpoint, String reply) {
        server.createContext("/api/aeps/" + endpoint, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.put(endpoint, exchange.getRequestURI().getRawQuery() + " "
                    + URLDecoder.decode(body, StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Answers the fingerprint capture the screen asked for, as the RD service would. */
    private static void answerCapture(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(RdService.ACTION_CAPTURE, request.intent.getAction());
        Intent data = new Intent().putExtra(RdService.EXTRA_PID_DATA,
                "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/></PidData>");
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Runs the main looper until the reply has been handled. */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
