/*
 * Gives the Robolectric tests an Android runtime they drive by hand. The constructor clears the
 * app's static singletons, builds the game service, and registers that service's binder and a
 * billing binder, so that the app's bindService calls reach them. launch builds MainActivity from
 * a launcher intent. next then takes the intent an activity started, hands queued service intents
 * that carry GAME_ID to the service's onStartCommand, and builds the expected activity. waitFor
 * polls a supplier while advancing the main looper, and most of the other helpers build on it. api
 * and otherPlayer send HTTP requests to the server at API without going through the app.
 */
package com.brarilin.letsbehonest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.vending.billing.BillingStandInService;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.data.PlayStoreCache;
import com.brarilin.letsbehonest.singleton.CommunicationManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * Does Android's part for the tests and the start: binds the real services, hands started services their
 * start command, builds started activities; plus a second phone that talks to the server stand-in's API.
 */
public class Harness {
    public static final String API = "http://gameserver.example/api/v1/";
    /**
     * Action of the billing bind intent. The constructor pairs it with the package
     * com.android.vending, and the app's bind intent has to match both for Robolectric to hand
     * over the billing binder.
     */
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Built once per Harness. next and the tests call onStartCommand on this same object that the
     * app binds to, so started and bound calls reach one service.
     */
    public PlayLBHService service;
    /**
     * Robolectric's application for the current test. It serves as the context for the intents and
     * as the target of the bind registrations.
     */
    public final Application app = RuntimeEnvironment.getApplication();

    /** Registers the game service and the given billing service where Android would bind them. */
    public Harness(BillingStandInService billing) {
        // Runs before the service is built, so the service and every activity of this test see new
        // singletons rather than the ones an earlier test left.
        resetSingletons();
        // create() runs only onCreate. The service receives its start commands later, from next or
        // from a test.
        service = Robolectric.buildService(PlayLBHService.class).create().get();
        // From now on, a bindService with an intent equal to this one is connected to the binder
        // that onBind returned here. That one binder is handed to every caller.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayLBHService.class),
                new ComponentName(app, PlayLBHService.class), service.onBind(null));
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()), billing.onBind(bind));
    }

    public Harness() {
        this(Robolectric.buildService(BillingStandInService.class).create().get());
    }

    /**
     * Each test has a new Application, but the app's singletons outlive it in the sandbox: a phone's process
     * starts with none.
     */
    private static void resetSingletons() {
        try {
            // For each of the three classes, any field whose type is the class itself is treated
            // as its instance holder and set to null.
            for (Class<?> c : new Class<?>[]{CommunicationManager.class, DeckRegistry.class, AppCache.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            // PlayStoreCache gets different treatment: its ourInstance field is replaced with a
            // new object made through its declared no-argument constructor, not with null.
            Field prices = PlayStoreCache.class.getDeclaredField("ourInstance");
            prices.setAccessible(true);
            Constructor<PlayStoreCache> fresh = PlayStoreCache.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            prices.set(null, fresh.newInstance());
        } catch (ReflectiveOperationException e) {
            // If a field or constructor can't be found or reached, the failure surfaces when the
            // Harness is constructed.
            throw new AssertionError(e);
        }
    }

    /**
     * Each call builds a new MainActivity the way a launcher would and takes it through setup. It
     * then idles so that work posted during setup runs. MainActivityTest calls this twice on one
     * Harness.
     */
    public MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return a;
    }

    /** Once the given activity has started another, delivers the game service's start commands and builds that one. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        // waitFor fails the test after 20 s if the given activity never starts anything.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        Intent started;
        // Drains the whole started-service queue before the new activity is built, so the service
        // has received its start commands before that activity is created.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.hasExtra("GAME_ID")) {   // bindService intents are listed here too
                // Every qualifying intent is delivered with flags 0 and startId 1.
                service.onStartCommand(started, 0, 1);
            }
        }
        // Only the started component's class name is compared with the expected type, not its
        // package.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent() + ", expected " + type.getName());
        }
        // The new activity is built from the intent that was actually started, so it receives that
        // intent's extras.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    public static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every task due within that
        // time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the supplier answers non-null (or true), for at most 20 s. */
    public static <T> T waitFor(Supplier<T> condition) {
        // The deadline is measured in real time. Each pass idles 50 ms of looper time, then sleeps
        // 20 ms of real time so that background threads such as HTTP calls and AsyncTasks can make
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = condition.get();
            // A Boolean supplier counts as met only when it answers true, and any other value
            // counts once it is non-null. finishTasks' done::get therefore returns TRUE.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets the AsyncTasks already started finish (they run one after another) and deliver their results. */
    public static void finishTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were submitted, so this
        // marker runs only after every task queued before it. Tasks on other executors are not
        // waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // The queued tasks post their results to the main looper, and this idle delivers them.
        idle();
    }

    public static <F extends Fragment> F waitForFragment(FragmentActivity a, Class<F> type) {
        return waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Looks only at the fragment in content_frame. The wait ends once that fragment has
            // the requested type and its view has been created.
            return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
        });
    }

    /** Runs the main looper until the latest toast says the given text. */
    public static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String waitForToast() {
        // A toast already shown before the call satisfies this at once.
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails both when the view is missing and when performClick returns false, which happens
        // when the view has no click listener.
        if (v == null || !v.performClick()) {
            throw new AssertionError("no click on " + a.getResources().getResourceEntryName(id));
        }
        idle();
    }

    /** The current screen as a PNG under target/screens. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a screen that has not been laid out
        // yields a 1×1 image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory. mkdirs creates target/screens if it is
        // absent, and a repeated name overwrites the earlier file.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Another phone: one call of the server stand-in's API. */
    public static JsonObject api(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        // A call without JSON, such as a GET, never opens the output stream.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status 400 and above is read from the error stream, so error bodies are also parsed as
        // JSON objects.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** A second user made through the API; answers its token. */
    public static String otherPlayer(String first, String email) throws Exception {
        // first and email are placed into the JSON text as they are. The user's last name is
        // Other, and the response's token field is returned.
        return api("POST", "users", "{\"user\":{\"first_name\":\"" + first + "\",\"last_name\":\"Other\",\"email\":\""
                + email + "\",\"password\":\"secret123\"}}").get("token").getAsString();
    }

    public static String shown(BaseActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Simple class name of the fragment in content_frame, or "nothing" when the frame is
        // empty.
        return f == null ? "nothing" : f.getClass().getSimpleName();
    }
}
