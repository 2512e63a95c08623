package com.mirotec.client.framework.object;

/**
 * A family member of a classmate (family class details reply): the same fields as FamilyData.
 */
public class ClassFamilyData extends FamilyData {
}
