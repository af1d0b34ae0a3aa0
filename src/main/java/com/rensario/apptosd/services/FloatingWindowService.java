/*
 * Keeps a draggable overlay window, inflated from sticky_note_view, above other apps while the
 * service runs. onCreate adds the view to the WindowManager near the bottom centre. It then wires
 * a close button that stops the service, a touch listener on the profile text that drags the
 * window, and a help button that opens a web page through an app chooser. onDestroy is the one
 * place in this class where the overlay is removed, so stopping the service is what takes it off
 * screen.
 */
package com.rensario.apptosd.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.to.sdcard.pro.R;

public class FloatingWindowService extends Service {

    private WindowManager windowManager;
    private View chatHeadView;

    @Override
    public IBinder onBind(Intent intent) {
        // Meant to be started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated without a parent because it is attached straight to the window manager rather
        // than to an activity's view tree.
        chatHeadView = LayoutInflater.from(this).inflate(R.layout.sticky_note_view, null);

        int layout_parms;
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used only
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE leaves key input with whatever is underneath, and TRANSLUCENT lets
        // transparent parts of the layout show through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(

                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // With bottom gravity, y is measured up from the bottom edge, so the window starts 100
        // pixels above it and centred, since x is 0.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        params.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The matching removeView is in onDestroy.
        windowManager.addView(chatHeadView, params);

        ImageView mCloseButton = chatHeadView.findViewById(R.id.close_btn);
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // stopSelf leads to onDestroy, which removes the overlay.
                stopSelf();

            }
        });

        TextView chatHeadiv = chatHeadView.findViewById(R.id.chat_head_profile_iv);

        // Drag the overlay around the screen
        chatHeadiv.setOnTouchListener(new View.OnTouchListener() {
            private int startParamX;
            private int startParamY;
            private int lastAction;
            private float startRawX;
            private float startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Raw screen coordinates are used because view-relative ones shift as the
                        // window moves. Each move applies the total displacement since touch-down
                        // to the starting offset, so rounding does not accumulate. y grows upwards
                        // from the bottom edge, so the vertical movement is subtracted.
                        startParamX = params.x;
                        startParamY = params.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: touch down at raw x 300 with params.x 0, move to 350, and x
                        // becomes 50. Moving from raw y 800 up to 760 raises y from 100 to 140.
                        params.x = startParamX + (int) (event.getRawX() - startRawX);
                        params.y = startParamY - (int) (event.getRawY() - startRawY);
                        windowManager.updateViewLayout(chatHeadView, params);
                        break;
                    default:
                        // Other actions, such as cancel, are left unconsumed.
                        return false;
                }
                lastAction = event.getAction();
                return true;
            }
        });
        Button get_help_btn = chatHeadView.findViewById(R.id.RecordButton);
        get_help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent watchVideoIntent = new Intent(Intent.ACTION_VIEW);

                watchVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                watchVideoIntent.setData(Uri.parse("https://help.example/guide.php"));
                Intent chooserIntent = Intent.createChooser(watchVideoIntent, "Open With");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service stops before launching, so the overlay is already going when the
                // chooser appears. NEW_TASK on the chooser is needed because a service has no
                // activity task to start into.
                stopSelf();
                startActivity(chooserIntent);


            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that follows an onCreate which never got as far as
        // inflating the view.
        if (chatHeadView != null) windowManager.removeView(chatHeadView);
    }
}
