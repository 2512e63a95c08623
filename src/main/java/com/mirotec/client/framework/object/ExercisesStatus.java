/*
 * Integer status codes for exercises, kept as constants; the class holds no state.
 */
package com.mirotec.client.framework.object;

public class ExercisesStatus {
    /**未阅读*/
    public static final int UNREAD = 7;
    /**阅读*/
    public static final int READED = 4;
    /**已批改*/
    public static final int MARKED = 1;
    /**待批改*/
    public static final int WAIT_MARK = 10;
}
