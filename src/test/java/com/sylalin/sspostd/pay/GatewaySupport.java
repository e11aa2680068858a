package com.sylalin.sspostd.pay;

import static com.sylalin.sspostd.BackendSupport.idleUntil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.sylalin.sspostd.BackendSupport;
import com.sylalin.sspostd.MainActivity;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.sspostd.service.BillUploadService;
import com.sylalin.sspostd.service.BillUploadServiceBinder;
import com.sylalin.sspostd.service.LsBillUploadService;
import com.sylalin.sspostd.service.LsBillUploadServiceBinder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import backend.Backend;
import gateway.Gateway;

/** Test support for the payment jobs: backend + gateway stand-ins, the main screen, a sale, its pay flow. */
final class GatewaySupport {
    static MainActivity main;
    static org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /** Ends the main screen, so its event observers do not act in the next test. */
    static void stop() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Starts both stand-ins, logs in, downloads (the shipped data), sets the given sys params (key, value, ...), opens MainActivity. */
    static void start(String... params) {
        Backend.start(0); // its data first: Gateway.start adds the YLC key and the data's pay settings to the client settings
        Gateway.start();
        BackendSupport.loginAndDownload();
        GCFunc.setLoginTime(com.sylalin.util.ExtFunc.getDateStr(new java.util.Date(), "yyyy-MM-dd")); // logged in today: no re-login on start
        for (int i = 0; i < params.length; i += 2) DbBase.setSysParam(params[i], params[i + 1]);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Class<?> service : new Class<?>[]{BillUploadService.class, LsBillUploadService.class}) // as Android binds them
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service),
                    service == BillUploadService.class ? BillUploadServiceBinder.shareInstance() : LsBillUploadServiceBinder.shareInstance());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idleUntil("main screen", () -> main.getTopFragment() != null);
    }

    /** A new sale of one item, then the payment screen; returns the bill number. */
    static String checkout(String itemCode) {
        SaleRepository repo = SaleRepository.shareInstance();
        repo.deleteSaleBill();
        boolean[] done = {false};
        repo.addSaleFlow(DbBase.getItemInfo(itemCode), (ok, index, msg) -> done[0] = ok);
        idleUntil("item " + itemCode, () -> done[0]);
        GlobalEvent.post(5, null);
        idleUntil("payment screen", () -> main.getTopFragment() instanceof PaymentFragment);
        return BillNoUtil.getCurrentBillNo();
    }

    /** A scanned code (event 61440), as the scanner posts it. */
    static void scan(String code) {
        GlobalEvent.post(61440, code);
    }

    /** The screen's message (R.id.messageTextView). */
    static String text() {
        View v = main.getTopFragment().getView();
        TextView t = v == null ? null : v.findViewById(com.sylalin.sspostd.R.id.messageTextView);
        return t == null ? "" : t.getText().toString();
    }

    /** Waits for the screen's message to contain text. */
    static void message(String text) {
        idleUntil("message " + text, () -> text().contains(text));
    }

    /** Waits for the text of the latest dialog to contain text. */
    static void dialog(String text) {
        idleUntil("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
            return t != null && t.getText().toString().contains(text);
        });
    }

    /** Waits for the result screen and the bill stored with its pay flow; returns the pay flow. */
    static PayFlow paid(String billNo) {
        idleUntil("result screen", () -> main.getTopFragment() instanceof PayResultFragment);
        idleUntil("bill stored", () -> !DbLocal.getPayFlows(billNo).isEmpty() || text().contains("失败"));
        if (DbLocal.getPayFlows(billNo).isEmpty()) throw new AssertionError(text());
        return DbLocal.getPayFlows(billNo).get(0);
    }

    /** The gateway trade behind a pay number (its order or trade number, channel prefix dropped). */
    static JsonObject trade(String gateway, String payNo) {
        String no = payNo.replaceFirst("^(WX|ALI|UNIONPAY)_", "");
        synchronized (Gateway.trades) {
            for (java.util.Map.Entry<String, JsonObject> e : Gateway.trades.entrySet())
                if (e.getKey().startsWith(gateway + ":") && (no.equals(e.getValue().get("out_trade_no").getAsString())
                        || no.equals(e.getValue().get("trade_no").getAsString()))) return e.getValue();
        }
        throw new AssertionError("no " + gateway + " trade " + payNo);
    }

    /** Taps the entry with this name in the payment screen's list. */
    static void choose(String name) {
        Fragment f = main.getTopFragment();
        androidx.recyclerview.widget.RecyclerView list = f.getView().findViewById(com.sylalin.sspostd.R.id.paymentRecyclerView);
        idleUntil("payment list", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            ArrayList<View> hits = new ArrayList<>();
            item.findViewsWithText(hits, name, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) {
                item.findViewById(com.sylalin.sspostd.R.id.contentView).performClick();
                return;
            }
        }
        throw new AssertionError("no payment " + name);
    }

    /** A receipt printer on a local socket (WiFi printer setting); holds what was printed to it, over every connection. */
    static ByteArrayOutputStream printer() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        GCFunc.setPrinter(3);
        GCFunc.setWifiPrinterIP("127.0.0.1");
        GCFunc.setWifiPrinterPort(String.valueOf(server.getLocalPort()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept(); // the printer keeps its connection open: each is read on its own
                    daemon(() -> {
                        try (InputStream in = s.getInputStream()) {
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; ) synchronized (out) { out.write(buf, 0, n); }
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception e) {
                    return;
                }
            }
        });
        return out;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void printed(ByteArrayOutputStream out, String text) {
        idleUntil("printed " + text, () -> {
            synchronized (out) {
                return new String(out.toByteArray(), java.nio.charset.Charset.forName("GB2312")).contains(text);
            }
        });
    }
}
