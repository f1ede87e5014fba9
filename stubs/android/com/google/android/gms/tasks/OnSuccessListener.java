/*
 * Stand-in for the class of the same name in com.google.android.gms:play-services-tasks, which the
 * firebase-messaging stand-in returns; only the members the app's push/ code uses.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
