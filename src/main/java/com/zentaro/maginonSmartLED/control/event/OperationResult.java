/*
 * Reports the outcome of a named operation of a given type, with result Success (1) or Failed (0);
 * BITMAP is one type value.
 */
package com.zentaro.maginonSmartLED.control.event;

public class OperationResult {
    public static final String BITMAP = "bitmap";
    public static final int Success = 1;
    public static final int Failed = 0;
    public String type;
    public String name;
    public int result;
    public OperationResult(String Type, String Name, int Result){
        type = Type;
        name = Name;
        result = Result;
    }
}
