// Stand-in for the calling SDK's regions: the RU regions use their own balancer host.
package region;

public enum Region {
    RU_1, RU_2, RU_3
}
