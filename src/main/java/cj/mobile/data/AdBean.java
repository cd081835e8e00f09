/*
 * Serializable so all the ad's fields can travel as one intent extra.
 */
package cj.mobile.data;

import java.io.Serializable;

/**
 * 激励视频广告数据，随 intent 传给 SupplyVideoActivity。
 */
public class AdBean implements Serializable {
    public String uid;
    public int skipSeconds;
    public int platform;
    public String link;
    public String videoUrl;
}
