/*
 * Carries a capture mode number through an Intent extra and shows its name on one screen with a
 * close button; launch writes the extra and onCreate reads it back through getMode.
 */
package com.melsatra.insta360moment.ui.capture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.util.SystemUtils;

/**
 * The screen a capture link opens: it names the mode it was given (0 photo, 1 video, 2 360 live,
 * 3 live) and a button to close it. The app holds no capture feature.
 */
@LayoutId(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity {

    private static final String EXTRA_MODE = "capture_mode";

    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        SystemUtils.startActivity(context, intent);
    }

    public int getMode() {
        // A missing extra reads as 0, so opening the screen without launch shows the photo mode.
        return getIntent().getIntExtra(EXTRA_MODE, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] names = {R.string.capture_mode_photo, R.string.capture_mode_video, R.string.capture_mode_360_live, R.string.capture_mode_live};
        int mode = getMode();
        TextView tvMode = findViewById(R.id.capture_mode);
        // The array index is the mode number; any mode outside 0..3, such as -1 or 7, falls back
        // to the photo name instead of throwing.
        tvMode.setText(mode >= 0 && mode < names.length ? names[mode] : R.string.capture_mode_photo);
        findViewById(R.id.capture_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
