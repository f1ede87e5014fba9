/*
 * Stand-in for the class of the same name in com.google.firebase:firebase-messaging. That library
 * is served as an AAR, but its POM's dependencies don't resolve as jars and its token and delivery
 * need Google's servers, so this plain Java class keeps only the members the app's push/ code uses.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started by the system for the com.google.firebase.MESSAGING_EVENT action. */
public class FirebaseMessagingService extends Service {
  public void onMessageReceived(RemoteMessage message) {}

  public void onNewToken(String token) {}

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }
}
