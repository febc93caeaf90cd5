/*
 * Creates the WorkScheduler that DefaultScheduler uses, as a JobInfoScheduler.
 */
package app.transport.runtime;

import android.content.Context;

import app.transport.scheduling.JobInfoScheduler;
import app.transport.scheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import app.transport.store.EventStore;
import app.transport.time.Clock;

/**
 * 生成后台任务调度器的模块。
 */
public abstract class SchedulingModule {
  /**
   * The context, event store and config are passed to JobInfoScheduler. The clock parameter is not
   * used in this body.
   */
  static WorkScheduler provideWorkScheduler(
      Context appCxt, EventStore eventStore, SchedulerConfig config, Clock clock) {
    return new JobInfoScheduler(appCxt, eventStore, config);
  }
}
