// Stand-in for the Kaltura client library class ViewHistoryUserEntryFilter, written from this app's callers.
// A UserEntryFilter that only takes the view-history user entries (ViewHistoryUserEntry).
package com.kaltura.client.types;

public class ViewHistoryUserEntryFilter extends UserEntryFilter {
}
