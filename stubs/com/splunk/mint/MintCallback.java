/* Stand-in for the Splunk Mint crash reporter (not served by any registry here): reports nothing,
 * keeps what the app hands it; only the members this app calls. */
package com.splunk.mint;

public interface MintCallback {
    void lastBreath(Exception e);

    void netSenderResponse(NetSenderResponse response);

    void dataSaverResponse(DataSaverResponse response);
}
