/*
 * Helpers for tests that use the local backend from backend.Backend. pointAppAtBackend starts the
 * backend and sets the app's domain. idleUntil pumps the Robolectric main looper while it polls a
 * condition. loginAndDownload runs login, client info and master-data download in that order, and
 * asserts that each reports no error before the next one starts. TENANT, USER and PASSWORD are the
 * credentials used for that login.
 */
package com.sylalin.sspostd;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.setting.LoginRepository;
import com.sylalin.sspostd.setting.VMDownload;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test support for the jobs that talk to the backend stand-in (stubs/backend). */
public final class BackendSupport {
    public static final String TENANT = "81001001";
    public static final String USER = "1001";
    public static final String PASSWORD = "123456";

    /** Starts the stand-in and points the app's platform domain setting at it; returns that base URL. */
    public static String pointAppAtBackend() {
        String base = "http://127.0.0.1:" + Backend.start(0) + "/";
        GCFunc.setCurrentDomain(base);
        GCFunc.setAgreeCheckBoxOn(true);
        return base;
    }

    /** Runs the main looper, where the app's callbacks land, until done holds. */
    public static void idleUntil(String what, BooleanSupplier done) {
        // Gives up after 30 s with an AssertionError naming what it waited for. The check runs
        // after each idle, so a condition that is already true returns without sleeping.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The steps LoginFragment chains: login, device registration, master-data download. */
    public static void loginAndDownload() {
        pointAppAtBackend();
        // One-element arrays let the lambdas write results that the method reads back. done is
        // reset before each step, so an earlier completion is not taken for the next one.
        String[] error = {null};
        boolean[] done = {false};
        LoginRepository.ordinaryLogin(TENANT, USER, PASSWORD, (ok, info, msg) -> {
            error[0] = ok ? null : msg;
            done[0] = true;
        });
        idleUntil("login", () -> done[0]);
        assertNull(error[0]);
        done[0] = false;
        LoginRepository.fetchClientInfo((ok, info, msg) -> {
            error[0] = ok ? null : msg;
            done[0] = true;
        });
        idleUntil("client info", () -> done[0]);
        assertNull(error[0]);
        done[0] = false;
        VMDownload.start(-1, false, true, new VMDownload.Listener() {
            @Override
            public void onProgress(String msg) {
            }

            @Override
            public void onComplete(boolean ok, String msg) {
                error[0] = ok ? null : msg;
                done[0] = true;
            }
        });
        idleUntil("download", () -> done[0]);
        assertNull(error[0]);
    }
}
