package com.mirotec.client.framework.object;

/**
 * A school of a teacher with the classes (teacher info reply): the same fields as TeacherSchoolItemInfo.
 */
public class TeacherSchoolData extends TeacherSchoolItemInfo {
}
