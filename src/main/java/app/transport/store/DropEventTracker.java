/*
 * Contract for recording dropped log events with a time, a reason and a transport name, plus
 * snapshot and flush operations.
 */
package app.transport.store;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import x6.a_2;

public interface DropEventTracker {

  void recordDrop(
      long timeMillis, LogEventDropped.Reason reason, String transportName);

  a_2 snapshot();

  void flush();
}
