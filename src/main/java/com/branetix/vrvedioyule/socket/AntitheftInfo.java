/*
 * Holds a name and a power value as a plain bean with getters and setters. No other logic acts on
 * them here.
 */
package com.branetix.vrvedioyule.socket;

public class AntitheftInfo {
    private double antitheft_power;
    private String antitheft_Name;

    public double getAntitheft_power() {
        return antitheft_power;
    }

    public void setAntitheft_power(double antitheft_power) {
        this.antitheft_power = antitheft_power;
    }

    public String getAntitheft_Name() {
        return antitheft_Name;
    }

    public void setAntitheft_Name(String antitheft_Name) {
        this.antitheft_Name = antitheft_Name;
    }
}
