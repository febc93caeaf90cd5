package app.transport.runtime;

import app.transport.TransportCallback;
import app.transport.core.EventInternal;
import app.transport.core.TransportContext;

/** 调度接口，负责安排待发送事件的投递。 */
public interface Scheduler {
  /**
 * 投递指定事件。
 */
  void schedule(TransportContext transportContext, EventInternal event, TransportCallback callback);
}
