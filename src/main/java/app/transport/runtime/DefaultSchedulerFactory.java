/*
 * Builds DefaultScheduler instances from five providers. get reads each provider again on every
 * call, casts the raw results to the scheduler's dependency types and passes them to newInstance.
 */
package app.transport.runtime;

import app.transport.sync.Guard;

import app.transport.store.EventStore;
import app.transport.scheduling.WorkScheduler;
import app.transport.backend.BackendRegistry;
import app.di.Factory;
import app.inject.Provider;

import java.util.concurrent.Executor;

/**
 * 默认调度器工厂。
 * 这个类负责按运行时需要创建调度器本体。
 */
public final class DefaultSchedulerFactory implements Factory {

  // executor provider
  private final Provider executorProvider;

  // backend 注册表 provider
  private final Provider backendRegistryProvider;

  /**
   * Supplies the WorkScheduler that DefaultScheduler uses to schedule background work after an
   * event is stored.
   */
  private final Provider workSchedulerProvider;

  // 事件存储 provider
  private final Provider eventStoreProvider;

  // guard provider
  private final Provider guardProvider;

    /**
     * Keeps the providers as given and does not read them here, so dependencies are only obtained
     * when get is called.
     */
    public DefaultSchedulerFactory(Provider executorProvider, Provider backendRegistryProvider, Provider workSchedulerProvider, Provider eventStoreProvider, Provider guardProvider) {
    super();
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.workSchedulerProvider = workSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public DefaultScheduler get() {
    // Each call builds a new DefaultScheduler. A provider returning the wrong type fails here with
    // a ClassCastException.
    return newInstance((Executor) executorProvider.get(),(BackendRegistry) backendRegistryProvider.get(),(WorkScheduler) workSchedulerProvider.get(),(EventStore) eventStoreProvider.get(),(Guard) guardProvider.get());
  }

  /**
   * Static entry point with the same effect as the constructor.
   */
  public static DefaultSchedulerFactory create(Provider executorProvider, Provider backendRegistryProvider, Provider workSchedulerProvider, Provider eventStoreProvider, Provider guardProvider) {
    return new DefaultSchedulerFactory(executorProvider, backendRegistryProvider, workSchedulerProvider, eventStoreProvider, guardProvider);
  }

  /**
   * Builds a scheduler straight from dependencies that are already resolved, without going through
   * any provider.
   */
  public static DefaultScheduler newInstance(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, Guard guard) {
    return new DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard);
  }
}
