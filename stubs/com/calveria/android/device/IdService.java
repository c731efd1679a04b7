// A plain stand-in for the advertising-id service (an ad service): a device has the service when
// an id was installed with Loader.install, and the service answers that id.
package com.calveria.android.device;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class IdService {
    public final String id;

    private IdService(String id) {
        this.id = id;
    }

    public static final class Loader {
        private static volatile String serviceId;

        private Loader() {
        }

        /** Puts the service on this device with the given id; null removes it. */
        public static void install(String id) {
            serviceId = id;
        }

        public static boolean isAvailable(Context context) {
            return serviceId != null;
        }

        public static Future<IdService> request(Context context) {
            return CompletableFuture.completedFuture(new IdService(serviceId));
        }
    }
}
