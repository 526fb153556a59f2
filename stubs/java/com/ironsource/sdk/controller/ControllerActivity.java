/*
 * Stand-in for the ironSource SDK (com.ironsource.sdk.controller), not the real SDK.
 */
package com.ironsource.sdk.controller;

import android.app.Activity;

/** The activity ironSource shows its ads in; the stand-in never starts it. */
public class ControllerActivity extends Activity {
}
