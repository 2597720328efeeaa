package app.exitnode.support;

import functions.ComposeFunction0;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.galteza.exitnode.MainActivity;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import rikka.shizuku.Shizuku;
import kotlin.Unit;

/**
 * kind 0 hashes the owner with its type-parameter descriptors. kind 1 returns to HOME. kind 2
 * requests Shizuku permission. Any other kind opens this app's details page.
 */
public final class PermissionSettingsAction implements ComposeFunction0 {
    public final int kind;
    public final Object source;

    public PermissionSettingsAction(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                GeneratedSerializer owner = (GeneratedSerializer) this.source;
                return SerializerUtils.hashCodeOf(owner, owner.typeParameterDescriptors.getValue());
            }
            case 1: {
                MutableState<MainActivity.Screen> screenState = (MutableState<MainActivity.Screen>) this.source;
                screenState.setValue(MainActivity.Screen.HOME);
                return Unit.INSTANCE;
            }
            case 2: {
                try {
                    // The request is made only when the binder answers and permission is not yet
                    // granted, where 0 means granted. Any failure is swallowed.
                    if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
                        Shizuku.requestPermission(4711);
                    }
                } catch (Throwable ignored) {
                }
                // The counter is bumped whether the request ran, was skipped or failed, so
                // observers re-read the state every time.
                MutableIntState refreshTick = (MutableIntState) this.source;
                refreshTick.setIntValue(refreshTick.getIntValue() + 1);
                return Unit.INSTANCE;
            }
            default: break;
        }

        Context context = (Context) this.source;
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the details page is missing, the general settings screen is opened. A failure there
        // propagates.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException t) {
            context.startActivity(new Intent("android.settings.SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return Unit.INSTANCE;
    }
}
