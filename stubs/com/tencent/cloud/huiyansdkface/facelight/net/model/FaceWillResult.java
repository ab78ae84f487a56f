// Stand-in for the face verification SDK's will-result model (SDK not served): the decrypted
// answer of the will result request.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class FaceWillResult {
    public String code;
    public String msg;
    /** "1" when the server has kept the record of this check. */
    public String isRecorded;
    public String orderNo;
    public String similarity;
    public String liveRate;
    public String willCode;
    public String willMsg;

    @Override
    public String toString() {
        return "FaceWillResult{code=" + code + ", msg=" + msg + ", isRecorded=" + isRecorded + ", orderNo=" + orderNo
                + ", willCode=" + willCode + ", willMsg=" + willMsg + "}";
    }
}
