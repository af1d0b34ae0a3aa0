package app.receiver;

import android.app.Service;

/** Holds the service that MultiActionClickListener's default kind stops. No present code builds one. */
public class PackageReplacedReceiver {
    public Service service;
}
