/*
 * Produces a SchedulerConfig from a Clock. It reads the clock from its provider and passes it to
 * SchedulerConfigModule.config, then checks the result is not null.
 */
package app.transport.runtime;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import app.transport.time.Clock;
import app.di.Factory;
import app.di.Preconditions;
import app.inject.Provider;

/**
 * 默认调度配置的工厂。
 * 它只负责把创建逻辑包起来，方便运行时需要对象时统一获取。
 */
public final class SchedulerConfigFactory implements Factory {

  // 时钟封装 provider
  private final Provider configProvider;

  public SchedulerConfigFactory(Provider configProvider) {
    super();
    this.configProvider = configProvider;
  }

  @Override
  public SchedulerConfig get() {
    // The raw provider result is cast to Clock. A new config is requested on every call.
    return provideSchedulerConfig((Clock) configProvider.get());
  }

  public static SchedulerConfigFactory create(Provider configProvider) {
    return new SchedulerConfigFactory(configProvider);
  }

  public static SchedulerConfig provideSchedulerConfig(Clock clock) {
    // checkNotNull checks the result of SchedulerConfigModule.config and is given the message to
    // use when that result is null.
    return (SchedulerConfig) Preconditions.checkNotNull(SchedulerConfigModule.config(clock), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
