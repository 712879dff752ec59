package com.alvoria.phone.activity;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;

/**
 * The app's own container for Flutter pages; every Flutter route the app opens (chat, contacts
 * shortcuts, group creation) is started in this activity.
 */
public class MyFlutterBoostActivity extends FlutterBoostActivity {
}
