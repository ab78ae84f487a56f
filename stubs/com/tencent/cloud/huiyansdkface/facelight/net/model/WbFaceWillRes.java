// Stand-in for the face verification SDK's will resources (SDK not served): the mode and the
// question the will step uses.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class WbFaceWillRes {
    public String willType;
    public WbFaceWillContent content;
}
