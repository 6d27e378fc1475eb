/*
 * Keeps two SQLite tables and reads the Android call log and contacts provider. favorite_contact
 * holds favorite numbers with the time each was marked, and getFavoriteContact ranks them newest
 * first. contact_counter holds per-number, per-direction call counts: useRecentContact feeds
 * call-log rows into it through updateDBContactCount, and getMostContactCount reads them back
 * ranked by count. getRecentContact and getMissCalls read the call log directly, newest first, and
 * getMissCalls resolves names through getContactName, whose results live in a static cache shared
 * by every instance. The caller owns and passes in the database and resolver.
 */
package org.wellaren.tool.lazydial.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.wellaren.tool.lazydial.basic.DialType;
import org.wellaren.tool.lazydial.basic.PhoneData;

public class PhoneTableHandler {
	/**
	 * Upserts a favorite. An existing number gets favorite_boolean set back to "1" and
	 * favorite_time set to now, so marking it again moves it to the front of getFavoriteContact's
	 * newest-first order; a new number is inserted.
	 */
	public void addPhoneNumberToFavorite(
			String phone_number,
			SQLiteDatabase db){
		
		//check phone number already exist in DB or not
		boolean is_exist = isPhoneNumberExist(phone_number,db);		
		ContentValues values = new ContentValues();
		
		//build current time(long) milliseconds
		String current_time = Long.toString(System.currentTimeMillis());
		
		values.put("phone_number", phone_number);
		values.put("favorite_boolean","1");
		values.put("favorite_time", current_time);
		
		if(is_exist)
			//update phone infomation
			db.update("favorite_contact", values,"phone_number=?",new String[]{phone_number});		
		else
			//insert a new phone number
			db.insert("favorite_contact", null, values);
		
	}
	private boolean isPhoneNumberExist(
			String phone_number,
			SQLiteDatabase db){
		// Reads the whole table with no selection and compares each row with equals, so matching
		// is exact text: "0912-345" and "0912345" count as different numbers. Null rows are
		// skipped, and a null cursor gives false.
		String columns_name[] = {"phone_number"};
		Cursor ch = db.query("favorite_contact", columns_name, null,
				null, null, null, null);
		String pn=null;
		if(ch!=null){
			for(int i=0; i<ch.getCount(); i++){
				ch.moveToPosition(i);
				pn = ch.getString(0);
				if(pn!=null && phone_number.equals(pn)){
					//phone_number in DB already
					ch.close();
					return true;
				}				
			}
			ch.close();
			return false;
		}
		else
			return false;
		
	}
	/**
	 * Get the PhoneData from a given Favorite index from DB 則優先取得最近新增的號碼
	 * @param index 
	 * @param db SQLite Database
	 * @return if phone_number exist, then return the PhoneData; else return an empty PhoneData
	 */
	public PhoneData getFavoriteContact(
		int index,
		SQLiteDatabase db){
		String phone=null;
		// Counts favorite rows seen so far, starting at -1 so that the first row flagged "1"
		// becomes index 0.
		int pick_index=-1;
		
		//order by favorite_time descending order
		String OrderBy = "favorite_time DESC";
      	String columns_name[] = {"phone_number","favorite_boolean","favorite_time"};
		Cursor ch = db.query("favorite_contact", columns_name, null,
					null, null, null, OrderBy);		
		if(ch!=null){
			// Example: rows in newest-first order with flags 1, 0, 1 and index 1. pick_index
			// becomes 0, stays 0, then becomes 1, so the third row is returned; unflagged rows
			// never change the count.
			inner:for(int i=0; i<ch.getCount(); i++){
				ch.moveToPosition(i);
				phone = ch.getString(0);
				String flag = ch.getString(1);
				
				//flag=1 favorite, and count index
				if(flag.equals("1"))
					pick_index++;
				
				if(pick_index!=index)
					continue inner;
				
				// A matching row with a null number ends the search with an empty PhoneData
				// instead of moving on to the next favorite.
				if(phone!=null){
					PhoneData pd = new PhoneData();
					pd.set_phoneNumber(phone);
					// The number doubles as the display name; no contact lookup happens here.
					pd.set_phoneName(phone);
					ch.close();
					return pd;
				}
				break;
			}
			ch.close();
			return new PhoneData();
		}
		else
			return new PhoneData();
	}
	/**
	 * 由電話號碼取得他的<br>聯絡人名稱
	 * @param phone_number
	 * @param content_resolver
	 * @return contact name if exsit, else return original phone_number string.
	 */
	public String getContactName(
			String phone_number,
			ContentResolver content_resolver){
		String nativePN = phone_number;
		// Results are cached per exact input text, misses included (a miss caches the number
		// itself), so a repeated call returns without querying the provider.
		String contactName = _cacheNameMap.get(nativePN);
		if(contactName!= null) return contactName;

		// On a cache miss, every contact is queried and then each contact's phone rows. Stored
		// numbers pass through stripSeparators before comparison, so a stored "0912-345-678"
		// matches the input "0912345678". The input is compared as given.
		Cursor contacts = content_resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if(contacts!=null){
	        boolean match = false;
	        String _id;
	        Cursor phones;
	        String pn;
	        while (contacts.moveToNext()) {
	             int idx_id = contacts.getColumnIndex(ContactsContract.Contacts._ID);
	             Integer contactID = contacts.getInt(idx_id);  // 取得ID號碼
	             phones = content_resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
	                        new String[] { contactID.toString() }, null);
	                if(phones!=null){
		                 while (phones.moveToNext()) {
		                	  int phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		                      pn = phones.getString(phoneNumberIndex);
		                      
		                      if(pn==null || pn.equals(""))
		                    	  continue;
		                      
		                      //將contact number的符號剔除
		                      String contact_number = PhoneNumberUtils.stripSeparators(pn);
		                      if(nativePN.equals(contact_number)){
		                    	  //find contact and name
		                    	  int idx_name = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		                    	  contactName = phones.getString(idx_name);
		                    	  match = true;
		                    	  break;
		                      }
		                 }
		                 phones.close();
	                }
	                //找到一位有聯絡資訊，並且電話號碼正確則跳離
	                if(match) break;
	        }
	        contacts.close();
	        String ret = (contactName==null)?nativePN: contactName; 
	         
	        _cacheNameMap.put(nativePN, ret);
	         
	        return ret;
        }
        // A null contacts cursor returns the number without caching it, so the next call queries
        // again.
        return nativePN;
	}
	/*
	 * 將最近通話紀錄中的來電、撥出、未接三種記錄加入計數資料庫
	 */
	public void useRecentContact(
			ContentResolver content_resolver,
			SQLiteDatabase db){
		// The call-log query has no date limit, so every row present in the log is added to the
		// counters each time this runs.
		Cursor ch = content_resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE}, null, null, null);		
		String number;
		Integer type;
		if(ch!=null){
			for(int i=0; i<ch.getCount(); i++){
				ch.moveToPosition(i);
				number = ch.getString(0);					
				type = ch.getInt(1);
				
				// Any other call type is skipped.
				if(type==CallLog.Calls.INCOMING_TYPE || type==CallLog.Calls.OUTGOING_TYPE || type==CallLog.Calls.MISSED_TYPE){					
					// Outgoing calls are stored as MOST_OUT, and incoming and missed calls are both
					// stored as MOST_IN. These codes become part of the counter ID.
					type = (type==CallLog.Calls.OUTGOING_TYPE)? DialType.MOST_OUT:DialType.MOST_IN;		
					this.updateDBContactCount(number, type.byteValue(), db);
				}
				
			}
			ch.close();
		}
	}
	public void updateDBContactCount(
			String phone_number,
			Byte type, 
			SQLiteDatabase db){
		// Counter rows are keyed by the number followed by the type byte's decimal text; for
		// example "0912345678" with a type byte of 2 gives ID "09123456782".
		String ID = phone_number + type.toString();
		
		boolean is_exist = this.isIDexist(ID,db);
		ContentValues values = new ContentValues();
		
		//first => row ID exist？ set integer : set 1
		values.put("ID", ID);
		// An existing row has its count read back and incremented, for example stored "4" is
		// written as "5". A new row starts at 1 and also records phone_number and type, which
		// later updates leave unchanged.
		if(is_exist)
			values.put("count2",Integer.toString(getPhoneCount(ID, db)+1));
		else
			values.put("count2",1);
		
		
		if(is_exist)
			//update phone infomation
			db.update("contact_counter", values,"ID=?",new String[]{ID});		
		else{
			//insert a new phone number
			values.put("phone_number", phone_number);
			values.put("type",type);
			db.insert("contact_counter", null, values);	
		}
	}
	
	private boolean isIDexist(
			String ID,
			SQLiteDatabase db){
		// Same full-table scan as isPhoneNumberExist, but keyed on ID.
		String columns_name[] = {"ID"};
		Cursor ch = db.query("contact_counter", columns_name, null,
				null, null, null, null);
		if(ch!=null){
			for(int i=0; i<ch.getCount(); i++){
				ch.moveToPosition(i);
				String ID_index = ch.getString(0);
				if(ID_index.equals(ID)){
					//ID already in DB
					ch.close();
					return true;
				}				
			}	
			ch.close();
			return false;
		}
		else
			return false;
		
	}
	private int getPhoneCount(
			String ID,
			SQLiteDatabase db){
		// Returns 0 when the ID is absent or the cursor is null. count2 goes through parseInt, so
		// it must hold decimal integer text.
		String columns_name[] = {"ID","count2"};
		Cursor ch = db.query("contact_counter", columns_name, null,
				null, null, null, null);
		String ID_index;
		int count=0;
		if(ch!=null){
			for(int i=0; i<ch.getCount(); i++){
				ch.moveToPosition(i);
				ID_index = ch.getString(0);
				if(ID_index.equals(ID)){
					//ID already in DB
					count=Integer.parseInt(ch.getString(1));
					break;
				}				
			}
			ch.close();
		}	
		return count;
	}
	
	/**
	 * 處理未接此通
	 * @param resolver
	 * @return PhoneData array，並且為由新到舊排列
	 */
	public PhoneData[] getMissCalls(ContentResolver resolver){
		// Groups the last 72 hours of missed calls by exact number, newest first. Each result
		// holds the time of that number's newest missed call, how many missed calls it had, and a
		// name from getContactName. The method returns null only when the cursor is null.
		String OrderBy = "date DESC";
		Cursor cr = resolver.query(CallLog.Calls.CONTENT_URI,
				new String[]{CallLog.Calls.NUMBER,CallLog.Calls.TYPE,
				CallLog.Calls.DATE},null,null,OrderBy);
		
		if(cr!=null)
		{
			Date now = new Date();
			long now_time = now.getTime();
			
			LinkedList<PhoneData> mis_list = new LinkedList<PhoneData>();
			LinkedList<PhoneData> call_out_list = new LinkedList<PhoneData>();
			
			for (int i = 0; i < cr.getCount(); i++) 
			{
				cr.moveToPosition(i);
				String num = cr.getString(0);
				// Rows whose number is "-2" are skipped, as in the other call-log readers.
				if(num.equals("-2"))
					continue;
				
				// 電話簿內型別
				Integer type = cr.getInt(1);
				long find_time = Long.parseLong(cr.getString(2));
				
				//只取近72小時的資訊
				int threshold = 1000*60*60*72;
				if((now_time-find_time)>threshold)
					break;
				
				boolean exist=false;
				if(type == CallLog.Calls.MISSED_TYPE){
					//第二重、檢查此電話號碼存在於list或否
					for(int j=0; j<mis_list.size(); j++){
						PhoneData tmp = mis_list.get(j);
						if(tmp.get_phoneNumber().equals(num)){
							tmp.set_count(tmp.get_count()+1);
							exist=true;
							break;
						}
					}
					if(exist)
						continue;
					
					//此list沒有此來電紀錄
					PhoneData tmp = new PhoneData();
					tmp.set_phoneNumber(num);
					tmp.set_phoneName(this.getContactName(num, resolver));
					tmp.set_dialTime(find_time);
					tmp.set_count(1);
					mis_list.addLast(tmp);	

					//第三重、將未接列表與撥出列表，比對出已有回電之番號
					for(int j=0; j<call_out_list.size(); j++){
						PhoneData out = call_out_list.get(j);
						if(out.get_phoneNumber().equals(tmp.get_phoneNumber())
								&& out.get_dialTime() > tmp.get_dialTime()){
							tmp.replied();
							break;
						}
					}
					
				}				
				/*
				 *  匯入通話紀錄中指定的通話紀錄，
				 *  也就是 CallLog.Calls.OUTGOING_TYPE or CallLog.Calls.INCOMING_TYPE
				 */
				if(type == CallLog.Calls.OUTGOING_TYPE || type==CallLog.Calls.INCOMING_TYPE){
					//第二重、檢查此電話號碼存在於list或否
					exist=false;
					// Both outgoing and incoming calls go into call_out_list, once per number,
					// keeping the newest time.
					for(int j=0; j<call_out_list.size(); j++){
						PhoneData tmp2 = call_out_list.get(j);
						if(tmp2.get_phoneNumber().equals(num)){
							exist=true;
							break;
						}
					}
					if(exist)
						continue;					
					
					//此list沒有此來電紀錄
					PhoneData tmp = new PhoneData();
					tmp.set_phoneNumber(num);
					tmp.set_dialTime(find_time);
					call_out_list.addLast(tmp);
				}
			}
			cr.close();	

			return mis_list.toArray(new PhoneData[0]);	
		}
		else
			return null;
	}
	
	/**
	 * Returns the index-th counter row of target_type in count2-descending order, skipping number
	 * "-2". Rows before index count toward the position even if filtered. If the row at index is
	 * filtered, the next unfiltered row of that type is used instead: with matching rows A, B, C,
	 * index 1 and B filtered, C is returned. filter must be non-null. If nothing qualifies,
	 * most_phone stays "" and an empty PhoneData is returned.
	 */
	public PhoneData getMostContactCount(
		int target_type,
		int index,
		SQLiteDatabase db,
		List<String> filter){
		String phone=null;
		String most_phone="";
		int most_count=0;
		int pick_index=-1;
		
		String OrderBy = "count2 DESC";
      	String columns_name[] = {"ID","phone_number","type","count2"};
		Cursor ch = db.query("contact_counter", columns_name, null,
					null, null, null, OrderBy);		
		if(ch!=null){
			inner:for(int i=0; i<ch.getCount(); i++){
				ch.moveToPosition(i);
				phone = ch.getString(1);
				
				//暫時黑名單的方式過濾 -2
				if(phone.equals("-2"))continue;
				
				byte type = Byte.parseByte(ch.getString(2));
				int count = Integer.parseInt(ch.getString(3));
				
				if(type == target_type){
					pick_index++;
					if(pick_index<index){
						continue inner;
					}
					
					//檢查此„電話號碼“需不需要被過濾
					boolean isNeedToFilter = false;
					for(int j=0; j<filter.size(); j++){
						String number = filter.get(j);
						if(number.equals(phone)){
							isNeedToFilter=true;
							break;
						}
					}					
					if(!isNeedToFilter){
						most_phone=phone;
						most_count=count;
						break;
					}					
				}								
			}
			ch.close();
			if(!most_phone.equals("")){
				PhoneData pd = new PhoneData();
				pd.set_phoneNumber(most_phone);
				pd.set_count(most_count);
				return pd;
			}else
				return new PhoneData();//回傳一個空類別
		}
		else
			return new PhoneData();//回傳一個空類別
	}
	
	/**
	 * Get recent contact from <br>
	 * call log database
	 * @param target_type CallLog.Calls.OUTGOING_TYPE or CallLog.Calls.INCOMING_TYPE or CallLog.Calls.MISSED_TYPE
	 * @param target_index
	 * @param resolver query from content_resolver
	 * @param filter numbers to skip
	 * @return the matching contact, or an empty PhoneData if none matches
	 */
	public PhoneData getRecentContact(	
			int target_type,
			int target_index ,		
			ContentResolver resolver,
			List<String> filter){
        // pre_number merges consecutive rows of the target type with the same number into one
        // entry, so the sequence A, A, B gives A index 0 and B index 1. A filtered entry still
        // uses up an index and clears pre_number. So with A filtered followed by B, target_index 1
        // returns B.
        String pre_number = "";
        String name = "";
        long time_date = 0; 
		int current_index = -1;
				
		//order by date, newest first
		String OrderBy = CallLog.Calls.DATE +" DESC";
		boolean is_target_type=false;
			Cursor ch = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE,CallLog.Calls.DATE}, null, null, OrderBy);
			if(ch!=null){
				for(int i=0; i<ch.getCount(); i++){
					ch.moveToPosition(i);
					String number = ch.getString(0);
					
					//暫時黑名單的方式過濾 -2
					if(number.equals("-2"))continue;
					
					String row_name = ch.getString(1);
					int type = ch.getInt(2);
					long date = Long.parseLong(ch.getString(3));
					if(type==target_type){
						is_target_type=true;
						//check this number whether just passby or not
						if(!pre_number.equals(number)){
							current_index++;
							pre_number = number;
							name = row_name;
							time_date = date;
							
							//check whether filter this contact
							if(this.checkIsRecentContactNeedToFilter(filter, pre_number)){
								pre_number = "";
							}
							else{
								if(current_index>=target_index)
									break;
							}
						}
					}				
				}
				ch.close();
				// No row of the target type gives an empty PhoneData. When CACHED_NAME is null,
				// the number is used as the name.
				if(!is_target_type)return new PhoneData();
				else if(!pre_number.equals("")){
					PhoneData pn = new PhoneData();
					pn.set_phoneNumber(pre_number);
					if(name==null)pn.set_phoneName(pre_number);
					else pn.set_phoneName(name);
					pn.set_dialTime(time_date);
					return pn;
				}
				else
					return new PhoneData();
			}
			else
				return new PhoneData();
	}
	
	private boolean checkIsRecentContactNeedToFilter(
			List<String> filter,
			String recent_contact_number){
		
		// A null filter means no number is filtered; otherwise matching is exact string equality.
		if(filter!=null){
			for(int i=0; i<filter.size(); i++){
				String number = filter.get(i);
				if(number.equals(recent_contact_number)){
					return true;				
				}
			}
			return false;
		}
		else
			return false;
	}
	
	/**
	 * Entries are added here and never removed, and the static field keeps them for as long as the
	 * class is loaded.
	 */
	private static Map<String, String> _cacheNameMap = new HashMap<String, String>();
}
