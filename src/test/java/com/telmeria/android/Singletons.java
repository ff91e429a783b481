package com.telmeria.android;

import java.lang.reflect.Field;

/** Drops the process-wide speed-test singletons, so each test builds them on its own application and database. */
public final class Singletons {
    public static void reset() throws Exception {
        for (String singleton : new String[] { "network.SharedTelephonyInfo:instance", "backend.ContextDataHolder:instance",
                "model.db.MeasurementsController_:instance_", "model.db.CompareDataController_:instance_", "model.db.DataBaseHelper_:instance_" }) {
            Field f = Class.forName("com.telmeria.android." + singleton.split(":")[0]).getDeclaredField(singleton.split(":")[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
