/*
 * Stores cached mail rows in the user_email table and reads them back, keyed by game id and
 * receiver id. Rows are split by email_type: type 1 rows are removed with a real delete, while
 * types 0 and 2 are only flagged with is_del = 1, so most reads filter on is_del. Writes go
 * through Auto_DbHelper.db_exec, while reads open a readable database and walk a Cursor. Every
 * method is static synchronized, so all calls share one class lock and never overlap. The four
 * list readers copy columns into Auto_EmailBean by name, so they must stay in step with the
 * columns written by addEmail.
 */
package com.LorvoVia.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;

import java.util.ArrayList;

/**
 * 邮件缓存管理
 */
public class Auto_c_db_help_email {
	
	 //将消息存入数据库
    public static synchronized void addEmail(Context context,Auto_EmailBean emailbean) {
        // The sixteen column names here and the sixteen entries of params must stay in the same
        // order, because each ? is bound by position.
        String sql = "insert into user_email (game_id,receiver_id,receiver_name,sender_id,sender_name,email_index,reply_index,email_type,email_content,send_time,end_time,is_del,is_read,avatarimg,is_receive,redbg_content)" +
        		"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Numeric fields are turned into strings for binding, e.g. an email type of 2 binds as
        // "2"; is_receive uses string concatenation for the same effect.
        String[] params = {emailbean.getGameId(), emailbean.getReceiverId(),emailbean.getReceiverName(), 
        		                emailbean.getSenderId(), emailbean.getSenderName(),emailbean.getEmailIndex(), emailbean.getReplyIndex(),
        		                String.valueOf(emailbean.getEmailType()), emailbean.getEmailContent(),String.valueOf(emailbean.getSendTime()),emailbean.getEndTime(),
        		                String.valueOf(emailbean.getIsdel()), String.valueOf(emailbean.getIsread()),emailbean.getAvatarImg(),""+emailbean.getIs_revier(),emailbean.getRedbg_str()};
        Auto_DbHelper.db_exec(context, sql, params);
    }
    
    //查询邮件数目
    public static synchronized int queryEmailIndex(Context context, String game_id, String receiver_id,String email_index){
    	// count(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads the
    	// number of rows that share this game, receiver and index.
    	String sql = "select count(*) from user_email where game_id = ? and receiver_id = ? and email_index = ?";
    	 int num = 0;
    	    	 
    	 Cursor cursor = null;
    	 // Any exception is swallowed, and the method returns 0, which looks the same as "no such
    	 // email".
    	 try{
         SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
             cursor = db.rawQuery(sql, new String[] {game_id, receiver_id,email_index});
             if (cursor != null) {
                 cursor.moveToFirst();
                 num = cursor.getInt(0);	                 
             }
         } catch (Exception e) {
         } finally {
             if (cursor != null) {
                 cursor.close();
             }
         }
    	
    	 return  num;
    }
    
    //设置已读邮件
    public static synchronized void setEmailRead(Context context,String gameid,String uid,String emailIndex,String replyIndex){
    	// The row is matched on reply_index as well, so only that reply of an email index is
    	// marked as read.
    	String sql = "UPDATE user_email set is_read = 1 where game_id = ? and receiver_id = ? and email_index = ? and reply_index = ?";    		            
        Auto_DbHelper.db_exec(context, sql,new String[]{gameid, uid,emailIndex,replyIndex});    	
    }
    //设置已查看邮件
    public static synchronized void setEmailReview(Context context,String gameid,String emailIndex){
    	// No receiver filter is used here, so every receiver's row with this game and index gets
    	// is_receive = 1.
    	String sql = "UPDATE user_email set is_receive = 1 where game_id = ?  and email_index = ? ";    		            
        Auto_DbHelper.db_exec(context, sql,new String[]{gameid, emailIndex});    	
    }
    
    //按邮件序号修改邮件内容
    public static synchronized void updateEmailByIndex(Context context, String email_content,long send_time,
    		String gameid,String uid,String emailIndex) {
        // Each receiver row with this index is updated, whatever its reply_index, and is_read is
        // reset to 0, so changed content shows as unread again.
        String sql = "UPDATE user_email set email_content = ? , send_time = ?, is_read = 0 where game_id = ? and receiver_id = ? and email_index = ?";    		            
       
        Auto_DbHelper.db_exec(context, sql, new String[]{email_content,String.valueOf(send_time), gameid, uid,emailIndex});
    }
    
