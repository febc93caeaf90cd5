/*
 * Produces a WorkScheduler from four providers. get reads and casts each provider's value and
 * passes them to provideWorkScheduler, which delegates to SchedulingModule and checks that the
 * result is not null.
 */
package app.transport.runtime;

import android.content.Context;

import app.transport.scheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import app.transport.store.EventStore;
import app.transport.time.Clock;
import app.di.Factory;
import app.di.Preconditions;
import app.inject.Provider;

/**
 * 默认工作调度器的工厂。
 * 它只负责把创建逻辑包起来，方便运行时需要对象时统一获取。
 */
public final class WorkSchedulerFactory implements Factory {

  // context 上下文 provider
  private final Provider contextProvider;

  /**
   * Supplies the EventStore given to the JobInfoScheduler.
   */
  private final Provider eventStoreProvider;

  // 调度器配置封装 provider
  private final Provider configProvider;

  // 时钟封装 provider
  private final Provider guardProvider;

  /**
   * Only stores the providers. None of them is read until get runs.
   */
  public WorkSchedulerFactory(Provider contextProvider, Provider eventStoreProvider, Provider configProvider, Provider guardProvider) {
    super();
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public WorkScheduler get() {
    // The value from guardProvider is cast to Clock, so that provider must yield a Clock. Each
    // call builds a new scheduler.
    return provideWorkScheduler((Context) contextProvider.get(),(EventStore) eventStoreProvider.get(),(SchedulerConfig) configProvider.get(),(Clock) guardProvider.get());
  }

  public static WorkSchedulerFactory create(Provider contextProvider, Provider eventStoreProvider, Provider configProvider, Provider guardProvider) {
    return new WorkSchedulerFactory(contextProvider, eventStoreProvider, configProvider, guardProvider);
  }

  /**
   * Delegates construction to SchedulingModule and checks with checkNotNull that it did not return
   * null, supplying the message for that case.
   */
  public static WorkScheduler provideWorkScheduler(Context appCxt, EventStore eventStore, SchedulerConfig config, Clock clock) {
    return (WorkScheduler) Preconditions.checkNotNull(SchedulingModule.provideWorkScheduler(appCxt, eventStore, config, clock), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
