/*
 * Handles the class-info HTTP response. The JSON body is parsed into a ClassInfoResponseData, a
 * successful reply is written into the local class, student and parent tables, and the outcome is
 * reported to the CommunicationService under code 1029. parseResponse delegates to parseClassInfo,
 * onSuccess to saveClassData, onSuccessCallback to reportResult, and onFailure to handleFailure.
 * The service given to the constructor serves both as the Context for every table helper and toast
 * and as the receiver of callbacks. Students are matched by student_id: an unknown student is
 * inserted with all of its family entries, while a known one is updated and each family entry is
 * then matched by parent_id.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.database.dao.ParentTable;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.StudentDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ClassData;
import com.mirotec.client.framework.object.FamilyData;
import com.mirotec.client.framework.object.StudentData;
import com.mirotec.client.framework.object.response.ClassInfoResponseData;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class ClassInfoHandler extends BaseJsonHttpResponseHandler {

    /**
     * Same object handed to the base class. It is kept here for building DAOs, showing toasts and
     * sending results.
     */
    private CommunicationService service;

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody,
                          Object obj) {
        // obj is whatever parseResponse returned, so the cast matches parseClassInfo's return
        // type. handleFailure accepts a null response object.
        handleFailure(statusCode, headers, throwable, responseBody, (ClassInfoResponseData) obj);

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody, Object obj) {
        saveClassData(statusCode, headers, responseBody, (ClassInfoResponseData) obj);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseBody, Object obj) {
        reportResult(statusCode, headers, responseBody, (ClassInfoResponseData) obj);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        // Failure bodies are parsed into the same response type as successes, so handleFailure can
        // read err_msg from them.
        return parseClassInfo(rawJsonData, isFailure);
    }

    public ClassInfoHandler(CommunicationService service) {
        super(service);
        this.service = service;
    }

    public void saveClassData(int statusCode, Header[] headers, String responseBody, ClassInfoResponseData response) {
        // Only err_code 0 is stored. Any other code leaves the database untouched, and
        // reportResult still reports it.
        if (response.getErr_code() == 0) {
            ClassTable classTable = new ClassTable(service);
            StatusDao statusDao = new StatusDao(service);
            ParentTable parentTable = new ParentTable(service);
            StudentDao studentDao = new StudentDao(service);
            // A success reply without a data object writes nothing.
            ClassData classData = response.getData();
            if (classData != null) {
                ContentValues values = new ContentValues();
                values.put("class_logo", classData.getLogo());
                values.put("class_name", classData.getName());
                values.put("class_type", classData.getCourse());
                // The server's record_enabled flag is stored in the is_kindergarten column.
                values.put("is_kindergarten", classData.getRecord_enabled());
                // The class row is only updated, never inserted here. The where clause is built by
                // concatenation, so id 42 gives class_id=42.
                classTable.updateClass(values, "class_id=" + classData.getId());
                List<StudentData> studentDatas = classData.getStudents();
                for (StudentData studentData : studentDatas) {
                    // Read once per student and stamped as the user id on the student and on every
                    // parent row inserted for it.
                    int currentUserId = statusDao.getCurrentUserId();
                    List<FamilyData> familyDatas = studentData.getFamily();
                    Cursor studentCursor = studentDao.queryStudents("student_id=" + studentData.getId());
                    // A null cursor or a zero row count both mean the student is not stored yet.
                    if (studentCursor == null || studentCursor.getCount() == 0) {
                        StudentInfo student = new StudentInfo();
                        student.setStudentId(studentData.getId());
                        student.setStudentUserId(currentUserId);
                        student.setStudentSex(studentData.getSex());
                        student.setStudentLogo(studentData.getHead());
                        student.setStudentName(studentData.getName());
                        student.setStudentClassId(classData.getId());
                        student.setStudent_recorded(studentData.getRecorded());
                        student.setStudentAttentioned(studentData.getAttention());
                        studentDao.insertStudent(student);
                        // For a new student, family entries are inserted without a parent_id
                        // lookup, each linked back through parent_student_id.
                        for (FamilyData familyData : familyDatas) {
                            ParentInfo parent = new ParentInfo();
                            parent.setParentId(familyData.getId());
                            parent.setParentUserId(currentUserId);
                            parent.setParentLogo(familyData.getHead());
                            parent.setParentName(familyData.getName());
                            parent.setParentStudentId(studentData.getId());
                            parent.setParentType(familyData.getRelation());
                            parent.setParentTelephone(familyData.getMobile());
                            parentTable.insertParent(parent);
                        }
                    } else {
                        // For a known student, only sex, name, logo, recorded and attention are
                        // rewritten. The stored user id and class id stay as first inserted.
                        ContentValues studentValues = new ContentValues();
                        studentValues.put("student_sex", studentData.getSex());
                        studentValues.put("student_name", studentData.getName());
                        studentValues.put("student_logo", studentData.getHead());
                        studentValues.put("student_recorded", studentData.getRecorded());
                        studentValues.put("student_attentioned", studentData.getAttention());
                        studentDao.updateStudent(studentValues, "student_id=" + studentData.getId());
                        for (FamilyData familyData : familyDatas) {
                            // Each family entry of a known student is looked up by parent_id to
                            // choose between insert and update.
                            Cursor cursor = parentTable.queryParents("parent_id=" + familyData.getId());
                            if (cursor == null || cursor.getCount() == 0) {
                                ParentInfo parentInfo = new ParentInfo();
                                parentInfo.setParentId(familyData.getId());
                                parentInfo.setParentUserId(currentUserId);
                                parentInfo.setParentLogo(familyData.getHead());
                                parentInfo.setParentName(familyData.getName());
                                parentInfo.setParentStudentId(studentData.getId());
                                parentInfo.setParentType(familyData.getRelation());
                                parentInfo.setParentTelephone(familyData.getMobile());
                                parentTable.insertParent(parentInfo);
                            } else {
                                // The update refreshes name, relation and mobile only. The stored
                                // logo, user id and student link are left as they were.
                                ContentValues parentValues = new ContentValues();
                                parentValues.put("parent_name", familyData.getName());
                                parentValues.put("parent_type", familyData.getRelation());
                                parentValues.put("parent_telephone", familyData.getMobile());
                                parentTable.updateParents(parentValues, "parent_id=" + familyData.getId());
                            }
                            // The per-parent cursor is closed after either branch, before the next
                            // family entry is queried.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // The student cursor stays open through the whole parent loop and is closed
                    // only after both branches.
                    if (studentCursor != null) {
                        studentCursor.close();
                    }
                }
            }
        }
    }

    public void reportResult(int statusCode, Header[] headers, String responseBody, ClassInfoResponseData response) {
        // Sends err_code whatever saveClassData did, so server-side errors reach the caller under
        // the same code 1029.
        service.executeCallback(1029, response.getErr_code());
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody,
                              ClassInfoResponseData response) {
        // no response body: report a connection error
        if (responseBody == null) {
            // A parsed err_msg, when present and non-empty, is preferred over the generic
            // network-unavailable string.
            if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
            }
            service.executeCallback(1029, 1008);
        } else {
            // When a body did arrive, the failure is reported as -1 with no toast.
            service.executeCallback(1029, -1);
        }
    }

    protected ClassInfoResponseData parseClassInfo(String responseData, boolean isMsgResponse) {
        // fastjson maps the JSON fields onto ClassInfoResponseData by name.
        return JSON.parseObject(responseData, ClassInfoResponseData.class);
    }
}