    public static synchronized long getLastEmailSendtime(Context context,String game_id, String uid) {
        // Returns the newest send_time for this game and receiver; a failed query gives 0.
        String sql = "select max(send_time) from user_email where game_id = ? and receiver_id = ?";    		    	
        Cursor cursor = null;
        long sendtime = 0;
       
        try {
            SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
            // String.valueOf turns a null id into the text "null", so a null id matches rows
            // stored with that literal text instead of failing.
            cursor = db.rawQuery(sql,new String[] {String.valueOf(game_id), String.valueOf(uid)});
            if (cursor != null) {
                cursor.moveToFirst();
                sendtime = cursor.getLong(0);	                 
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        	
        return sendtime;
    }
    
    
    //按已读状态和类型获得邮件数目
    public static synchronized int queryEmailNumType(Context context, String game_id, String uid,int isread,int email_type) {
        
    	// isread and email_type are ints joined straight into the SQL text, e.g. isread 0 and type
    	// 1 give "is_read =0 and email_type =1"; only the two ids are bound.
    	String sql = "select count(*) from user_email where is_del = 0 and game_id = ? and receiver_id = ? and is_read ="+isread+" and email_type ="+email_type;
    	 int num = 0;
    	   	
        Cursor cursor = null;
        try {
            SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
            cursor = db.rawQuery(sql, new String[] {String.valueOf(game_id), String.valueOf(uid)});
            if (cursor != null) {
                cursor.moveToFirst();
                    num = cursor.getInt(0);	                 
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return num;
    }    
    //获得 邮件总数
    public static synchronized int queryEmailCount(Context context, String game_id, String uid){
    	int  num = 0;
    	// The total is built from two counts: type 1 rows whatever their is_del, plus type 0 and
    	// type 2 rows that are not flagged deleted. For example, 3 type-1 rows and 2 undeleted
    	// type-0 rows give 5.
    	String sql = "select count(*) from user_email where email_type = 1 and game_id = ? and receiver_id = ?";
    	Cursor cursor = null;
        try {
            SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
            cursor = db.rawQuery(sql, new String[] {String.valueOf(game_id), String.valueOf(uid)});
            if (cursor != null) {
                cursor.moveToFirst();
                    num = cursor.getInt(0);	                 
            }
        } catch (Exception e) {
            // If either query fails, the whole result is 0, even when the first count has already
            // been read.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                // The cursor is cleared so that the finally block of the second query does not
                // close the first cursor again if rawQuery throws.
                cursor = null;
            }
        }
        sql = "select count(*) from user_email where (email_type = 0 or email_type = 2) and is_del = 0 and game_id = ?  and receiver_id = ?";	    		    	
        try {
             SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
             cursor = db.rawQuery(sql,new String[] {String.valueOf(game_id), String.valueOf(uid)});
            if (cursor != null) {
                 cursor.moveToFirst();
                 num+=cursor.getInt(0);	                 
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }
    
    //获得N封最早的邮件
    public static synchronized ArrayList<Auto_EmailBean> getTimeEarlyEmail(Context context, String game_id, String uid, int num) {
        // Uses the same visibility rule as queryEmailCount and returns the num rows with the
        // smallest send_time, oldest first. num is joined into the SQL text; SQLite treats a
        // negative limit as no limit.
        String sql = " select  * from user_email where game_id = ? and receiver_id = ? and (email_type = 1 or ((email_type = 0 or email_type = 2) and is_del = 0)) "
        			+ "order by send_time asc limit "+num;
        
       
      
        // This method has no try/catch, so database errors reach the caller, unlike the count
        // methods, which return 0.
        SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,new String[] {String.valueOf(game_id), String.valueOf(uid)});
        ArrayList<Auto_EmailBean> emaillist = new ArrayList<Auto_EmailBean>();
        
        // The column-to-bean copy below is repeated in three other readers; a new column has to be
        // added in each of them and in addEmail.
        while (cursor.moveToNext()) { 
    
	        	Auto_EmailBean emailBean = new Auto_EmailBean();
	        	emailBean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
	        	emailBean.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
	        	emailBean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
	        	emailBean.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
	        	emailBean.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
	        	emailBean.setEmailIndex(cursor.getString(cursor.getColumnIndex("email_index")));
	        	emailBean.setReplyIndex(cursor.getString(cursor.getColumnIndex("reply_index")));
	        	emailBean.setEmailType(cursor.getInt(cursor.getColumnIndex("email_type")));
	        	emailBean.setEmailContent(cursor.getString(cursor.getColumnIndex("email_content")));
	        	emailBean.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
	        	emailBean.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
	        	emailBean.setIsread(cursor.getInt(cursor.getColumnIndex("is_read")));
	        	emailBean.setIsdel(cursor.getInt(cursor.getColumnIndex("is_del")));
	        	emailBean.setAvatarImg(cursor.getString(cursor.getColumnIndex("avatarimg")));
	        	emailBean.setIs_revier(cursor.getInt(cursor.getColumnIndex("is_receive")));
	        	emailBean.setRedbg_str(cursor.getString(cursor.getColumnIndex("redbg_content")));

	        	
	        	emaillist.add(emailBean);    		
        }
           
        if (cursor != null) {
            cursor.close();
        }
      
        return emaillist;
    }
    
    //获取过期的邮件内容列表
    public static synchronized ArrayList<Auto_EmailBean> getdeadlineEmailList(Context context,String game_id,String uid,long now_time,long time) {
    
    	// The cutoff is measured back from now_time in the same units as send_time. For example,
    	// now_time 1000 and time 300 give 700, so rows with send_time below 700 are returned.
    	long deadlineTime = now_time - time;
    	
    	// The cutoff is strict: a row whose send_time equals deadlineTime is not treated as
    	// expired.
    	String sql = " select  * from user_email where game_id = ? and receiver_id = ? and (email_type = 1 or ((email_type = 0 or email_type = 2) and is_del = 0))  and send_time < "+deadlineTime;
    	
    	
    	SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
    	
        Cursor cursor = db.rawQuery(sql,new String[] {String.valueOf(game_id), String.valueOf(uid)});
        ArrayList<Auto_EmailBean> emaillist = new ArrayList<Auto_EmailBean>();
        
        while (cursor.moveToNext()) { 
    
	        	Auto_EmailBean emailBean = new Auto_EmailBean();
	        	emailBean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
	        	emailBean.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
	        	emailBean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
	        	emailBean.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
	        	emailBean.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
	        	emailBean.setEmailIndex(cursor.getString(cursor.getColumnIndex("email_index")));
	        	emailBean.setReplyIndex(cursor.getString(cursor.getColumnIndex("reply_index")));
	        	emailBean.setEmailType(cursor.getInt(cursor.getColumnIndex("email_type")));
	        	emailBean.setEmailContent(cursor.getString(cursor.getColumnIndex("email_content")));
	        	emailBean.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
	        	emailBean.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
	        	emailBean.setIsread(cursor.getInt(cursor.getColumnIndex("is_read")));
	        	emailBean.setIsdel(cursor.getInt(cursor.getColumnIndex("is_del")));
	        	emailBean.setAvatarImg(cursor.getString(cursor.getColumnIndex("avatarimg")));
	        	emailBean.setIs_revier(cursor.getInt(cursor.getColumnIndex("is_receive")));
	        	emailBean.setRedbg_str(cursor.getString(cursor.getColumnIndex("redbg_content")));

	        	
	        	emaillist.add(emailBean);    		
        }
           
        if (cursor != null) {
            cursor.close();
        }
      
        return emaillist;
    }
    
    
    //根据开始结束时间查询系统邮件数量
    public static synchronized int querySystemEmailNumTime(Context context, String game_id, String uid,int email_type,long now_time){
    	
    	String sql = null; 
    	
    	// Type 0 rows count only while now_time falls inside their window, send_time <= now_time
    	// <= end_time; type 2 rows are counted without any time check.
    	if(email_type == 0)
    		sql = "select count(*) from user_email where email_type = 0 and game_id = ? and send_time <="+now_time +" and end_time >="+now_time+" and receiver_id = ?";
    	
    	else if(email_type == 2)
    		sql = "select count(*) from user_email where email_type = 2 and game_id = ? and receiver_id = ?";
    	
    	
    	  // Any type other than 0 or 2 leaves sql null, so no count query is built for it.
    	  int num = 0;
  	   	
          Cursor cursor = null;
          try {
              SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
              // Both branches have exactly two placeholders, game_id then receiver_id, matching
              // the order of this array.
              cursor = db.rawQuery(sql, new String[] {String.valueOf(game_id), String.valueOf(uid)});
              if (cursor != null) {
                  cursor.moveToFirst();
                      num = cursor.getInt(0);	                 
              }
          } catch (Exception e) {
          } finally {
              if (cursor != null) {
                  cursor.close();
              }
          }
          
          return num;
    }
    
    //删除邮件
    public static synchronized void deleteEmailIndex(Context context, String game_id, String uid, String emailindex,String replyindex,int email_type) {
        
        String sql = null;
        // Type 1 rows are removed; type 0 and type 2 rows are only flagged with is_del = 1, so
        // they stay in the table and still affect rows that do not filter on is_del. Any other
        // type builds no statement.
        if(email_type == 1){
        	sql  = "delete from user_email where email_type = 1 and game_id = ? and receiver_id = ? and email_index = ? and reply_index = ?";
        }else if(email_type == 0 || email_type == 2){
        	sql = "UPDATE user_email set is_del = 1 where (email_type = 0 or email_type = 2) and game_id = ? and receiver_id = ? and email_index = ? and reply_index = ?";
        }
        
        Auto_DbHelper.db_exec(context, sql,new String[]{game_id, uid, emailindex, replyindex});
    }
    
    //删除所有邮件
    public static synchronized void deleteAllEmail(Context context, String game_id, String uid) {
        // Both statements run one after the other, each through its own db_exec call: first type 1
        // rows for this receiver are removed, then type 0 and type 2 rows are flagged as deleted.
        String sql = "delete  from user_email where email_type = 1  and game_id = ? and receiver_id = ?";
       
        Auto_DbHelper.db_exec(context, sql, new String[]{game_id, uid});
        
        sql = "UPDATE user_email set is_del = 1 where (email_type = 0 or email_type = 2) and game_id = ? and receiver_id = ?";
        Auto_DbHelper.db_exec(context, sql, new String[]{game_id, uid});
    }
    
    //获取所有邮件列表
    public static synchronized ArrayList<Auto_EmailBean> getALLEmail(Context context, String game_id, String uid) {
    	
        // This lists every type of email that is not flagged, newest first; type 1 rows are never
        // flagged by this class, so they appear as long as they were stored with is_del 0.
        String sql = "select * from user_email where is_del = 0 and game_id = ? and receiver_id = ? order by send_time desc";
        
       
        
        SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,new String[] {String.valueOf(game_id), String.valueOf(uid)});
        ArrayList<Auto_EmailBean> emaillist = new ArrayList<Auto_EmailBean>();
        
        while (cursor.moveToNext()) { 
    
	        	Auto_EmailBean emailBean = new Auto_EmailBean();
	        	emailBean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
	        	emailBean.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
	        	emailBean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
	        	emailBean.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
	        	emailBean.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
	        	emailBean.setEmailIndex(cursor.getString(cursor.getColumnIndex("email_index")));
	        	emailBean.setReplyIndex(cursor.getString(cursor.getColumnIndex("reply_index")));
	        	emailBean.setEmailType(cursor.getInt(cursor.getColumnIndex("email_type")));
	        	emailBean.setEmailContent(cursor.getString(cursor.getColumnIndex("email_content")));
	        	emailBean.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
	        	emailBean.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
	        	emailBean.setIsread(cursor.getInt(cursor.getColumnIndex("is_read")));
	        	emailBean.setIsdel(cursor.getInt(cursor.getColumnIndex("is_del")));
	        	emailBean.setAvatarImg(cursor.getString(cursor.getColumnIndex("avatarimg")));
	        	emailBean.setIs_revier(cursor.getInt(cursor.getColumnIndex("is_receive")));
	        	emailBean.setRedbg_str(cursor.getString(cursor.getColumnIndex("redbg_content")));
	        	
	        	emaillist.add(emailBean);    		
        }
           
        if (cursor != null) {
            cursor.close();
        }
      
        return emaillist;
    }
    
    //按发送时间倒序获取N封邮件
    public static synchronized ArrayList<Auto_EmailBean> getEmailListFromSendtime(Context context, String game_id, String uid, long sendtime, int num) {
                	
        String sql = null;
        
        // A sendtime of 0 asks for the newest page; a positive sendtime asks for rows strictly
        // older than it. For example, if the last page ended at send_time 500, passing 500 returns
        // the next num rows below 500. Rows that share that exact send_time and did not fit on the
        // earlier page are not returned. A negative sendtime leaves sql null.
        if(sendtime == 0)
        	sql = "select * from user_email where is_del = 0 and game_id= ? and receiver_id = ? order by send_time desc  limit "+num ;
        else if(sendtime > 0){
        	sql = "select * from user_email where is_del = 0 and game_id= ? and receiver_id = ? and send_time < "+sendtime+ " order by send_time desc  limit "+num ;
        }
       
        
        SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,new String[] {String.valueOf(game_id), String.valueOf(uid)});
        ArrayList<Auto_EmailBean> emaillist = new ArrayList<Auto_EmailBean>();
        while (cursor.moveToNext()) { 

		        	Auto_EmailBean emailBean = new Auto_EmailBean();
		        	emailBean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
		        	emailBean.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
		        	emailBean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
		        	emailBean.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
		        	emailBean.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
		        	emailBean.setEmailIndex(cursor.getString(cursor.getColumnIndex("email_index")));
		        	emailBean.setReplyIndex(cursor.getString(cursor.getColumnIndex("reply_index")));
		        	emailBean.setEmailType(cursor.getInt(cursor.getColumnIndex("email_type")));
		        	emailBean.setEmailContent(cursor.getString(cursor.getColumnIndex("email_content")));
		        	emailBean.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
		        	emailBean.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
		        	emailBean.setIsread(cursor.getInt(cursor.getColumnIndex("is_read")));
		        	emailBean.setIsdel(cursor.getInt(cursor.getColumnIndex("is_del")));
		        	emailBean.setAvatarImg(cursor.getString(cursor.getColumnIndex("avatarimg")));
		        	emailBean.setIs_revier(cursor.getInt(cursor.getColumnIndex("is_receive")));
		        	emailBean.setRedbg_str(cursor.getString(cursor.getColumnIndex("redbg_content")));

		        	emaillist.add(emailBean);    		
        
        }
           
        if (cursor != null) {
            cursor.close();
        }
      
        return emaillist;
    }
    //获取指定邮件内容
    public static synchronized Auto_EmailBean getEmailListByIndex(Context context, String game_id, String email_index){
        // The lookup uses game and index only, without a receiver filter, and finds only type 1
        // rows that are not flagged.
        String sql = "select * from user_email where is_del = 0 and email_type = 1 and game_id = ? and email_index = ?";
        SQLiteDatabase db = Auto_DbHelper.db_create(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] {game_id, email_index});
        // A bean is always returned: with no match it keeps its default field values, and with
        // several matches the fields of the last row read overwrite the earlier ones.
        Auto_EmailBean emailBean = new Auto_EmailBean();
        
        while (cursor.moveToNext()) { 
	        	emailBean.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
	        	emailBean.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
	        	emailBean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
	        	emailBean.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
	        	emailBean.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
	        	emailBean.setEmailIndex(cursor.getString(cursor.getColumnIndex("email_index")));
	        	emailBean.setReplyIndex(cursor.getString(cursor.getColumnIndex("reply_index")));
	        	emailBean.setEmailType(cursor.getInt(cursor.getColumnIndex("email_type")));
	        	emailBean.setEmailContent(cursor.getString(cursor.getColumnIndex("email_content")));
	        	emailBean.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
	        	emailBean.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
	        	emailBean.setIsread(cursor.getInt(cursor.getColumnIndex("is_read")));
	        	emailBean.setIsdel(cursor.getInt(cursor.getColumnIndex("is_del")));
	        	emailBean.setAvatarImg(cursor.getString(cursor.getColumnIndex("avatarimg")));
	        	emailBean.setIs_revier(cursor.getInt(cursor.getColumnIndex("is_receive")));
	        	emailBean.setRedbg_str(cursor.getString(cursor.getColumnIndex("redbg_content")));

        }
           
        if (cursor != null) {
            cursor.close();
        }
        return emailBean;
     }
}
