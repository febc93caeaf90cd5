/*
 * Factory that assembles an m0_2 from wall-clock and monotonic clock providers, a schema manager,
 * a t0_2 configuration and a package-name provider. get resolves four of these providers and
 * passes them to provideInstance, which casts the untyped schema manager and configuration.
 */
package app.transport.store;

import app.transport.store.e_2;
import app.transport.store.m0_2;
import app.transport.store.t0_2;

import w6.b_2;

public final class EventStoreFactory implements b_2 {
  private final za.a_2 wallClockProvider;

  private final za.a_2 monotonicClockProvider;

  private final za.a_2 schemaManagerProvider;

  private final za.a_2 configProvider;

  private final za.a_2 packageNameProvider;

  public EventStoreFactory(za.a_2 wallClockProvider,
      za.a_2 monotonicClockProvider, za.a_2 schemaManagerProvider,
      za.a_2 configProvider, za.a_2 packageNameProvider) {
    this.wallClockProvider = wallClockProvider;
    this.monotonicClockProvider = monotonicClockProvider;
    this.schemaManagerProvider = schemaManagerProvider;
    this.configProvider = configProvider;
    this.packageNameProvider = packageNameProvider;
  }

  @Override
  public m0_2 get() {
    // packageNameProvider is passed as the provider itself rather than its value, so m0_2 receives
    // it unresolved. Each get builds a new m0_2.
    return provideInstance((e7.a_2) wallClockProvider.get(), (e7.a_2) monotonicClockProvider.get(), schemaManagerProvider.get(), configProvider.get(), packageNameProvider);
  }

  public static EventStoreFactory create(za.a_2 wallClockProvider,
      za.a_2 monotonicClockProvider, za.a_2 schemaManagerProvider,
      za.a_2 configProvider, za.a_2 packageNameProvider) {
    return new EventStoreFactory(wallClockProvider, monotonicClockProvider, schemaManagerProvider, configProvider, packageNameProvider);
  }

  public static m0_2 provideInstance(e7.a_2 wallClockProvider,
      e7.a_2 monotonicClockProvider, Object schemaManagerProvider,
      Object configProvider, za.a_2 packageNameProvider) {
    // A schema manager that is not an e_2, or a configuration that is not a t0_2, throws
    // ClassCastException here.
    return new m0_2(wallClockProvider, monotonicClockProvider, (e_2) schemaManagerProvider, (t0_2) configProvider, packageNameProvider);
  }
}
