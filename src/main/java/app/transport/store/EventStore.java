/*
 * Closeable store of events keyed by transport context. It persists and loads events, lists
 * contexts, checks for pending work, deletes expired or given events, marks events sent and keeps
 * next call times.
 */
package app.transport.store;

import app.transport.store.k_2;

import java.io.Closeable;

import u6.i_2;
import u6.p_2;

public interface EventStore extends Closeable {

  k_2 persistEvent(p_2 transportContext, i_2 payload);

  Iterable loadEvents(p_2 transportContext);

  Iterable loadAllContexts();

  boolean hasPendingEvents(p_2 transportContext);

  int deleteExpired();

  void deleteEvents(Iterable events);

  void markSent(Iterable events);

  void recordNextCallTime(p_2 transportContext, long millis);

  long getNextCallTime(p_2 transportContext);
}
