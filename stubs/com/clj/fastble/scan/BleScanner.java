// Stand-in for the FastBle library's scanner (com.clj.fastble.scan.BleScanner, not served): part of
// the plain stand-in radio in BleManager.
package com.clj.fastble.scan;

public class BleScanner {

    private static final BleScanner sInstance = new BleScanner();

    public static BleScanner getInstance() {
        return sInstance;
    }

    /**
     * The stand-in's scan (BleManager.scan) starts and finishes within one main-looper turn, so
     * there is never a scan left running to stop.
     */
    public void stopLeScan() {
    }
}
