package com.sytadex.go.gostaticsdk.beans;

/**
 * Stand-in for the statistics SDK's upload option (an outside library): an option id and its
 * value.
 */
public class OptionBean {
    public final int option;
    public final boolean value;

    public OptionBean(int option, boolean value) {
        this.option = option;
        this.value = value;
    }
}
