/*
 * Stores chat messages in a local SQLite table named message and answers the queries a chat client
 * needs: a page of one conversation, the latest message, unread counts and the list of past
 * contacts. Every call goes through one DataBaseService, which the constructor sets up with the
 * table, its three indexes and an empty upgrade hook. Callers usually get the shared instance from
 * getDBService. A row's status column is 0 until it is marked read or changed by the update
 * methods, and the unread counts count only rows still at 0.
 */
package com.jalrarix.im.client.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.util.db.DataBaseOpenHelper;
import com.jalrarix.core.util.db.DataBaseService;
import com.jalrarix.im.client.dto.MessageDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageDBService {
	/**
	 * Wrapper that runs every query and statement in this class, including the writable handle
	 * used by saveMessageDtos.
	 */
	private DataBaseService dbService;
	/**
	 * Shared instance created on the first getDBService call; the public constructor can still
	 * make extra, separate instances.
	 */
	private static MessageDBService instance;

	/**
	 * Opens the database named "im" at version 1, passing the table and index SQL through the
	 * listener.
	 */
	public MessageDBService(Context context ) {
		
		dbService = new DataBaseService(context, "im", 1,
				new DataBaseOpenHelper.DataBaseOpenListener() {

					// Does nothing, so moving past version 1 leaves the existing schema and rows
					// as they are.
					@Override
					public void onVersionUpgrade(SQLiteDatabase db,
							int oldVersion, int newVersion) {

					}

					@Override
					public String[] getIndexSql() {
						// Indexes match the lookups below: fromuser and touser for the
						// conversation filters, starttime descending for the newest-first
						// ordering.
						String[] indexsqlArray = {
								"CREATE INDEX [IDX_MESSAGE_FROMUSER] ON [message]([fromuser]  ASC)",
								"CREATE INDEX [IDX_MESSAGE_TOUSER] ON [message]([touser]  ASC)",
								"CREATE INDEX [IDX_MESSAGE_STARTTIME] ON [message]([starttime]  DESC)" };

						return indexsqlArray;
					}

					@Override
					public String[] getCreateSql() {
						// The replace turns the fromuser column type into varchar(100), matching
						// touser; id autoincrements and is what the by-id methods use.
						String[] createSql = { "CREATE TABLE IF NOT EXISTS message (id integer primary key autoincrement,starttime long,fromuser version(100), touser varchar(100),message text, status int,type int)".replace("version(100)", "varchar(100)") };
						return createSql;
					}
				});
	}
	/**
	 * Lazily creates the shared instance; the Context passed on later calls is ignored once the
	 * instance exists.
	 */
	public static MessageDBService getDBService(Context context){
		if(instance==null){
			instance= new MessageDBService(context);
		}
		return instance;
	}
	
	/**
	 * Returns one page of the conversation between you and me in both directions, oldest first.
	 * With starttime > 0 only older rows are kept, which lets a caller pass the oldest loaded time
	 * to fetch the previous page. Example: firstResult 0, maxResult 20, starttime 0 takes the 20
	 * newest rows; after the reverse the list runs from the oldest of those 20 to the newest.
	 */
	public LinkedList<MessageDto> getMessageDtos(String you, String me,
			long starttime,int firstResult ,int maxResult) {
		LinkedList<MessageDto> ls = (LinkedList<MessageDto>) dbService
				.query(new StringBuilder(
						"select * from message where  ((fromuser= ? and  touser =? ) or ( fromuser= ? and  touser =? ))")
						.append(starttime > 0 ? (" and starttime<" + starttime)
								: "").append(" order by  starttime  desc limit ?,?").toString(), new String[] { you,
						me , me ,you , String.valueOf(firstResult) , String.valueOf(maxResult)  },
						new DataBaseService.DBQuery() {

							@Override
							public Object onQueryResult(Cursor cursor) {
								LinkedList<MessageDto> messageDtos = new LinkedList<MessageDto>();
								while (cursor.moveToNext()) {
									MessageDto messageDto = new MessageDto();
									messageDto.readFromCursor(cursor);
									messageDtos.add(messageDto);
								}
								return messageDtos;
							}
						});
		// The SQL sorts newest first so that LIMIT picks the latest rows; reversing gives display
		// order.
		Collections.reverse(ls);
		return ls;
	}
	
	/**
	 * Distinct recipients of messages that me sent.
	 */
	private List<String> getContactHistoryFrom(String me) {
		return (List<String>) dbService
				.query("select DISTINCT(touser) from message where  fromuser= ? ", new String[] {me}
						, new DataBaseService.DBQuery() {

							@Override
							public Object onQueryResult(Cursor cursor) {
								LinkedList<String> contacters = new LinkedList<String>();
								while (cursor.moveToNext()) {
									contacters.add(cursor.getString(0));
								}
								return contacters;
							}
						});
	}
	
	/**
	 * Distinct senders of messages that were sent to me.
	 */
	private List<String> getContactHistoryTo(String me) {
		return (List<String>) dbService
				.query("select DISTINCT(fromuser) from message where  touser= ? ", new String[] {me}
						, new DataBaseService.DBQuery() {

							@Override
							public Object onQueryResult(Cursor cursor) {
								LinkedList<String> contacters = new LinkedList<String>();
								while (cursor.moveToNext()) {
									contacters.add(cursor.getString(0));
								}
								return contacters;
							}
						});
	}
	/**
	 * 历史联系人，from和to同时计算
	 * @param me
	 * @return
	 */
	public List<String> getContactHistory(String me) { 
		
		// Senders come first in the result and recipients are appended after them, so people who
		// wrote to me lead the list.
		List<String> froms = getContactHistoryTo(me);
		List<String> tos = getContactHistoryFrom(me);
		List<String> temp = new ArrayList<String>();
		temp.addAll(froms);
		// Each list is already DISTINCT, so checking against froms is enough to keep the merge
		// free of duplicates. Example: froms [a, b] and tos [b, c] give [a, b, c].
		for(String t : tos){
			if(!froms.contains(t)){
				temp.add(t);
			}
		}
		return temp;
	}
	
	/**
	 * 设置消息已经阅读
	 * @param dots
	 */
	public void setMessageReaded(LinkedList<MessageDto> dots) {
		// Issues one UPDATE per message, with no shared transaction.
		for(MessageDto dto : dots){
			setMessageReaded(dto);
		}
	}
	/**
	 * 设置消息已经阅读
	 * @param dto
	 */
	public void setMessageReaded(MessageDto dto) {
		// The status = 0 condition means only unread rows change; a row already at 1 or any other
		// status is left alone.
		String sql = "update message set status = 1 where id =" + dto.getId()
				+ " and status = 0";
		dbService.execute(sql, new Object[0]);
	}
	/**
	 * 按照from 和 to 设置来设置为已经阅读
	 * @param you
	 * @param me
	 */
	public void setMessageReaded(String you, String me) {
		// Marks only the you-to-me direction as read; messages me sent to you are not touched.
		String sql = "update message set status = 1 where fromuser= ? and  touser =? and status =0";
		dbService.execute(sql, new String[] { you, me});
	}
	
	/**
	 * 修改消息的发送状态
	 * @param dto
	 * @param status
	 */
	public void updateSendMessageStatus(MessageDto dto,int status){
		// Sets the given status whatever the current one is, unlike setMessageReaded, which only
		// changes rows at 0.
		String sql = "update message set status = "+status+" where id =" + dto.getId();
		dbService.execute(sql, new Object[0]);
	}
	
	/**
	 * 保存消息
	 */
	public void saveMessageDtos(LinkedList<MessageDto> datas) {
		// An SQLException from opening the database or from an insert is caught and printed, so
		// callers never learn that the save failed.
		try {
			DataBaseOpenHelper dbo = dbService.getDbOpenHelper();
			SQLiteDatabase db = dbo.getWritableDatabase();
			// All inserts share one transaction; if any insert throws, endTransaction runs without
			// setTransactionSuccessful and none of the batch is kept.
			db.beginTransaction();
			try {
				for (final MessageDto messageDto : datas) {
					db.execSQL(
							"insert into message(starttime,fromuser, touser,message, status,type)values(?,?,?,?,?,?)",
							new Object[] {
									messageDto.getStarttime(),
									TextUtil.getUTF8(messageDto.getFromuser()),
									TextUtil.getUTF8(messageDto.getTouser()),
									TextUtil.getUTF8(messageDto.getMessage()),
									messageDto.getStatus(), messageDto.getType() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存消息
	 */
	public void saveMessageDto(final MessageDto messageDto) {
		// Single insert through dbService, without the explicit transaction used by
		// saveMessageDtos.
		dbService
				.execute(
						"insert into message(starttime,fromuser, touser,message, status,type)values(?,?,?,?,?,?)",
						new Object[] {
								messageDto.getStarttime(),
								TextUtil.getUTF8(messageDto.getFromuser()),
								TextUtil.getUTF8(messageDto.getTouser()),
								TextUtil.getUTF8(messageDto.getMessage()),
								messageDto.getStatus(), messageDto.getType() });
	}
	
	/**
	 * 保存消息并且返回ID
	 */
	public int saveMessageDtoWithId(final MessageDto messageDto) {
		// Inserts the row first; the id is then found by reading it back, because execute returns
		// nothing here.
		dbService
				.execute(
						"insert into message(starttime,fromuser, touser,message, status,type)values(?,?,?,?,?,?)",
						new Object[] {
								messageDto.getStarttime(),
								TextUtil.getUTF8(messageDto.getFromuser()),
								TextUtil.getUTF8(messageDto.getTouser()),
								TextUtil.getUTF8(messageDto.getMessage()),
								messageDto.getStatus(), messageDto.getType() });
		// Finds the new row by sender, recipient and starttime. If several rows share those
		// values, the first row the cursor yields wins.
		return (Integer) dbService.query("select id from message where  fromuser= ? and  touser =? and starttime = ?",new String[] { messageDto.getFromuser() , messageDto.getTouser(),messageDto.getStarttime() + "" }, new DataBaseService.DBQuery() {

					@Override
					public Object onQueryResult(Cursor cursor) {
						// Stays -1 when no row matches.
						int result = -1;
						if (cursor.moveToNext()) {
							result=  cursor.getInt(0);
						}
						return result;
					}
				});
	}
	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void removeMessageDto(int id) {
		// Deletes at most one row, since id is the primary key.
		dbService.execute("delete from  message where id  =  " + id, new Object[0]);
	}

	public MessageDto getMessageDtoById(int id) {
	
		// The callback yields null when no row has this id.
		return (MessageDto) dbService.query(
				"select * from message where id = ?",
				new String[] { id + "" }, new DataBaseService.DBQuery() {

					@Override
					public Object onQueryResult(Cursor cursor) {
						MessageDto messageDto = null;
						if (cursor.moveToNext()) {
							messageDto = new MessageDto();
							messageDto.readFromCursor(cursor);
						}
						return messageDto;
					}
				});
	}
	/**
	 * 获取最后一条消息，按照from和to
	 * @param from
	 * @param to
	 * @return
	 */
	public MessageDto getLastMessageDtoSignle(String from, String to) {
		// Only the from-to direction is searched; getLastMessageDtoBoth covers replies as well.
		// The result is null for an empty conversation.
		return (MessageDto) dbService.query(
				"select * from message where  fromuser= ? and  touser =?  order by  starttime  desc limit 0,1",
				new String[] { from, to }, new DataBaseService.DBQuery() {

					@Override
					public Object onQueryResult(Cursor cursor) {
						MessageDto messageDto = null;
						if (cursor.moveToNext()) {
							messageDto = new MessageDto();
							messageDto.readFromCursor(cursor);
						}
						return messageDto;
					}
				});
	}

	/**
	 * 获取某个人未读消息数
	 * @param you
	 * @param me
	 * @return
	 */
	public int getUnreadMessageCountByFromUser(String you,String me) {
		// Counts unread rows that you sent to me; replies from me are not included.
		return (Integer) dbService.query(
				"select count(*) from message where fromuser = ? and touser = ? and status =0",
				new String[] { you,me }, new DataBaseService.DBQuery() {

					@Override
					public Object onQueryResult(Cursor cursor) {
						// count(*) always returns one row; the 0 fallback covers an empty cursor.
						return cursor.moveToNext() ? cursor.getInt(0) : 0;
					}
				});
	}
	
	/**
	 * 获取总的未读数
	 * @param me
	 * @return
	 */
	public int getUnreadMessageCount( String me) {
		// Counts every unread row addressed to me, across all senders.
		return (Integer) dbService.query(
				"select count(*) from message where status =0  and touser = ?",
				new String[] { me }, new DataBaseService.DBQuery() {

					@Override
					public Object onQueryResult(Cursor cursor) {
						return cursor.moveToNext() ? cursor.getInt(0) : 0;
					}
				});
	}
	
	/**
	 * Latest message in either direction between you and me, or null if there is none.
	 */
	public MessageDto getLastMessageDtoBoth(String you, String me) {
	
		return (MessageDto) dbService
				.query("select * from message where  ((fromuser= ? and  touser =? ) or ( fromuser= ? and  touser =? )) order by  starttime  desc limit 0,1"
						, new String[] { you, me, me, you }
						, new DataBaseService.DBQuery() {

							@Override
							public Object onQueryResult(Cursor cursor) {
								MessageDto messageDto = null;
								if (cursor.moveToNext()) {
									messageDto = new MessageDto();
									messageDto.readFromCursor(cursor);
								}
								return messageDto;
							}
						});
	}

	/**
	 * 清空
	 */
	public void clear() {
		// Removes every stored message for all users; the table and its indexes stay.
		dbService.execute("delete from message", new Object[0]);
	}
	/**
	 * 根据开始时间修改状态
	 * @param time
	 * @param status
	 */
	public void updateMessageStatusByTime(long time,int status){
		// Updates every row whose starttime equals time, so messages that share a timestamp all
		// change together.
		String sql = "update message set status = "+status+" where starttime =" + time;
		dbService.execute(sql, new Object[0]);
	}
}
