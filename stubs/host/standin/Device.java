// Stand-in for the Android device that hosts the app: it runs the app under Robolectric with
// the stand-in servers, as `mvn test -Dtest=Device -Dseconds=N` (see README). It does the
// device's part only: grants the manifest's permissions, optionally sends BOOT_COMPLETED
// (-Dboot=true), keeps a saved update interval (-Dinterval=seconds, as picked in the menu on an
// earlier run), launches SplashActivity, keeps the main looper in step with real time, creates
// each activity and service that the app starts, and prints what the screen shows when it changes.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        if (Long.getLong("interval") != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putLong("update_interval", Long.getLong("interval")).commit();
        }
        if (Boolean.getBoolean("boot")) {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<?> screen = start(launch);
        ServiceController<?> service = null;
        String shown = "";
        long clock = System.currentTimeMillis();
        long end = clock + Long.getLong("seconds", 60) * 1000;
        while (clock < end) {
            Thread.sleep(100);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    continue; // another app's service, not on this device
                }
                // Starting a service that already runs destroys it and creates a new one here,
                // while Android hands the new intent to onStartCommand of the running instance.
                if (service != null) {
                    service.destroy();
                }
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent with no component is only printed, not resolved, where Android would
                // find a matching activity for it.
                if (intent.getComponent() == null) {
                    System.out.println("[device] " + intent);
                    continue;
                }
                // The old screen is paused, stopped and destroyed only when it is finishing;
                // otherwise it is just dropped, while Android pauses and stops it as the new
                // screen comes up.
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                }
                screen = start(intent);
            }
            String screenText = describe(screen.get(), app);
            if (!screenText.equals(shown)) {
                System.out.println(screenText);
                shown = screenText;
            }
        }
    }

    private static ActivityController<?> start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    /** What the screen shows: each view that is shown, with its text or image. */
    private static String describe(Activity activity, Application app) {
        StringBuilder text = new StringBuilder("---- " + activity.getClass().getSimpleName() + " (adverts statement: "
                + PreferenceManager.getDefaultSharedPreferences(app).getAll().get("pref_banneradverts_statement") + ")\n");
        describe(activity.getWindow().getDecorView(), text, "");
        return text.toString();
    }

    private static void describe(View view, StringBuilder text, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view.getClass().getSimpleName().equals("CircleProgressBar")) {
            text.append(indent).append(name).append(": spinner\n");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(indent).append(name).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && !name.isEmpty()) {
            Drawable image = ((ImageView) view).getDrawable();
            text.append(indent).append(name).append(image == null || image instanceof ColorDrawable
                    ? ": no image" : ": image").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = group instanceof android.widget.ListView ? indent + "  | " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), text, inner);
            }
        }
    }
}
