/*
 * Accepts an event together with its destination and a callback, then does the rest on the
 * executor. It finds the backend named by the context, lets that backend decorate the event, and
 * then, inside the guard's critical section, stores the event and schedules background work. The
 * callback hears the result once per path: null on success, or the error otherwise.
 */
package app.transport.runtime;

import app.transport.sync.Guard;

import app.transport.store.EventStore;
import app.transport.scheduling.WorkScheduler;
import app.transport.TransportCallback;
import app.transport.core.EventInternal;
import app.transport.core.TransportContext;
import app.transport.core.TransportRuntime;
import app.transport.backend.BackendRegistry;
import app.transport.backend.TransportBackend;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * 真正负责安排任务的调度器。
 * 它会先判断事件要发给哪个 backend，再把处理结果写入本地存储并安排后续发送。
 */
public class DefaultScheduler implements Scheduler {
  /**
   * Log messages are written under the TransportRuntime class name, not under this class.
   */
  private static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
  private final Executor executor;
  private final BackendRegistry backendRegistry;
  private final WorkScheduler workScheduler;
  private final EventStore eventStore;
  private final Guard guard;

  public DefaultScheduler(
      Executor executor,
      BackendRegistry backendRegistry,
      WorkScheduler workScheduler,
      EventStore eventStore,
      Guard guard) {
    this.executor = executor;
    this.backendRegistry = backendRegistry;
    this.workScheduler = workScheduler;
    this.eventStore = eventStore;
    this.guard = guard;
  }

  /**
   * Runs inside the guard, so storing the event and scheduling work for its context are one
   * critical section. The event is stored before the work is scheduled.
   */
  private Object persistAndSchedule(TransportContext transportContext, EventInternal eventInternal) {
    // 先把转换好的事件存入事件存储。
    eventStore.persistEvent(transportContext, eventInternal);
    // 接着安排后台发送任务。
    workScheduler.schedule(transportContext, 1);
    // Returns null only because the critical section takes a value-returning lambda.
    return null;
  }

  /**
   * Runs on the executor thread, so the callback is also called from that thread.
   */
  private void dispatch(TransportContext transportContext, TransportCallback callback, EventInternal event) {
    try {
      TransportBackend transportBackend = backendRegistry.get(transportContext.getBackendName());
      // An unknown backend name logs a warning, reports an IllegalArgumentException to the
      // callback and returns early. In that case nothing is stored or scheduled.
      if (transportBackend == null) {
        // 如果某个事件声明要发到一个不存在的后端，就需要在这里立刻识别出来。
        String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
        LOGGER.warning(message);
        callback.onSchedule(new IllegalArgumentException(message));
        return;
      }

      // The decorated event returned by the backend is what gets stored, not the event that was
      // passed in.
      EventInternal encoded = transportBackend.decorate(event);
      guard.runCriticalSection(
          () -> persistAndSchedule(transportContext, encoded));

      // 调度成功，回调不带异常。
      callback.onSchedule(null);
    }
    // 出现任何异常都记录日志并交给回调。
     catch (Exception e) {
      // Any exception from the lookup, decoration or storage is logged and passed to the callback
      // instead of being thrown on the executor thread.
      LOGGER.warning("Error scheduling event " + e.getMessage());
      callback.onSchedule(e);
    }
  }

  /**
   * Returns at once. The lookup, decoration and storage all happen later, when the executor runs
   * dispatch.
   */
  @Override
  public void schedule(TransportContext transportContext, EventInternal event, TransportCallback callback) {
    // 事件投递、编码和入库都交给 executor 执行。
    executor.execute(() -> dispatch(transportContext, callback, event));
  }
}
