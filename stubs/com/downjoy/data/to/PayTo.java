/* Stand-in for the Downjoy billing SDK (outside service): the payment order. */
package com.downjoy.data.to;

public class PayTo {

    private String transNo;
    private String dcnPayCode;

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public void setDcnPayCode(String dcnPayCode) {
        this.dcnPayCode = dcnPayCode;
    }

    public String getDcnPayCode() {
        return dcnPayCode;
    }
}
