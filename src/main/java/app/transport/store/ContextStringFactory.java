/*
 * Factory that derives a String from the application context through f_2.b, resolving the context
 * provider again on each get.
 */
package app.transport.store;

import android.content.Context;

import app.transport.store.f_2;

import w6.b_2;
import w6.d_2;

public final class ContextStringFactory implements b_2 {
  private final za.a_2 applicationContextProvider;

  public ContextStringFactory(za.a_2 applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public String get() {
    return provideString((Context) applicationContextProvider.get());
  }

  public static ContextStringFactory create(za.a_2 applicationContextProvider) {
    return new ContextStringFactory(applicationContextProvider);
  }

  public static String provideString(Context applicationContext) {
    // The result of f_2.b goes through d_2.c together with a null-rejection message, and is then
    // cast to String.
    return (String) d_2.c(f_2.b(applicationContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
