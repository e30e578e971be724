package com.fenlazo.abtest.bean;

/**
 * One group of a test param: the bucket tag that selects it and the value the user gets.
 */
public class TestGroup {

    public String tag;

    public Object value;
}
