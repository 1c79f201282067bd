/*
 * Pairs a light address with cold and warm degree values, both set by the constructor.
 */
package com.zentaro.maginonSmartLED.control.event;

public class ColorColdChange {
    public String address;
    public int coldDegree = 0;
    public int warmDegree = 0;
    public ColorColdChange(String address, int cold, int warm){
        this.address = address;
        coldDegree = cold;
        warmDegree = warm;
    }
}
