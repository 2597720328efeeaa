/*
 * STAND-IN for Shizuku (rikka.shizuku), a separate app that lends a shell-privileged process to
 * other apps. It is not served here. This plain stand-in reports Shizuku as not running unless the
 * run says otherwise (system property shizuku.running=true, permission with shizuku.granted=true),
 * and newProcess starts the command as a local process.
 */
package rikka.shizuku;

import android.content.pm.PackageManager;
import java.io.File;
import java.io.IOException;

public final class Shizuku {
    private static volatile boolean granted = Boolean.getBoolean("shizuku.granted");

    private Shizuku() {}

    public static boolean pingBinder() {
        return Boolean.getBoolean("shizuku.running");
    }

    public static boolean isPreV11() {
        return false;
    }

    public static int checkSelfPermission() {
        return granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    /** The real app shows a dialog; the stand-in answers as the run's shizuku.granted says. */
    public static void requestPermission(int requestCode) {
        granted = Boolean.getBoolean("shizuku.granted");
    }

    private static Process newProcess(String[] cmd, String[] env, String dir) throws IOException {
        return Runtime.getRuntime().exec(cmd, env, dir == null ? null : new File(dir));
    }
}
