/*
 * A Binder holding a PhoneUsageService reference, which a bound client reads from the service
 * field.
 */
package com.veltavo.phoneusage.activity;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final PhoneUsageService service;

    public ServiceBinder(PhoneUsageService service) {
        super();
        this.service = service;
    }
}
