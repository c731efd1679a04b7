// Stand-in for the calling SDK's value class of one reinvite cause.
package endpoint;

public final class ReinviteCauseInfo {
    public final String event;
    public final String displayName;
    public final String id;
    public final String username;
    public final int place;

    public ReinviteCauseInfo(String event, String displayName, String id, String username, int place) {
        this.event = event;
        this.displayName = displayName;
        this.id = id;
        this.username = username;
        this.place = place;
    }
}
