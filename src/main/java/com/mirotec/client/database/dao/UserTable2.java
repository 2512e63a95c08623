/*
 * Reads and writes the locally stored user profile under the provider's user URI. insertUser
 * flattens a UserInfo into columns, queryUserById rebuilds UserInfo objects from matching rows,
 * and deleteUser and updateUser pass caller-built selections through BaseTable. The written and
 * read column sets differ: insertUser writes user_constellation, which the query never reads back,
 * while the query reads new_find, which insertUser does not write.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserTable2 extends BaseTable {

    public UserTable2(Context context) {
        super(context);
    }

    // read user information by user id; null when nothing is found
    public List<UserInfo> queryUserById(int user_id){
        List<UserInfo> list = new ArrayList<UserInfo>();

        Uri mUri = Uri.parse("content://edugate.family/user");
        String params = "user_id=" + user_id;

        // Calls the resolver directly instead of BaseTable.query so that this method can close the
        // cursor in its own finally block.
        Cursor cursor = resolver.query(mUri, null, params, null, null);

        try {
            if(cursor != null && cursor.getCount() != 0){
                // A fresh cursor sits before the first row, so moveToNext visits every row once;
                // duplicate user_id rows produce several list entries.
                while(cursor.moveToNext()){
                    UserInfo entity = new UserInfo();
                    // Columns are looked up by name, and getColumnIndex gives -1 for a name the
                    // table lacks, so each name read here must exist in the user table.
                    entity.setDeviceToken( cursor.getString(cursor.getColumnIndex("device_token") ) );
                    entity.setFirstLogin( cursor.getInt(cursor.getColumnIndex("first_login") ) );
                    entity.setUserBirthday( cursor.getString(cursor.getColumnIndex("user_birthday") ) );
                    entity.setUserId( cursor.getInt(cursor.getColumnIndex("user_id") ) );
                    entity.setUserMail( cursor.getString(cursor.getColumnIndex("user_mail") ) );
                    entity.setUserMobile( cursor.getString(cursor.getColumnIndex("user_mobile") ) );
                    entity.setUserName( cursor.getString(cursor.getColumnIndex("user_name") ) );
                    entity.setUserNick( cursor.getString(cursor.getColumnIndex("user_nick") ) );

                    entity.setFind_url(cursor.getString(cursor.getColumnIndex("find_url") ));
                    entity.setAbout_url(cursor.getString(cursor.getColumnIndex("about_url") ) );
                    entity.setIntro_url( cursor.getString(cursor.getColumnIndex("intro_url") ) );

                    entity.setUserPassword( cursor.getString(cursor.getColumnIndex("user_password") ) );
                    entity.setUserSex( cursor.getInt(cursor.getColumnIndex("user_sex") ) );
                    entity.setVerify( cursor.getString(cursor.getColumnIndex("verify") ) );
                    entity.setUserPhoto( cursor.getString(cursor.getColumnIndex("user_photo") ) );
                    entity.setUserStatus( cursor.getInt(cursor.getColumnIndex("user_status") ) );

                    entity.setNew_find(cursor.getInt(cursor.getColumnIndex( "new_find")));
                    entity.setHelp_url(cursor.getString(cursor.getColumnIndex( "help_url")) );
                    entity.setFaq_url( cursor.getString(cursor.getColumnIndex( "faq_url") ));

                    list.add(entity);
                }
            }else{
                // A null cursor and an empty result both end here, so callers receive null rather
                // than an empty list and must check for it.
                list = null;
            }
        } finally {
            // Runs in finally so the cursor is closed even if reading a column throws partway
            // through the loop.
            if(cursor != null){
                cursor.close();
            }
        }

        return list;
    }

    // insert user information
    public boolean insertUser(UserInfo item){
        ContentValues values = new ContentValues();

        values.put("user_id", item.getUserId());
        values.put("device_token", item.getDeviceToken());
        values.put("first_login", item.getFirstLogin());
        values.put("user_birthday", item.getUserBirthday());
        values.put("user_mail", item.getUserMail());
        values.put("user_mobile", item.getUserMobile());
        values.put("user_name", item.getUserName());
        values.put("user_nick", item.getUserNick());
        values.put("user_password", item.getUserPassword());
        values.put("find_url",item.getFind_url());
        values.put("user_photo", item.getUserPhoto());
        values.put("user_constellation", item.getUser_constellation());
        values.put("user_sex", item.getUserSex());
        values.put("user_status", item.getUserStatus());
        values.put("verify", item.getVerify());
        values.put("about_url",item.getAbout_url());
        values.put("intro_url",item.getIntro_url());
        values.put("help_url",item.getHelp_url());
        values.put("faq_url",item.getFaq_url());

        Uri mUri = Uri.parse("content://edugate.family/user");
        return super.insert(mUri, values);
    }

    // delete user information
    public boolean deleteUser(String params){
        Uri mUri = Uri.parse("content://edugate.family/user");
        return super.delete(mUri, params);
    }

    // update user information
    public boolean updateUser(ContentValues values, String params){
        Uri mUri = Uri.parse("content://edugate.family/user");
        return super.update(mUri, values, params);
    }
}
