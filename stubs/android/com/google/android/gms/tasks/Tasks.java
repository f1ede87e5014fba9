/*
 * Stand-in for the class of the same name in com.google.android.gms:play-services-tasks, which the
 * firebase-messaging stand-in returns; only the members the app's push/ code uses.
 */
package com.google.android.gms.tasks;

public final class Tasks {
  private Tasks() {}

  public static <TResult> Task<TResult> forResult(final TResult result) {
    return new Task<TResult>() {
      @Override
      public TResult getResult() {
        return result;
      }
    };
  }
}
