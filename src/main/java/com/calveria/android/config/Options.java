/*
 * Immutable set-up values that Shield.init reads once. The config URL feeds the config loader, the
 * API URL feeds the request manager, both use the app id and secret, and useIdService sets the
 * global flag in DeviceUtils.
 */
package com.calveria.android.config;

/**
 * The SDK's set-up, given by its caller: the backend's config and request URLs, the app's id and
 * secret, and whether the advertising-id service may be asked.
 */
public final class Options {
    public final String configUrl;
    public final String apiUrl;
    public final String appId;
    public final String secret;
    public final boolean useIdService;

    public Options(String configUrl, String apiUrl, String appId, String secret, boolean useIdService) {
        this.configUrl = configUrl;
        this.apiUrl = apiUrl;
        this.appId = appId;
        this.secret = secret;
        this.useIdService = useIdService;
    }
}
