/*
 * Pairs a screen tag with the Program it refers to, as a plain mutable holder with no validation.
 */
package com.normeto.api.model;

public class AdReport {

    private String tag;
    private Program program;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }
}
