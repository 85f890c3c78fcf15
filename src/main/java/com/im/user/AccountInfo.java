/*
 * Mutable holder for four independent strings; each getter returns null until its setter is
 * called, and nothing here validates or links the values.
 */
package com.im.user;

public class AccountInfo {
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;

    public String getFirstValue() {
        return firstValue;
    }

    public String getFourthValue() {
        return fourthValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public void setFourthValue(String fourthValue) {
        this.fourthValue = fourthValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }
}
