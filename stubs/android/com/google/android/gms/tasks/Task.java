/*
 * Stand-in for the class of the same name in com.google.android.gms:play-services-tasks, which the
 * firebase-messaging stand-in returns; only the members the app's push/ code uses.
 */
package com.google.android.gms.tasks;

/** Always already complete with a result: a success listener is called at once. */
public abstract class Task<TResult> {
  public abstract TResult getResult();

  public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
    listener.onSuccess(getResult());
    return this;
  }
}
