// Stand-in for the face verification SDK's colour-flash liveness data (SDK not served). The will
// mode sends no flash data, so it carries nothing.
package com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight;

public class FlashReq {
}
