/*
 * Batches printing for a device driven through DeviceService. Each print call only appends a
 * Printer.Step to stepList. PrintCut appends a cut, copies the queue into a Printer.Progress and
 * starts it as one job. Open must come first, since it creates the queue and logs in; until then
 * every queueing method does nothing, and SendLineText and PrintCut return false. The job's finish
 * and crash callbacks clear the shared queue and log out, which is why PrintCut clears loggedIn
 * once the job starts. SendData, setPrint1Y and setPrint2Y have empty bodies, so command bytes and
 * font switches from PrintBase are never queued.
 */
package com.sylalin.sspostd.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.ImageTransformer;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LanDiPrinter extends PrintFun {
    /**
     * Null until Open runs. Each Open replaces it with a new empty list, dropping anything still
     * queued.
     */
    private List<Printer.Step> stepList;

    /**
     * True only between a successful login and either Close or the start of a print job; it keeps
     * logout from running twice.
     */
    private boolean loggedIn;

    private Context context;

    LanDiPrinter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void SendData(byte[] bytes) {

    }

    @Override
    public boolean Open() {
        try {
            stepList = new ArrayList<>();
            DeviceService.login(context);
            // Set only after login returns without throwing, so after a failed login Close has
            // nothing to undo.
            loggedIn = true;
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void Close() {
        if (loggedIn) {
            loggedIn = false;
            DeviceService.logout();
        }
    }

    @Override
    protected void PrintQrCode(String codeContent) {
        if (stepList == null) return;
        // The step runs only when PrintCut starts the job. The QR content and the 200 size limit
        // are captured now.
        stepList.add((Printer.Step) printer -> {
            int maxSize = 200;
            printer.printQrCode(Printer.Alignment.CENTER, new QrCode(codeContent,2), maxSize);
        });
    }

    @Override
    public void printQrCode(Bitmap bitmap) {
        if (stepList == null) return;
        stepList.add((Printer.Step) printer -> {
            InputStream sbs;
            // The bitmap is converted to 1-bit only when the step runs, not when it is queued.
            // Both streams are closed after the image is sent.
            ByteArrayOutputStream arrayOutputStream = ImageTransformer.convert1BitBmp(bitmap);
            sbs = new ByteArrayInputStream(arrayOutputStream.toByteArray());
            printer.printImage(Printer.Alignment.LEFT, sbs);
            sbs.close();
            arrayOutputStream.close();
        });
    }

    @Override
    protected void PrintBarCode(String codeContent) {
        if (stepList == null) return;
        stepList.add((Printer.Step) printer -> printer.printBarCode(codeContent));
    }

    @Override
    public boolean SendLineText(String lineText) {
        if (stepList == null) return false;
        stepList.add((Printer.Step) printer -> {
            // The format is set again inside every text step, so each line prints at this fixed
            // size whatever ran before it.
            Printer.Format format = new Printer.Format();
            format.setAscScale(Printer.Format.ASC_SC1x1);
            format.setAscSize(Printer.Format.ASC_DOT24x12);
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText(Printer.Alignment.LEFT, lineText + "\n");
        });
        // True means the line was queued, not that it printed.
        return true;
    }

    @Override
    public boolean PrintCut() {
        if (stepList == null) return false;
        // The cut is queued last, so it runs after all content queued before this call.
        stepList.add((Printer.Step) printer -> printer.cutPaper());

        Printer.Progress progressX = new Printer.Progress() {
            @Override
            public void onFinish(int code) {
                stepList.clear();
                DeviceService.logout();
            }
            @Override
            public void onCrash() {
                stepList.clear();
                DeviceService.logout();
            }

            @Override
            public void doPrint(Printer printer) {

            }
        };

        // Steps are handed over in queue order, which is the order the job prints them.
        for (Printer.Step step : stepList) {
            progressX.addStep(step);
        }
        // If start throws, the queue is emptied and false is returned; the service stays logged in
        // until Close. Once started, the job logs out when it ends.
        try {
            progressX.start();
            loggedIn = false;
        } catch (RequestException e) {
            e.printStackTrace();
            stepList.clear();
            return false;
        }

        // True means the job started; its completion is seen only by the progress callbacks.
        return true;
    }


    @Override
    public void setPrint1Y() {

    }

    @Override
    public void setPrint2Y() {

    }
}
