package com.sylalin.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the serial device nodes under /dev (ttyS*, ttyUSB*, ttyACM*, ttyMT* ...), to be opened with
 * SerialPort. Virtual consoles (tty0, tty1 ...) and the bare /dev/tty are left out.
 */
public class SerialPortFinder {
    public String[] getAllDevicesPath() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().matches("tty[A-Za-z]+\\d+")) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        String[] result = paths.toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }
}
