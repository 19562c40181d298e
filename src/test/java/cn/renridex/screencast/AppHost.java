package cn.renridex.screencast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Plays the part of Android's service manager for the app's own services under Robolectric. */
final class AppHost {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app;

    /**
     * Starts the app process again for this test's Application: Robolectric makes a new Application per
     * test, while utilcodex keeps the first one and its preference files in statics, which Android
     * would have set up for this process before Application.onCreate.
     */
    static ScreencastApplication startProcess() throws Exception {
        ScreencastApplication app = (ScreencastApplication) RuntimeEnvironment.getApplication();
        Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Utils.init(app);
        app.onCreate();
        return app;
    }

    /** Creates each service of the manifest and answers bindService with its binder. */
    AppHost(Application app) throws Exception {
        this.app = app;
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            services.put(info.name, controller);
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, info.name), controller.get().onBind(intent));
        }
    }

    /** Delivers the intents that the app sent with startService to their services. */
    void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller != null) {
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName()).get();
    }

    /** Lets the main looper run, 33 ms a turn, until the condition holds; fails after 20 s of real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        }
    }
}
