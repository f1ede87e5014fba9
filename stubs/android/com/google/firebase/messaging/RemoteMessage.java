/*
 * Stand-in for the class of the same name in com.google.firebase:firebase-messaging. That library
 * is served as an AAR, but its POM's dependencies don't resolve as jars and its token and delivery
 * need Google's servers, so this plain Java class keeps only the members the app's push/ code uses.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {
  public static class Notification {
    private final String title;
    private final String body;

    public Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }

  private final Map<String, String> data;
  private final Notification notification;

  /** A message with a data payload and, for a notification message, its title and body. */
  public RemoteMessage(Map<String, String> data, Notification notification) {
    this.data = data == null ? Collections.<String, String>emptyMap() : data;
    this.notification = notification;
  }

  public Map<String, String> getData() {
    return data;
  }

  public Notification getNotification() {
    return notification;
  }
}
