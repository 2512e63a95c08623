package com.mirotec.client.framework.object;

/**
 * A teacher of a class (class contact reply): the fields of TeacherData.
 */
public class ClassTeacherData extends TeacherData {
}
