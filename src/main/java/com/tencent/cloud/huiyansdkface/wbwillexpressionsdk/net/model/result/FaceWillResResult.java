package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;

/**
 * Decrypted answer of the will-resource request: the will mode and its questions.
 */
public class FaceWillResResult {
    public String code;
    public String msg;
    /**
     * Kept as text. Callers convert it when an int mode is needed.
     */
    public String willType;
    public WbFaceWillContent[] willContentList;
}
