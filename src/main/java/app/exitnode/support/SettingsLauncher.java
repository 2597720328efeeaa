package app.exitnode.support;

import functions.ComposeFunction0;
import kotlin.jvm.internal.Intrinsics;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import app.guide.DeviceGuideKt;
import app.tunnel2.TunnelClient;
import com.galteza.exitnode.MainActivity;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import kotlinx.serialization.KSerializer;
import http.HttpClientConfig;
import httputil.OkHttpUtil;
import androidx.compose.runtime.MutableState;
import text.StringUtils;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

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
                Intrinsics.checkNotNullParameter(owner, "this$0");
                ChildSerializerProvider provider = owner.serializerProvider;
                // A missing provider and a null serializer array both leave the list null when it
                // is passed on.
                KSerializer[] children = provider != null ? provider.typeParametersSerializers() : null;
                java.util.List serialDescriptors = null;
                if (children != null) {
                    serialDescriptors = new java.util.ArrayList(children.length);
                    for (KSerializer child : children) {
                        serialDescriptors.add(child.getDescriptor());
                    }
                }
                return SerializerUtils.toDescriptorArray((java.util.List) serialDescriptors);
            }
            case 1: {
                MutableState<MainActivity.Screen> screenState = (MutableState<MainActivity.Screen>) this.source;
                screenState.setValue(MainActivity.Screen.HOME);
                return Unit.INSTANCE;
            }
            case 2: {
                HttpClientConfig.Builder $this$buildHttpClientConfig =
                        ((HttpClientConfig) ((TunnelClient) this.source).httpClient.getValue()).newBuilder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                $this$buildHttpClientConfig.readTimeout = OkHttpUtil.checkDuration(15L, timeUnit);
                $this$buildHttpClientConfig.writeTimeout = OkHttpUtil.checkDuration(15L, timeUnit);
                // The 20 s call timeout bounds the whole call, including the 15 s read and write
                // phases.
                $this$buildHttpClientConfig.callTimeout = OkHttpUtil.checkDuration(20L, timeUnit);
                return new HttpClientConfig($this$buildHttpClientConfig);
            }
            default: break;
        }

        Context context = (Context) this.source;
        Intrinsics.checkNotNullParameter(context, "context");

        java.util.List targets;
        // The lowercased manufacturer is matched by substring, and the first matching brand wins.
        // Unknown brands get an empty list and go straight to the app-details fallback.
        if (StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "xiaomi") ||
                StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "redmi") ||
                StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "poco")) {
            targets = CollectionsKt.listOf(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "oppo") ||
                StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "realme")) {
            // Candidates are tried in list order, and the first one that starts ends the search.
            targets = CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.coloros.safecenter",
                            "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                    new ComponentName("com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                    new ComponentName("com.oppo.safe",
                            "com.oppo.safe.permission.startup.StartupAppListActivity")
            });
        } else if (StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "oneplus")) {
            targets = CollectionsKt.listOf(new ComponentName("com.oneplus.security",
                    "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
        } else if (StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "vivo") ||
                StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "iqoo")) {
            targets = CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                    new ComponentName("com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")
            });
        } else if (StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "huawei") ||
                StringUtils.contains(DeviceGuideKt.getManufacturerLowercase(), "honor")) {
            targets = CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity")
            });
        } else {
            targets = EmptyList.INSTANCE;
        }

        Iterator<ComponentName> it = targets.iterator();

        ComponentName target;
        while (it.hasNext()) {
            target = it.next();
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
        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + context.getPackageName()));
        Intent intent = settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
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
