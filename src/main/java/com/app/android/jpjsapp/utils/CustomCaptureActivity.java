package com.app.android.jpjsapp.utils;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scan screen that scanWithOther opens: the library's capture screen under this app's name.
 */
public class CustomCaptureActivity extends CaptureActivity {
}
