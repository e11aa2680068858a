package com.sylalin.sspostd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.service.BillUploadService;
import com.sylalin.sspostd.service.BillUploadServiceBinder;
import com.sylalin.sspostd.service.LsBillUploadService;
import com.sylalin.sspostd.service.LsBillUploadServiceBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The host's part of the start. On a device Android starts ApplicationEx and MainActivity; here
 * Robolectric does. The platform domain (GCFunc current domain) is taken from -Dsspostd.domain,
 * then MainActivity is built, given -Dsspostd.seconds (default 5) to settle, and what its screen
 * shows is printed. Run beside the backend stand-in:
 * mvn -o -q -B -Dallsrc -Dtest=Start -Dsspostd.domain=http://127.0.0.1:PORT/ test
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String domain = System.getProperty("sspostd.domain");
        if (domain != null && !domain.isEmpty()) {
            GCFunc.setCurrentDomain(domain);
        }
        bindServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long seconds = Long.getLong("sspostd.seconds", 5);
        for (long i = 0; i < seconds; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        StringBuilder out = new StringBuilder("platform domain: " + GCFunc.getCurrentDomain() + "\n");
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                out.append("screen: ").append(f.getClass().getSimpleName()).append('\n');
            }
        }
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    /** As Android would: binding MainActivity's upload services hands it their binders. */
    static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> service : new Class<?>[]{BillUploadService.class, LsBillUploadService.class}) {
            ComponentName name = new ComponentName(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), name,
                    service == BillUploadService.class ? BillUploadServiceBinder.shareInstance()
                            : LsBillUploadServiceBinder.shareInstance());
        }
    }

    /** Appends each shown text and image, in layout order. */
    static void describe(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(v.getClass().getSimpleName()).append(": ")
                    .append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            out.append("  image: ").append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId())
                    : "ad").append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
