// Stand-in for the Baidu face SDK's LivenessTypeEnum (com.baidu.idl.face.platform, not served by any
// registry here): the liveness actions, by the names the page passes, with the tip shown for each.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye("眨眨眼"),
    Mouth("张张嘴"),
    HeadRight("向右缓慢转头"),
    HeadLeft("向左缓慢转头"),
    HeadUp("缓慢抬头"),
    HeadDown("缓慢低头"),
    HeadLeftOrRight("左右摇头");

    private final String tip;

    LivenessTypeEnum(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }
}
