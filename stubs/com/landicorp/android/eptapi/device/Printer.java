// Stand-in for the Landi terminal SDK's built-in printer (vendor SDK, not available here). A
// Progress runs its steps on the one device printer, which keeps what it was sent in OUTPUT.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Printer {
    /** Everything printed, one entry a call ("text:...", "qr:...", "barcode:...", "image:<n bytes>", "cut"). */
    public static final List<String> OUTPUT = new ArrayList<>();

    public enum Alignment {LEFT, CENTER, RIGHT}

    public interface Step {
        void doPrint(Printer printer) throws Exception;
    }

    public static class Format {
        public static final int ASC_SC1x1 = 0;
        public static final int ASC_DOT24x12 = 1;
        public static final int HZ_SC1x1 = 0;
        public static final int HZ_DOT24x24 = 1;

        public int ascScale, ascSize, hzScale, hzSize;

        public void setAscScale(int v) { ascScale = v; }
        public void setAscSize(int v) { ascSize = v; }
        public void setHzScale(int v) { hzScale = v; }
        public void setHzSize(int v) { hzSize = v; }
    }

    public static abstract class Progress {
        private final List<Step> steps = new ArrayList<>();

        public abstract void doPrint(Printer printer) throws Exception;

        public abstract void onFinish(int code);

        public abstract void onCrash();

        public void addStep(Step step) {
            steps.add(step);
        }

        /** Runs doPrint and the steps in order, then onFinish(0); a failing step ends the job with onCrash. */
        public void start() throws RequestException {
            Printer printer = new Printer();
            try {
                doPrint(printer);
                for (Step step : new ArrayList<>(steps)) {
                    step.doPrint(printer);
                }
            } catch (Exception e) {
                onCrash();
                return;
            }
            onFinish(0);
        }
    }

    public void setFormat(Format format) {
    }

    public void printText(Alignment alignment, String text) {
        OUTPUT.add("text:" + text);
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int size) {
        OUTPUT.add("qr:" + qrCode.content);
    }

    public void printBarCode(String code) {
        OUTPUT.add("barcode:" + code);
    }

    public void printImage(Alignment alignment, InputStream image) throws IOException {
        byte[] buf = new byte[4096];
        int n, total = 0;
        while ((n = image.read(buf)) > 0) {
            total += n;
        }
        OUTPUT.add("image:" + total);
    }

    public void cutPaper() {
        OUTPUT.add("cut");
    }
}
