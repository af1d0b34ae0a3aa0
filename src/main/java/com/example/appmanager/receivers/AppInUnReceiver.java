/*
 * Handles package install and removal broadcasts by sending the app's own broadcast, whose action
 * is the receiver_package string, so other components can refresh. A fresh install of a movable
 * app also posts a notification that opens AppManagerActivity. Intents flagged as replacing only
 * trigger the refresh, sent once at the start. A plain removal sends the refresh. A plain addition
 * sends it after the notification attempt.
 */
package com.example.appmanager.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.to.sdcard.pro.R;

import com.example.appmanager.AppManagerActivity;
import com.example.appmanager.setup.AppSetup;
import com.example.appmanager.utils.BitmapUtils;

public class AppInUnReceiver extends BroadcastReceiver {

    // True when the app can't be moved: non-automatic install location or a system app
    private boolean isSystemApp(final PackageInfo packageInfo) {
        return packageInfo.installLocation != PackageInfo.INSTALL_LOCATION_AUTO || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // The extra defaults to false when absent, so a plain install or uninstall counts as not
        // replacing.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        new AppSetup(context);
        String action = intent.getAction();

        // Every replacing intent, whatever its action, sends exactly one refresh here; both
        // branches below require the intent not to be replacing.
        if (replacing) {
            context.sendBroadcast(new Intent(context.getResources().getString(R.string.receiver_package)));
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (!replacing) {
                context.sendBroadcast(new Intent(context.getResources().getString(R.string.receiver_package)));
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (!replacing) {
                try {
                    // The package name is the scheme-specific part of the intent's package URI. If
                    // the lookup throws NameNotFoundException, the notification is skipped but the
                    // refresh after the catch is still sent.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(intent.getData().getEncodedSchemeSpecificPart(), 0);

                     // The notification is posted only when the package uses automatic install
                     // location and is not flagged as a system app.
                     final boolean systemApp = isSystemApp(packageInfo);
                     if (!systemApp) {

                        String app_name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        String message = "Your " + app_name + " App Is Movable.";

                        Bitmap icon = BitmapUtils.drawableToBitmap(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                        Intent intent2 = new Intent(context, AppManagerActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The same id is passed to the builder and to the channel created below;
                        // on Android O and later a notification is shown only on an existing
                        // channel.
                        String CHANNEL_ID = "12345";
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        mBuilder.setLargeIcon(icon);
                        String group_name = context.getResources().getString(R.string.app_name);
                        mBuilder.setContentTitle(app_name + "(" + group_name + ")");
                        mBuilder.setContentText(message);
                        mBuilder.setAutoCancel(true);
                        mBuilder.setColor(Color.parseColor("#636161"));
                        // With request code 0 and identical intents, every notification from here
                        // resolves to the same PendingIntent, and FLAG_ONE_SHOT lets it fire only
                        // once.
                        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_ONE_SHOT));
                        mBuilder.setOnlyAlertOnce(true);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.setBigContentTitle(app_name);
                        mBuilder.setStyle(style);
                        mBuilder.setGroup(group_name + " Group");

                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // Channels exist from Android O on; creating one with an id that already
                        // exists does not add a second channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, group_name + " Group", importance);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        // The fixed id 0 makes each new install replace the previous notification
                        // instead of stacking another.
                        notificationManager.notify(0, mBuilder.build());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                context.sendBroadcast(new Intent(context.getResources().getString(R.string.receiver_package)));
            }
        }
    }

}
