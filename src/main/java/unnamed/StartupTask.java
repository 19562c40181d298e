/*
 * Runnable that defers one Context-based initialization step, chosen by kind. Codes 0 and 1 call
 * AppCompatDelegate.a and b, code 2 calls ProfileInstallerInitializer.b, and any other value calls
 * ProfileInstallerInitializer.a. The context is kept until run, so the task holds a reference to
 * it while it waits.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

public final class StartupTask implements Runnable {

    public final int kind;
    public final Context context;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AppCompatDelegate.a(this.context);
                return;
            case 1:
                AppCompatDelegate.b(this.context);
                return;
            case 2:
                ProfileInstallerInitializer.b(this.context);
                return;
            default:
                ProfileInstallerInitializer.a(this.context);
        }
    }
}
