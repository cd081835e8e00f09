// Stand-in for the Baidu face SDK's FaceStatusNewEnum (not served by any registry here): the
// outcome FaceLivenessActivity hands to onLivenessCompletion.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeNoFaceDetected
}
