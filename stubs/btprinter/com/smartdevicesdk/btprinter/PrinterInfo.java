// Stand-in for the Bluetooth printer SDK's printer description (the vendor SDK is not served
// anywhere). Only what the app calls: the paper width in millimetres.
package com.smartdevicesdk.btprinter;

public class PrinterInfo {
    public int getPaper() {
        return 58;
    }
}
