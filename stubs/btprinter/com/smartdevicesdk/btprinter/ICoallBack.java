// Stand-in for the Bluetooth printer SDK's status callback (the vendor SDK is not served anywhere).
// Only what the app calls. Status: 0/1 not connected, 2 connecting, 3 connected.
package com.smartdevicesdk.btprinter;

public interface ICoallBack {
    void onPrinterStatus(int status, String message);
}
