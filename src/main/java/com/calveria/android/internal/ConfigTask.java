/*
 * A mutable carrier: ConfigCallback writes either the config fields or errorMessage and then runs
 * call. Subclasses decide from errorMessage whether to act, and fields left unset stay null or
 * false.
 */
package com.calveria.android.internal;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A task that runs once the SDK's config has loaded: the config callback fills these fields, or
 * errorMessage when the config failed, then calls it.
 */
public abstract class ConfigTask implements Callable<Object> {
   public String errorMessage;
   public String token;
   public String version;
   public String identifier;
   public String configUrl;
   public String hostName;
   public String mode;
   public boolean flagOne;
   public boolean flagTwo;
   public boolean flagThree;
   public boolean flagFour;
   public boolean flagFive;
   public Set<String> enabledModules;
   public Set<String> allowedHosts;
   public Set<String> blockedHosts;
}
