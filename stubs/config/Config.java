// Stand-in for the calling SDK's connection settings, which Authenticator hands through to the
// transport unread.
package config;

public final class Config {
}
