/*
 * Shows the room that launch put into the intent and closes itself when the close button is
 * pressed. launch, onCreate and getRoom all use the one EXTRA_ROOM key, so the label and getRoom
 * always read the value that launch stored.
 */
package com.melsatra.insta360moment.videocall.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.util.SystemUtils;

/**
 * The screen a call link opens: it shows the room it was given and a button to close it. The
 * app holds no call feature, so nothing connects.
 */
@LayoutId(R.layout.activity_receiver)
public class ReceiverActivity extends BaseActivity {

    private static final String EXTRA_ROOM = "receiver_room";

    /**
     * The room is stored under EXTRA_ROOM and the screen is started through
     * SystemUtils.startActivity with the caller's context. A null room is stored as given.
     */
    public static void launch(Context context, String room) {
        Intent intent = new Intent(context, ReceiverActivity.class);
        intent.putExtra(EXTRA_ROOM, room);
        SystemUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String room = getIntent().getStringExtra(EXTRA_ROOM);
        TextView tvRoom = findViewById(R.id.receiver_room);
        // A missing or empty room is shown as "-". For example, an extra of "" formats
        // receiver_room with "-" and not with an empty string.
        tvRoom.setText(getString(R.string.receiver_room, TextUtils.isEmpty(room) ? "-" : room));
        findViewById(R.id.receiver_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the raw extra on each call, so this returns null when no room was passed, while the
     * label shows "-".
     */
    public String getRoom() {
        return getIntent().getStringExtra(EXTRA_ROOM);
    }
}
