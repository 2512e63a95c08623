/*
 * Holds a text and a number together in two public mutable fields, with no behaviour.
 */
package com.mirotec.client.ui.widget;

/**
 * 字符串和数字的配对
 */
public class StringIntPair {
    public String text;
    public int number;
}
