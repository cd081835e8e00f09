package facesdk;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.List;

/**
 * Face capture settings the page gives through FaceUtils; one instance, so values stay until they
 * are set again.
 */
public class FaceConfig {

    private static final FaceConfig INSTANCE = new FaceConfig();

    private boolean actionLive = true;
    private List<LivenessTypeEnum> livenessTypes;
    private int livenessMode;
    private boolean livenessRandom;
    private boolean openSound = true;
    private int qualityLevel;

    public static FaceConfig getInstance() {
        return INSTANCE;
    }

    public boolean isActionLive() {
        return actionLive;
    }

    public void setActionLive(boolean actionLive) {
        this.actionLive = actionLive;
    }

    public List<LivenessTypeEnum> getLivenessTypes() {
        return livenessTypes;
    }

    public void setLivenessTypes(List<LivenessTypeEnum> livenessTypes) {
        this.livenessTypes = livenessTypes;
    }

    public int getLivenessMode() {
        return livenessMode;
    }

    /** Mode n means the first n actions of LivenessTypeEnum; it replaces a list given earlier. */
    public void setLivenessMode(int livenessMode) {
        this.livenessMode = livenessMode;
        this.livenessTypes = null;
    }

    public boolean isLivenessRandom() {
        return livenessRandom;
    }

    public void setLivenessRandom(boolean livenessRandom) {
        this.livenessRandom = livenessRandom;
    }

    public boolean isOpenSound() {
        return openSound;
    }

    public void setOpenSound(boolean openSound) {
        this.openSound = openSound;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }
}
