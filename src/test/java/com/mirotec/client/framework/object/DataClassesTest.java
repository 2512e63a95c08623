/*
 * Checks two things about the object data classes. First, fastjson maps a deeply nested family
 * login reply onto LoginResponseData, so each chained getter returns the matching JSON value.
 * Second, StudentAttendanceItem's pinyin comparator sorts items by pinyin and puts the "#"
 * category at the end.
 */
package com.mirotec.client.framework.object;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.mirotec.client.framework.object.response.family.LoginResponseData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The data classes carry the JSON keys the handlers read, and the attendance name order. */
public class DataClassesTest {

    /** The family login reply (api.md F-login) reaches the nested getters the login handler reads. */
    @Test
    public void familyLoginReplyMapsOntoTheDataClasses() {
        // Every list in this reply holds exactly one element, so the assertions below can all read
        // index 0. The underscore keys must match the data classes' property names for fastjson to
        // bind them.
        String reply = "{\"err_code\":0,\"err_msg\":\"\",\"status\":{\"changed\":2},\"data\":{\"verify\":\"v1\",\"first_login\":1,"
                + "\"user\":{\"id\":7,\"name\":\"Li\",\"sex\":2},\"config\":{\"faq_url\":\"http://f\",\"tags\":[{\"id\":1,\"name\":\"t\","
                + "\"sub_tags\":[{\"id\":11,\"name\":\"s\",\"content\":5}]}]},\"children\":[{\"id\":3,\"name\":\"Xiao\",\"classes\":"
                + "[{\"id\":9,\"name\":\"C1\",\"school\":{\"id\":4,\"name\":\"S\"},\"teachers\":[{\"id\":2,\"course\":\"math\"}]}],"
                + "\"family\":[{\"id\":8,\"relation\":\"mother\"}]}]}}";
        // The whole tree is built in this one call. If any nested key fails to bind, the chained
        // getters below fail.
        LoginResponseData r = JSON.parseObject(reply, LoginResponseData.class);
        assertEquals(0, r.getErr_code());
        assertEquals(2, r.getStatus().getChanged());
        FamilyLoginData d = r.getData();
        assertEquals("v1", d.getVerify());
        assertEquals(1, d.getFirst_login());
        assertEquals("Li", d.getUser().getName());
        assertEquals("http://f", d.getConfig().getFaq_url());
        // This reaches five levels down: data, config, tags[0], sub_tags[0], content, which is 5
        // in the reply.
        assertEquals(5, d.getConfig().getTags().get(0).getSub_tags().get(0).getContent());
        ChildrenData child = d.getChildren().get(0);
        assertEquals(4, child.getClasses().get(0).getSchool().getId());
        assertEquals("math", child.getClasses().get(0).getTeachers().get(0).getCourse());
        assertEquals("mother", child.getFamily().get(0).getRelation());
    }

    /** Attendance lists: by pinyin, names filed under "#" last. */
    @Test
    public void studentsSortByPinyinWithOthersLast() {
        List<StudentAttendanceItem> list = new ArrayList<StudentAttendanceItem>();
        // The "#" item has a null pinyin, so the comparator has to cope with null. It is added
        // first, so a correct sort must move it from the front to the end.
        list.add(student("#", null));
        list.add(student("Z", "zhang"));
        list.add(student("L", "li"));
        // The comparator is reached through an instance, so a throwaway item is created for it.
        // Expected order is li, then zhang, then "#".
        Collections.sort(list, new StudentAttendanceItem().getPinyinComparator());
        assertEquals("li", list.get(0).getPinyin());
        assertEquals("zhang", list.get(1).getPinyin());
        assertEquals("#", list.get(2).getCategory());
    }

    /**
     * Builds an item with only category and pinyin set, the two fields this test sets and checks.
     */
    private static StudentAttendanceItem student(String category, String pinyin) {
        StudentAttendanceItem s = new StudentAttendanceItem();
        s.setCategory(category);
        s.setPinyin(pinyin);
        return s;
    }
}
