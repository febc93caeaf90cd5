/*
 * Provider-style factory that builds a t0_2 from three injected providers: the application
 * context, a package name string and a schema version.
 */
package app.transport.store;

import android.content.Context;

import app.transport.store.t0_2;

import w6.b_2;

public final class ConfigFactory implements b_2 {
  private final za.a_2 applicationContextProvider;

  private final za.a_2 packageNameProvider;

  private final za.a_2 schemaVersionProvider;

  public ConfigFactory(za.a_2 applicationContextProvider,
      za.a_2 packageNameProvider, za.a_2 schemaVersionProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.packageNameProvider = packageNameProvider;
    this.schemaVersionProvider = schemaVersionProvider;
  }

  @Override
  public t0_2 get() {
    // The providers are resolved on every get, and provideInstance constructs a new t0_2 each
    // time. The Integer is unboxed to int, so a null version throws NullPointerException.
    return provideInstance((Context) applicationContextProvider.get(), (String) packageNameProvider.get(), (Integer) schemaVersionProvider.get());
  }

  public static ConfigFactory create(za.a_2 applicationContextProvider,
      za.a_2 packageNameProvider, za.a_2 schemaVersionProvider) {
    return new ConfigFactory(applicationContextProvider, packageNameProvider, schemaVersionProvider);
  }

  public static t0_2 provideInstance(Context applicationContextProvider,
      String packageNameProvider, int schemaVersionProvider) {
    return new t0_2(applicationContextProvider, packageNameProvider, schemaVersionProvider);
  }
}
