package app.exitnode.support;

import functions.ComposeFunction0;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import app.guide.DeviceGuideKt;
import app.tunnel2.TunnelClient;
import com.galteza.exitnode.MainActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import okhttp3.OkHttpClient;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * kind 0 returns type-parameter descriptors. kind 1 returns to HOME. kind 2 derives a client with
 * tighter timeouts. Any other kind opens autostart settings and needs a Context source.
 */
public final class SettingsLauncher implements ComposeFunction0 {
    public final int kind;
    public final Object source;

    public SettingsLauncher(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                GeneratedSerializer owner = (GeneratedSerializer) this.source;
                ChildSerializerProvider provider = owner.serializerProvider;
                // A missing provider and a null serializer array both leave the list null when it
                // is passed on.
                KSerializer[] children = provider != null ? provider.typeParametersSerializers() : null;
                List<SerialDescriptor> serialDescriptors = null;
                if (children != null) {
                    serialDescriptors = new ArrayList<>(children.length);
                    for (KSerializer child : children) {
                        serialDescriptors.add(child.getDescriptor());
                    }
                }
                return SerializerUtils.toDescriptorArray(serialDescriptors);
            }
            case 1: {
                MutableState<MainActivity.Screen> screenState = (MutableState<MainActivity.Screen>) this.source;
                screenState.setValue(MainActivity.Screen.HOME);
                return Unit.INSTANCE;
            }
            case 2: {
                OkHttpClient.Builder builder = ((TunnelClient) this.source).httpClient.getValue().newBuilder();
                builder.readTimeout(15L, TimeUnit.SECONDS);
                builder.writeTimeout(15L, TimeUnit.SECONDS);
                // The 20 s call timeout bounds the whole call, including the 15 s read and write
                // phases.
                builder.callTimeout(20L, TimeUnit.SECONDS);
                return builder.build();
            }
            default: break;
        }

        Context context = (Context) this.source;

        List<ComponentName> targets;
        // The lowercased manufacturer is matched by substring, and the first matching brand wins.
        // Unknown brands get an empty list and go straight to the app-details fallback.
        if (DeviceGuideKt.getManufacturerLowercase().contains("xiaomi") ||
                DeviceGuideKt.getManufacturerLowercase().contains("redmi") ||
                DeviceGuideKt.getManufacturerLowercase().contains("poco")) {
            targets = CollectionsKt.listOf(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (DeviceGuideKt.getManufacturerLowercase().contains("oppo") ||
                DeviceGuideKt.getManufacturerLowercase().contains("realme")) {
            // Candidates are tried in list order, and the first one that starts ends the search.
            targets = CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.coloros.safecenter",
                            "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                    new ComponentName("com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                    new ComponentName("com.oppo.safe",
                            "com.oppo.safe.permission.startup.StartupAppListActivity")
            });
        } else if (DeviceGuideKt.getManufacturerLowercase().contains("oneplus")) {
            targets = CollectionsKt.listOf(new ComponentName("com.oneplus.security",
                    "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
        } else if (DeviceGuideKt.getManufacturerLowercase().contains("vivo") ||
                DeviceGuideKt.getManufacturerLowercase().contains("iqoo")) {
            targets = CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                    new ComponentName("com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")
            });
        } else if (DeviceGuideKt.getManufacturerLowercase().contains("huawei") ||
                DeviceGuideKt.getManufacturerLowercase().contains("honor")) {
            targets = CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity")
            });
        } else {
            targets = Collections.emptyList();
        }

        for (ComponentName target : targets) {
            Intent intent = new Intent();
            intent.setComponent(target);
            // NEW_TASK is needed because context is not required to be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing component or a refused launch only moves on to the next candidate. Any
            // other exception propagates.
            try {
                context.startActivity(intent);
                return Unit.INSTANCE;
            } catch (ActivityNotFoundException | SecurityException ignored) {
            }
        }

        // No vendor autostart screen could be opened: fall back to the app details page
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An ActivityNotFoundException from the general settings launch is not caught and reaches
        // the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            context.startActivity(new Intent("android.settings.SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        return Unit.INSTANCE;
    }
}
