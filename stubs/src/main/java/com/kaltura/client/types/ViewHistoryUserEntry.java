// Stand-in for the Kaltura client library class ViewHistoryUserEntry, written from this app's callers.
package com.kaltura.client.types;

public class ViewHistoryUserEntry extends UserEntry {
}
