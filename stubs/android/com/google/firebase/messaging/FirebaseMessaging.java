/*
 * Stand-in for the class of the same name in com.google.firebase:firebase-messaging. That library
 * is served as an AAR, but its POM's dependencies don't resolve as jars and its token and delivery
 * need Google's servers, so this plain Java class keeps only the members the app's push/ code uses.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/**
 * The token is a random string made once per install and kept in this app's SharedPreferences,
 * in place of the registration token Google's servers would issue.
 */
public class FirebaseMessaging {
  private static final String PREFS = "firebase_messaging_standin";
  private static final String KEY_TOKEN = "token";
  private static FirebaseMessaging instance;

  private final Context context;

  private FirebaseMessaging(Context context) {
    this.context = context;
  }

  /**
   * Throws IllegalStateException, as the real one does when no FirebaseApp exists, if there is no
   * running application to keep the token in.
   */
  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      Context app;
      try {
        app = (Context) Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null);
      } catch (ReflectiveOperationException e) {
        app = null;
      }
      if (app == null) {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
      }
      instance = new FirebaseMessaging(app);
    }
    return instance;
  }

  public Task<String> getToken() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String token = prefs.getString(KEY_TOKEN, null);
    if (token == null) {
      token = UUID.randomUUID().toString().replace("-", "");
      prefs.edit().putString(KEY_TOKEN, token).apply();
    }
    return Tasks.forResult(token);
  }
}
