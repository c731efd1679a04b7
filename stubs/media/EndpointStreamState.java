// Stand-in for the calling SDK's media states of a hidden endpoint stream.
package media;

public enum EndpointStreamState {
    MUTED, HIDDEN
}
