/*
 * Static wrappers around newer Android platform APIs: the SDK extension version, resource loaders
 * and providers, window-insets animation objects and anonymous memory files. Each method makes one
 * platform call and returns its result unchanged. Callers must run on an API level where that call
 * exists.
 */
package unnamed;

import android.content.res.loader.ResourcesLoader;
import android.content.res.loader.ResourcesProvider;
import android.graphics.Insets;
import android.os.ParcelFileDescriptor;
import android.os.ext.SdkExtensions;
import android.system.ErrnoException;
import android.system.Os;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class SdkCompat {
    // Intentionally empty.
    public static void noteApiLevel() {
    }

    public static int getExtensionVersion() {
        // Asks for the extension version of SDK level 30.
        return SdkExtensions.getExtensionVersion(30);
    }

    public static ResourcesLoader newResourcesLoader() {
        return new ResourcesLoader();
    }

    public static ResourcesProvider loadProviderFromTable(ParcelFileDescriptor descriptor) throws IOException {
        // A null assets provider is passed, so the provider is built from the resource table that
        // the descriptor gives.
        return ResourcesProvider.loadFromTable(descriptor, null);
    }

    public static WindowInsetsAnimation.Bounds newBounds(Insets insets, Insets insets2) {
        return new WindowInsetsAnimation.Bounds(insets, insets2);
    }

    public static WindowInsetsAnimation newAnimation(int i, Interpolator interpolator, long j) {
        return new WindowInsetsAnimation(i, interpolator, j);
    }

    public static FileDescriptor createMemfd() throws ErrnoException {
        // Flags of 0 set no memfd options, and the name only labels the memory file.
        return Os.memfd_create("temp.arsc", 0);
    }

    // Intentionally empty.
    public static void markApiUsed() {
    }
}
