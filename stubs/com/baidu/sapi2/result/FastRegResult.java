package com.baidu.sapi2.result;

/**
 * Stand-in for the Baidu passport SDK's fast registration result.
 */
public class FastRegResult {

    private String resultMsg;

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
