// Stand-in for the calling SDK's value class of a call endpoint, with its builder.
package endpoint;

public final class EndpointInfo {
    public final String id;
    public final String displayName;
    public final int place;
    public final String username;
    public final String sipUri;

    private EndpointInfo(Builder builder) {
        id = builder.id;
        displayName = builder.displayName;
        place = builder.place;
        username = builder.username;
        sipUri = builder.sipUri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String id;
        private String displayName;
        private int place;
        private String username;
        private String sipUri;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setPlace(int place) {
            this.place = place;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setSipUri(String sipUri) {
            this.sipUri = sipUri;
            return this;
        }

        public EndpointInfo build() {
            return new EndpointInfo(this);
        }
    }
}
