/* Stand-in for the Splunk Mint crash reporter (not served by any registry here): reports nothing,
 * keeps what the app hands it; only the members this app calls. */
package com.splunk.mint;

public class DataSaverResponse {
}
