/*
 * Static client for a conference server's HTTP API. Each network call builds its URL from the
 * configured API server plus a string-resource template filled by String.format, sends the request
 * through URLConnectionUtil and parses the fastjson reply. logonAppServer must succeed first:
 * every other network call except resetPasword goes straight to its failure value while jSessionID
 * is empty, and keepSession and checkConnectionUnauthorized keep or renew that session. Each
 * reply's msg lands in the shared responseMsg for the caller to read afterwards. Contact,
 * department and group calls also fill static caches, which later add, edit and delete calls patch
 * in place after server success and re-sort with PinyinComparator.
 */
package com.pelmenix.sipphone;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmenix.sipphone.contact.CharacterParser;
import com.pelmenix.sipphone.contact.ContactDAO;
import com.pelmenix.sipphone.contact.ContactGroupModel;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.ContactModel.ConnectStatus;
import com.pelmenix.sipphone.contact.ContactModel.DeviceStatus;
import com.pelmenix.sipphone.contact.DepartmentModel;
import com.pelmenix.sipphone.contact.PinyinComparator;
import com.pelmenix.sipphone.meeting.MeetingModel;
import com.pelmenix.sipphone.meeting.MeetingModel.MeetingStatus;
import com.pelmenix.sipphone.meeting.VMRModel;
import com.pelmenix.sipphone.util.URLConnectionUtil;
import com.pelmenix.sipphone.util.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 调用 EMeeting 服务器API
 */
public final class EMeetingAPIHelper {
	/**
	 * An empty string means no session. logonAppServer clears it before trying, and keepSession
	 * clears it when the server rejects the keep-alive or the request throws. Until the next
	 * successful login, the session-gated calls then fall straight to their failure value.
	 */
	private static String jSessionID = ""; // 保存登录后用于access api server的JSESSIONID
	/**
	 * Filled only by getPersonalContacts, which first sets it to null. addContact, editContact and
	 * delContact patch it in place, and findPersonalContact and findContactByAddress iterate it,
	 * so all of these need a loaded list.
	 */
	public static ArrayList<ContactModel> listofpersonalcontact = null; // 缓存登录后的个人联系人信息
	/**
	 * Replaced with a fresh list by getTopDepartments and getSubDepartments on each 200 reply,
	 * after the previous list object has been cleared.
	 */
	public static ArrayList<ContactModel> listofdepartcontact = null;   //缓存部门内人员信息
	/**
	 * Set to null and rebuilt by getContactGroupAndMember, and stays null when that call fails or
	 * the reply's success flag is false. addGroup, editGroup, delGroup and delGroupContact edit it
	 * after server success.
	 */
	public static ArrayList<ContactGroupModel> listofgroup = null;   //缓存组群信息
	public static ArrayList<ContactModel> listoftempcontact = null;   //界面需要显示的联系人信息
	/**
	 * Set together with TopDepartCount only by getTopDepartments, from the reply's data.name and
	 * data.contactCount.
	 */
	public static String TopDepartName = "";  //TOP部门名
	public static int TopDepartCount = 0;  //TOP部门人员总数
	/**
	 * API methods reset this to an empty string on entry and copy the reply's msg into it, so it
	 * describes only the latest call. A 401 re-login inside checkConnectionUnauthorized can
	 * overwrite it partway through a call.
	 */
	private static String responseMsg = "";   //服务器api返回的消息

	public static String getJSessionID() {
		return jSessionID;
	}

	public static String getResponseMsg() {
		return responseMsg;
	}

	public static void setResponseMsg(String msg) {
		responseMsg = msg;
	}

	/**
	 * 查找联系人
	 *
	 * @param aContact
	 * @return
	 */
	public static boolean findContact(ContactModel aContact, ArrayList<ContactModel> contactlist) {
		// Linear scan that compares addresses without regard to case. It returns true at the first
		// hit and false for an empty list. Only the address decides a match, so "ABC" and "abc"
		// count as the same contact.
		boolean result = false;
		for (ContactModel contactItem : contactlist) {
			if (contactItem.getAddress().equalsIgnoreCase(aContact.getAddress())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 删除联系人
	 */
	public static void removeContact(ContactModel aContact, ArrayList<ContactModel> contactlist) {
		// Removes only the first entry whose address matches case-insensitively; an address that
		// is not present leaves the list unchanged.
		for (ContactModel contactItem : contactlist) {
			if (contactItem.getAddress().equalsIgnoreCase(aContact.getAddress())) {
				// Breaking right after the removal keeps this for-each legal: advancing the
				// iterator after a structural change to an ArrayList throws
				// ConcurrentModificationException.
				contactlist.remove(contactItem);
				break;
			}
		}
	}

	/**
	 * 根据联系人组ID，从某个组群列表中找到
	 *
	 * @param aGroupId
	 * @return
	 */
	public static ContactGroupModel findGroupById(String aGroupId, ArrayList<ContactGroupModel> groupList) {
		// Returns null for a null list or when no group matches. The id is compared with equals,
		// so unlike the contact lookups the match is case-sensitive.
		ContactGroupModel result = null;
		if (groupList != null) {
			for (ContactGroupModel cgItem : groupList) {
				if (cgItem.getId().equals(aGroupId)) {
					result = cgItem;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取当前用户的个人通讯录
	 */
	public static ArrayList<ContactModel> getPersonalContacts() {
		// Clearing the cache first means it is null for the whole request. It stays null when the
		// session is empty, the reply is not 200 or the request throws, and callers get that same
		// null back.
		listofpersonalcontact = null;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			// The session ID is the only format argument, and the filled template is appended to
			// the configured API server base.
			String urlgetContacts = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getpersonalcontacts),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetContacts);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getPersonalContacts", "个人联系人数据:" + respStr);

					// The list is created before parsing. A 200 reply whose JSON fails to parse
					// therefore yields an empty list, and a failure partway through the data array
					// keeps the contacts read so far; the inner catch swallows the error.
					listofpersonalcontact = new ArrayList<ContactModel>();

					try {
						JSONObject json = JSONObject.parseObject(respStr);
						responseMsg = json.getString("msg");
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.size(); i++) {
							ContactModel contact = new ContactModel();
							String id = array.getJSONObject(i).getString("id");
							contact.setId(id);

							String name = array.getJSONObject(i).getString("name");
							contact.setName(name); // 中文名字

							contact.setAddress(array.getJSONObject(i).getString("address")); // 设置地址
							contact.setCellPhone(array.getJSONObject(i).getString("cellphone")); //设置手机号码
							contact.setEmail(array.getJSONObject(i).getString("email")); //设置邮箱
							// sortLetters is the lowercased result of
							// CharacterParser.getSimpleCharsOfString on the name, using the
							// device's default locale. It is set before the sort that follows the
							// loop.
							String pinyinLetter = CharacterParser.getSimpleCharsOfString(name).toLowerCase(Locale.getDefault());
							contact.setSortLetters(pinyinLetter); // 字母排序

							// Type 1 marks a personal-address-book entry. findPersonalContact
							// matches only entries with this type, so later edits and deletes by
							// id depend on it.
							contact.setContactType(1);  //类型为个人

							String deviceType = array.getJSONObject(i).getString("type");
							contact.setDeviceType(deviceType);  //设置设备类型信息
							listofpersonalcontact.add(contact);
						}// for
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 根据a-z进行排序源数据进行排序
			if (listofpersonalcontact != null && listofpersonalcontact.size() > 0) {
				PinyinComparator pinyin = new PinyinComparator();
				Collections.sort(listofpersonalcontact, pinyin);
			}
		} // 已登录
		return listofpersonalcontact;
	}

	/**
	 * 获取当前用户的全部联系人（包括个人通讯录和企业通讯录）
	 */
	public static ArrayList<ContactModel> getAllContacts() {
		// Unlike getPersonalContacts, this returns a fresh local list that is never null and
		// leaves the static caches untouched. With no session or a failed request, the result is
		// empty.
		ArrayList<ContactModel> listofallcontact = new ArrayList<ContactModel>();
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetContacts = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getallcontacts),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetContacts);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);

					// Parsing shares the outer try, so a missing data object or array stops the
					// parse at that point; contacts already added are kept and still sorted below.
					// For example, a reply whose tenantContacts parses but has no personalContacts
					// array returns only the tenant entries.
					JSONObject json = JSONObject.parseObject(respStr);
					JSONObject data = json.getJSONObject("data");
					responseMsg = json.getString("msg");
					JSONArray array = data.getJSONArray("tenantContacts");
					for (int i = 0; i < array.size(); i++) {
						ContactModel contact = new ContactModel();
						String id = array.getJSONObject(i).getString("id");
						contact.setId(id);
						String name = array.getJSONObject(i).getString("name");
						contact.setName(name); // 中文名字
						contact.setAddress(array.getJSONObject(i).getString("address")); // 设置地址
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(name).toLowerCase(Locale.getDefault());
						contact.setSortLetters(pinyinLetter); // 字母排序
						// Tenant entries get type 0 and personal ones type 1, which keeps each
						// entry's origin visible after the two arrays are merged and sorted
						// together.
						contact.setContactType(0);  //类型为企业通讯录

						String deviceType = array.getJSONObject(i).getString("type");
						contact.setDeviceType(deviceType);
						listofallcontact.add(contact);
					}

					array = data.getJSONArray("personalContacts");
					for (int i = 0; i < array.size(); i++) {
						ContactModel contact = new ContactModel();
						String id = array.getJSONObject(i).getString("id");
						contact.setId(id);

						String name = array.getJSONObject(i).getString("name");
						contact.setName(name); // 中文名字
						contact.setAddress(array.getJSONObject(i).getString("address")); // 设置地址
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(name).toLowerCase(Locale.getDefault());
						contact.setSortLetters(pinyinLetter); // 字母排序
						contact.setContactType(1);  //类型为个人
						String deviceType = array.getJSONObject(i).getString("type");
						contact.setDeviceType(deviceType);
						listofallcontact.add(contact);
					}
				} // 200

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listofallcontact != null && listofallcontact.size() > 0) {
				// 根据a-z进行排序源数据进行排序
				PinyinComparator pinyin = new PinyinComparator();
				Collections.sort(listofallcontact, pinyin);
			}
		}
		return listofallcontact;
	}

	/**
	 * 编辑联系人 ,成功后同时修改本地列表中的信息
	 */
	public static boolean editContact(ContactModel contact) {
		// Sends a PUT with the contact's fields as JSON. On success it mirrors name, address, sort
		// letters, cellphone and email into the cached copy found by id and re-sorts the cache.
		// When Utils.SAVE_CONTACT_IN_LOCALDB is set, it also updates the local database.
		boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlEditContact = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_editcontact),
					getJSessionID());

			try {
				URL url = new URL(urlEditContact);
				HttpURLConnection conn = URLConnectionUtil.createPUTUrlConnection(url);
				// addParamToURLConn writes the body between connect() and getResponseCode().
				// Reading the response code completes the request, so the body must already be
				// written by then.
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", contact.getId());
				jsonObject.put("type", contact.getDeviceType());
				jsonObject.put("name", contact.getName());
				jsonObject.put("address", contact.getAddress());
				jsonObject.put("cellphone", contact.getCellPhone());  //手机号码
				jsonObject.put("email", contact.getEmail());          //Email地址

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				// A 400 is reported as a duplicate address, using the localized
				// err_contactaddress_existed text instead of the server's message.
				if (code == 400) {
					result = false;
					responseMsg = MyApplication.getInstance().getString(R.string.err_contactaddress_existed);
				} else if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					Log.d("editContact", "修改联系人" + contact.getId() + ",结果:" + responseJson.toString());

					// The success flag decides the result even on HTTP 200: a reply with success
					// false returns false along with the server's msg.
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");

					if (result) {
						//需要修改本地联系人列表 listofpersonalcontact中的数据(按ID查找)
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
						contact.setSortLetters(pinyinLetter); // 字母排序
						contact.setContactType(1);

						// The cached entry is found by id, and only personal entries match. If
						// none is found the cache entry is left as is, but the sort and the
						// database update still run.
						ContactModel c = findPersonalContact(contact.getId());
						if (c != null) {
							c.setName(contact.getName());
							c.setAddress(contact.getAddress());
							c.setSortLetters(contact.getSortLetters());
							c.setCellPhone(contact.getCellPhone());   //Cellphone
							c.setEmail(contact.getEmail());                 //Email
						}

						// A rename can change the contact's place in the order, so the whole cache
						// is re-sorted.
						if (listofpersonalcontact != null && listofpersonalcontact.size() > 0) {
							// 根据a-z进行排序源数据进行排序
							PinyinComparator pinyin = new PinyinComparator();
							Collections.sort(listofpersonalcontact, pinyin);
						}

						if (Utils.SAVE_CONTACT_IN_LOCALDB) {
							MyApplication myApp = MyApplication.getInstance();
							ContactDAO dao = new ContactDAO(myApp);
							dao.updateData(contact);
						}
					}

				}
			} catch (Exception e) {
				Log.e("HttpPut", "editContact请求失败");
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 编辑用户本人信息,姓名，手机号码，EMail地址
	 */
	public static boolean editCurrentUser(ContactModel contact) {
		// Uses the same api_tp_curuser_info template as getCurrUserInfo, but with PUT and a body
		// of name, cellphone and email; no id is sent. The result comes from the reply's success
		// flag, and no local cache is changed.
		boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlEditContact = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_info),
					getJSessionID());

			try {
				URL url = new URL(urlEditContact);
				HttpURLConnection conn = URLConnectionUtil.createPUTUrlConnection(url);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", contact.getName());
				jsonObject.put("cellphone", contact.getCellPhone());  //手机号码
				jsonObject.put("email", contact.getEmail());          //Email地址

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					Log.d("editCurrentUser", "修改自己的信息" + contact.getId() + ",结果:" + responseJson.toString());

					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");

				}
			} catch (Exception e) {
				Log.e("HttpPut", "editCurrentUser请求失败");
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 从本地缓存的个人通讯录列表中查找联系人,找到后返回，原始的Contact
	 */
	private static ContactModel findPersonalContact(String contactID) {
		// Matches the id case-insensitively and also requires contact type 1, so entries of other
		// types that share an id are skipped. The first match wins. listofpersonalcontact must
		// already be loaded by getPersonalContacts.
		ContactModel result = null;
		for (ContactModel contactmodel : listofpersonalcontact) {
			if (contactmodel.getId().equalsIgnoreCase(contactID) && contactmodel.getContactType() == 1) {
				//在个人通讯录中找到
				result = contactmodel;
				break;
			}
		}

		return result;
	}

	/**
	 * 从本地缓存的个人通讯录列表中查找联系人,找到后返回，原始的Contact 此处使用地址进行查找
	 */
	public static ContactModel findContactByAddress(String contactAddr) {
		// Accepts either a bare address or one with a "sip:" prefix, ignoring case. For example, a
		// cached "abc" matches "abc", "ABC" and "sip:abc". The prefix is added only on the cached
		// side, so a cached "sip:abc" does not match "abc". The personal cache must be loaded; the
		// result is null when nothing matches.
		ContactModel result = null;
		for (ContactModel contactmodel : listofpersonalcontact) {
			String addr = contactmodel.getAddress();
			if (addr.equalsIgnoreCase(contactAddr) || ("sip:" + addr).equalsIgnoreCase(contactAddr)) {
				//在个人通讯录中找到
				result = contactmodel;
				break;
			}
		}

		return result;
	}

	/**
	 * 新增联系人组
	 */
	public static boolean addGroup(ContactGroupModel group) {
		// POSTs name, description and each member's name and address. On success it stores the
		// server-assigned id on the caller's object and adds that same object to listofgroup.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			// The template is shared with editGroup: here an empty string fills the group-id slot,
			// where editGroup passes the real id, and the session ID fills the next slot.
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_editgroup),
					"",
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", group.getName());
				jsonObject.put("description", group.getDesc());

				JSONArray contacts = new JSONArray();
				ArrayList<ContactModel> contactlist = group.getContactList();
				if (contactlist != null) {
					for (ContactModel contactmodel : contactlist) {
						JSONObject contact = new JSONObject();
						contact.put("name", contactmodel.getName());
						contact.put("address", contactmodel.getAddress());
						contacts.add(contact);
					}
				}
				jsonObject.put("userContacts", contacts);     //联群组成员添加

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					Log.d("addGroup", "增加群组，结果" + responseJson.toString());

					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
					// result is already set from the reply when the local steps run. If the cache
					// update throws, for example because listofgroup has not been loaded yet, the
					// catch logs it and the method still returns the server's success.
					if (result) {
						// 增加成功后，需要更新本地群组列表
						String id = responseJson.getJSONObject("data").getString("id");
						group.setId(id);
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(group.getName()).toLowerCase(Locale.getDefault());
						group.setSortLetters(pinyinLetter); // 字母排序
						listofgroup.add(group);   //添加到本地记录

						if (listofgroup != null && listofgroup.size() > 0) {
							// 根据a-z进行排序源数据进行排序
							PinyinComparator pinyin = new PinyinComparator();
							Collections.sort(listofgroup, pinyin);
						}
					}
				}
			} catch (Exception e) {
				Log.e("HttpPost", "addGroup请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除联系人组成员
	 */
	public static Boolean delGroupContact(String groupID, String contactaddr) {
		// Both the group id and the member address go into the URL. On server success the member
		// is removed from the cached group by address, and the group's count is reset to the
		// remaining list size, so 5 members become 4.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String deleteuri = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_delgroupcontact),
					groupID, contactaddr,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createDELETEUrlConnection(deleteuri);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("delGroupContact", "删除群组联系人，结果" + respStr);

					try {
						JSONObject json = JSONObject.parseObject(respStr);
						boolean ret = json.getBoolean("success");
						responseMsg = json.getString("msg");

						if (ret) {
							ContactGroupModel c = findGroupById(groupID, listofgroup);
							if (c != null && c.getContactList() != null) {
								// A throwaway ContactModel carries only the address, because
								// removeContact matches on the address alone.
								ContactModel member = new ContactModel();
								member.setAddress(contactaddr);
								removeContact(member, c.getContactList());
								c.setCount(c.getContactList().size());
							}
						}

						// Returning from inside the try means a parse failure falls through to the
						// final return false, whatever the server did.
						return ret;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // 已登录
		return false;
	}

	/**
	 * 编辑联系人组
	 */
	public static boolean editGroup(ContactGroupModel group) {
		// PUTs id, name, description and the full member list, and the reply's success flag
		// decides the result. Locally, name, description and sort letters are copied into the
		// cached group found by id, and then the group cache is re-sorted.
		boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrlEditGroup = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_editgroup),
					group.getId(),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPUTUrlConnection(new URL(apiUrlEditGroup));
				conn.connect();

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", group.getId());
				jsonObject.put("name", group.getName());
				jsonObject.put("description", group.getDesc());

				// A null member list is sent as an empty userContacts array.
				JSONArray contacts = new JSONArray();
				ArrayList<ContactModel> contactlist = group.getContactList();
				if (contactlist != null) {
					for (ContactModel contactmodel : contactlist) {
						JSONObject contact = new JSONObject();
						contact.put("name", contactmodel.getName());
						contact.put("address", contactmodel.getAddress());
						contacts.add(contact);
					}
				}
				jsonObject.put("userContacts", contacts);     //联群组成员添加

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					String respStr = URLConnectionUtil.convertInputStreamToString(conn.getInputStream());
					Log.d("editGroup", "修改群组" + group.getId() + ",结果:" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");

					if (result) {
						// 修改成功后，需要修改本地的group List
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(group.getName()).toLowerCase(Locale.getDefault());
						group.setSortLetters(pinyinLetter); // 字母排序

						ContactGroupModel c = findGroupById(group.getId(), listofgroup);
						if (c != null) {
							c.setName(group.getName());
							c.setDesc(group.getDesc());
							c.setSortLetters(group.getSortLetters());
						}

						if (listofgroup != null && listofgroup.size() > 0) {
							// 根据a-z进行排序源数据进行排序
							PinyinComparator pinyin = new PinyinComparator();
							Collections.sort(listofgroup, pinyin);
						}
					}
				}
			} catch (Exception e) {
				Log.e("HttpPut", "editGroup请求失败");
				e.printStackTrace();
			}
		} // 已登录
		return result;
	}

	/**
	 * 删除联系人组
	 */
	public static boolean delGroup(String groupID) {
		// DELETE with the group id in the URL; on success the cached group with that id is
		// dropped. A non-200 reply or an unreadable body returns false. A null listofgroup simply
		// yields no match, because findGroupById returns null for it.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrlDelGroup = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_delgroup),
					groupID,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createDELETEUrlConnection(apiUrlDelGroup);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);

					Log.d("delGroup", "删除群组" + groupID + ",结果" + respStr);

					try {
						JSONObject json = JSONObject.parseObject(respStr);
						boolean success = json.getBoolean("success");
						responseMsg = json.getString("msg");

						if (success) {
							ContactGroupModel c = findGroupById(groupID, listofgroup);
							if (c != null) {
								listofgroup.remove(c);   //删除本地缓存
							}
						}

						return success;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // 已登录
		return false;
	}

	/**
	 * 增加个人通讯录联系人 联系人对象contact需要包含name ,address,cellphone等信息
	 */
	public static Boolean addContact(ContactModel contact) {
		// POSTs type, name, address, cellphone and email. On success the caller's object gets the
		// new id, sort letters and type 1, is appended to listofpersonalcontact, and the cache is
		// re-sorted. When Utils.SAVE_CONTACT_IN_LOCALDB is set, the contact is also inserted into
		// the local database under the current user name.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_editcontact),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", contact.getDeviceType());   //类型
				jsonObject.put("name", contact.getName());
				jsonObject.put("address", contact.getAddress());
				jsonObject.put("cellphone", contact.getCellPhone());   //手机号码
				jsonObject.put("email", contact.getEmail());   //Email地址

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 400) {
					result = false;
					responseMsg = MyApplication.getInstance().getString(R.string.err_contactaddress_existed);
				} else if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("addContact", "增加联系人，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					// result is set before the local updates, so an exception there, such as an
					// unloaded personal cache, still returns the server's success. responseMsg is
					// copied only after this block, so in that case it stays empty.
					if (result) {
						// 增加成功后，需要更新本地联系人列表
						String id = responseJson.getJSONObject("data").getString("id");
						contact.setId(id);
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
						contact.setSortLetters(pinyinLetter); // 字母排序
						contact.setContactType(1);

						listofpersonalcontact.add(contact);   //添加到本地记录

						if (listofpersonalcontact != null && listofpersonalcontact.size() > 0) {
							// 根据a-z进行排序源数据进行排序
							PinyinComparator pinyin = new PinyinComparator();
							Collections.sort(listofpersonalcontact, pinyin);
						}

						if (Utils.SAVE_CONTACT_IN_LOCALDB) {
							MyApplication myApp = MyApplication.getInstance();
							if (myApp != null) {
								ContactDAO dao = new ContactDAO(myApp);
								dao.insertData(myApp.mUserInfo.getUserName(), contact);   //当前用户名
							}
						}

					}

					responseMsg = responseJson.getString("msg");
				}
			} catch (Exception e) {
				Log.e("HttpPost", "addContact请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 参数加到连接中
	 *
	 * @throws IOException
	 */
	private static void addParamToURLConn(HttpURLConnection conn, String json) throws IOException {
		// Writes the body as UTF-8 text and closes the writer, which closes the request stream;
		// this must happen before getResponseCode. Callers with nothing to send still pass "{}" or
		// "[]" so that a body is written.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		bw.write(json);
		bw.flush();
		bw.close();
	}

	/**
	 * 删除个人通讯录联系人
	 */
	public static boolean delContact(String contactID) {
		// Acts only after the server reports success. It first removes the local database row
		// (when Utils.SAVE_CONTACT_IN_LOCALDB is set), then removes the cached entry found through
		// findPersonalContact.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrlDelContact = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_delcontact),
					contactID,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createDELETEUrlConnection(apiUrlDelContact);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("delContact", "删除联系人" + contactID + ",结果" + respStr);

					try {
						JSONObject json = JSONObject.parseObject(respStr);
						boolean success = json.getBoolean("success");
						responseMsg = json.getString("msg");
						if (success) {
							if (Utils.SAVE_CONTACT_IN_LOCALDB) {
								MyApplication myApp = MyApplication.getInstance();
								ContactDAO contactdao = new ContactDAO(myApp);
								contactdao.deleteData(contactID);
							}
							ContactModel c = findPersonalContact(contactID);
							if (c != null) {
								listofpersonalcontact.remove(c);   //删除本地联系人缓存
							}
						}

						return success;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // 已登录
		return false;
	}

	/**
	 * 准备要请求的参数
	 */
	private static String prepareParam(Map<String, String> params) throws UnsupportedEncodingException {
		// Builds a form-encoded string: each value is URL-encoded as UTF-8, keys are written as
		// they are, and pairs are joined by "&" with no leading separator. For example, {name=a b}
		// gives "name=a+b", and an empty map gives "".
		StringBuffer sb = new StringBuffer();
		if (params.isEmpty()) {
			return "";
		} else {
			for (String key : params.keySet()) {
				String value = params.get(key);
				if (sb.length() < 1) {
					sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
				} else {
					sb.append("&").append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			return sb.toString();
		}
	}

	/**
	 * 发送登录信息 客户端需要记录 JSESSIONID并在其他操作中使用
	 */
	public static boolean logonAppServer(String user, String pass) {
		// Posts user name and password as a form body to the login template, which gets no format
		// arguments. jSessionID is stored only when the reply's success is true. A non-200 code, a
		// false flag or an exception leaves it empty, because it was cleared at the start.
		boolean result = false;
		jSessionID = "";   //初始化此变量
		responseMsg = "";

		String apiUrl = MyApplication.getInstance().mConnInfo.getApiServer()
				+ MyApplication.getInstance().getString(R.string.api_tp_login);

		try {
			// This call passes false as the second argument, while the JSON posts elsewhere in
			// this class pass true; the body sent here is form-encoded text, not JSON.
			HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, false);
			conn.connect();
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", user);
			params.put("password", pass);

			// Values are URL-encoded, so "&", "=" and "%" stay inside them. HashMap iteration order
			// decides which pair comes first, e.g. {username=u, password=p} may become
			// "password=p&username=u" or "username=u&password=p".
			String param = prepareParam(params);
			addParamToURLConn(conn, param);

			int code = conn.getResponseCode();
			checkConnectionUnauthorized(conn);
			if (code == 200) {
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				// 响应中含有JSESSIONID，不写入日志
				Log.d("logonAppServer", "登录,结果：" + code);

				JSONObject responseJson = JSONObject.parseObject(respStr);
				result = responseJson.getBoolean("success");
				if (result) {
					// The session ID comes from data.JSESSIONID in the reply body, and every later
					// template inserts it as a format argument.
					jSessionID = responseJson.getJSONObject("data").getString("JSESSIONID");
				}
				responseMsg = responseJson.getString("msg");
			}
		} catch (Exception e) {
			Log.e("HttpPost", "HttpPost方式请求失败");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 定时keep session,保证服务没有超时
	 */
	public static boolean keepSession() {
		// Sends a GET to the keep-alive template with the session ID. On a 200 reply the success
		// flag is returned, and a false flag clears the session; any exception clears it too.
		// Other status codes return false without clearing it, so after a 401 the new session set
		// by the re-login in checkConnectionUnauthorized stays in place.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrlKeepSession = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getResources().getString(R.string.api_tp_keepsession),
					getJSessionID());
			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(apiUrlKeepSession);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("keepSession", respStr);

					JSONObject json = JSONObject.parseObject(respStr);
					boolean success = json.getBoolean("success");
					responseMsg = json.getString("msg");

					if (success) {
						Log.i("CCI", "EMeeting KeepSession API 调用成功");
					} else {
						Log.e("CCI", "EMeeting KeepSession API 调用失败:" + responseMsg);
						jSessionID = "";
					}
					return success;
				}
			} catch (Exception e) {
				// server exception
				e.printStackTrace();
				jSessionID = "";
			}
		}
		return false;
	}

	/**
	 * 判断当前连接返回值是否为“401”,则登录失败,需要重新登录
	 */
	private static void checkConnectionUnauthorized(HttpURLConnection conn) throws IOException {
		// A 401 here only triggers a fresh login with the stored user name and password, which
		// replaces jSessionID and overwrites responseMsg with the login reply. The request that
		// got the 401 is not sent again. The caller's own code variable still holds 401, so its
		// success branch is skipped and it returns its failure value. The next API call then runs
		// with the new session. A 401 to the login itself is that login's failure: it does not
		// log in again.
		if (conn.getResponseCode() == 401 && !conn.getURL().getPath().endsWith(
				MyApplication.getInstance().getString(R.string.api_tp_login))) {
			String sUser = MyApplication.getInstance().mUserInfo.getUserName();
			String sPass = MyApplication.getInstance().mUserInfo.getUserPassword();
			logonAppServer(sUser, sPass);
		}
	}

	/**
	 * 重置用户密码
	 */
	public static boolean resetPasword(String useraccount) {
		// Needs no session: the account name is the format argument, and the request is sent even
		// while logged out. A 404 reply is read from the error stream, because getInputStream
		// throws for error codes; this lets the server's msg for that case still reach
		// responseMsg. Other non-200 codes return false.
		responseMsg = "";
		String apiUrlresetPass = String.format(
				MyApplication.getInstance().mConnInfo.getApiServer()
						+ MyApplication.getInstance().getString(R.string.api_tp_resetpassword),
				useraccount);
		try {
			HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(apiUrlresetPass);
			conn.connect();
			int code = conn.getResponseCode();
			checkConnectionUnauthorized(conn);
			if (code == 200 || code == 404) {
				InputStream inStream = code == 200 ? conn.getInputStream() : conn.getErrorStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("resetPasword", "重置密码,结果：" + respStr);

				try {
					JSONObject json = JSONObject.parseObject(respStr);
					boolean success = json.getBoolean("success");
					responseMsg = json.getString("msg");
					return success;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取个人通讯录的版本信息
	 */
	public static String getPersonalContactsVersion() {
		// Returns the string at data.personalContantsVersion. It returns an empty string when
		// logged out or when the request fails, so such a result looks the same as an empty
		// version sent by the server.
		responseMsg = "";
		String ver = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getpersonalcontact_version),
					getJSessionID());
			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(apiUrl);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getPersonalContactsVersion", "个人通讯录版本,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					ver = jo.getJSONObject("data").getString("personalContantsVersion");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ver;
	}

	/**
	 * 获取用户分组信息和联系人信息
	 */
	public static ArrayList<ContactGroupModel> getContactGroupAndMember() {
		// Rebuilds listofgroup from scratch and returns that same list object, so callers share
		// the cache. It returns null when logged out, on a non-200 code, or when success is false.
		// It also returns null on an exception, even though listofgroup may already hold the
		// groups parsed so far. A successful reply with no groups gives an empty list.
		responseMsg = "";
		listofgroup = null;
		if (!getJSessionID().equals("")) {
			String urlgetContacts = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getcontactgroup),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetContacts);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getContactGroupAndMember", "获得群组,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					boolean bSuc = jo.getBoolean("success");
					if (bSuc) {
						JSONArray jaData = jo.getJSONArray("data");
						listofgroup = new ArrayList<ContactGroupModel>();
						for (int index = 0; index < jaData.size(); index++) {
							// jo is reused for each group; msg and success were read from the
							// top-level reply before this overwrite.
							jo = jaData.getJSONObject(index);
							ContactGroupModel group = new ContactGroupModel();
							group.setId(jo.getString("id"));   //id
							group.setName(jo.getString("name"));
							group.setDesc(jo.getString("description"));
							group.setCreateTime(jo.getString("createTime"));  //创建时间
							String pinyinLetter = CharacterParser.getSimpleCharsOfString(group.getName()).toLowerCase(Locale.getDefault());
							group.setSortLetters(pinyinLetter); // 字母排序

							JSONArray ja = jo.getJSONArray("userContacts");
							ArrayList<ContactModel> groupContacts = new ArrayList<ContactModel>();
							for (int i = 0; i < ja.size(); i++) {
								// Members get only name, address, cellphone, email and sort
								// letters, and they are sorted within each group before the group
								// is added.
								ContactModel contact = new ContactModel();

								String name = ja.getJSONObject(i).getString("name");
								contact.setName(name);   //联系人名字
								String address = ja.getJSONObject(i).getString("address");   //地址
								contact.setCellPhone(ja.getJSONObject(i).getString("cellphone")); //手机号码
								contact.setEmail(ja.getJSONObject(i).getString("email"));      //邮箱地址
								contact.setAddress(address);

								pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
								contact.setSortLetters(pinyinLetter); // 字母排序

								groupContacts.add(contact);
							}//for

							if (groupContacts != null && groupContacts.size() > 0) {
								// 根据a-z进行排序源数据进行排序
								PinyinComparator pinyin = new PinyinComparator();
								Collections.sort(groupContacts, pinyin);
							}

							// The count is the size of the reply's userContacts array, so three
							// entries give 3, the same as groupContacts because every entry is
							// added.
							group.setCount(ja.size());
							group.setContactList(groupContacts);
							listofgroup.add(group);
						}// for
					}// if success

					if (listofgroup != null && listofgroup.size() > 0) {
						// 根据a-z进行排序源数据进行排序
						PinyinComparator pinyin = new PinyinComparator();
						Collections.sort(listofgroup, pinyin);
					}

					return listofgroup;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // 已登录
		return null;
	}

	/**
	 * 获取顶层部门和部门内部门信息
	 */
	public static ArrayList<DepartmentModel> getTopDepartments() {
		// Calls the sub-department template with an empty parent id to get the top level. Besides
		// returning the sub-departments, it sets TopDepartName and TopDepartCount and replaces
		// listofdepartcontact with the people listed directly at this level. It returns null when
		// logged out or on failure.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetSubDeparts = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getsubdeparts),
					"",
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetSubDeparts);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getTopDepartments", "获得顶层部门和人员数组 ,结果：" + respStr);

					// Clearing empties the previous list object for any code still holding it. If
					// parsing fails before the new list is assigned below, that cleared list stays
					// in the field.
					if (listofdepartcontact != null) {
						listofdepartcontact.clear();
					}

					try {
						JSONObject jo = JSONObject.parseObject(respStr);
						responseMsg = jo.getString("msg");

						jo = jo.getJSONObject("data");
						TopDepartName = jo.getString("name"); //TOP部门名字
						// getInteger returns an Integer that is unboxed here. A reply without
						// contactCount therefore throws, the exception is caught below, and the
						// method returns null.
						TopDepartCount = jo.getInteger("contactCount"); //TOP部门人员总数
						// Sub-departments are returned in reply order; their sort letters are
						// prepared, but no sort is applied here.
						ArrayList<DepartmentModel> list = new ArrayList<DepartmentModel>();
						//获得部门
						JSONArray jaD = jo.getJSONArray("subDepartments");
						for (int i = 0; i < jaD.size(); i++) {
							DepartmentModel subDepart = new DepartmentModel();
							String subName = jaD.getJSONObject(i).getString("name");
							subDepart.setName(subName);   //部门名字
							String subId = jaD.getJSONObject(i).getString("id");
							subDepart.setId(subId);       //ID
							int subCounts = jaD.getJSONObject(i).getInteger("contactCount");
							subDepart.setCount(subCounts);   //部门人员总数
							String pinyinLetter = CharacterParser.getSimpleCharsOfString(subDepart.getName()).toLowerCase(Locale.getDefault());
							subDepart.setSortLetters(pinyinLetter); // 字母排序
							list.add(subDepart);
						}// for

						//获得人员
						JSONArray jaC = jo.getJSONArray("userContacts");
						listofdepartcontact = new ArrayList<ContactModel>();
						for (int i = 0; i < jaC.size(); i++) {
							ContactModel contact = new ContactModel();
							String name = jaC.getJSONObject(i).getString("name");
							contact.setName(name);  //人员名字
							contact.setCellPhone(jaC.getJSONObject(i).getString("cellphone")); //电话号码
							contact.setEmail(jaC.getJSONObject(i).getString("email"));     //邮箱
							String deviceType = jaC.getJSONObject(i).getString("type");
							contact.setDeviceType(deviceType);    //设备类型
							contact.setContactType(0);     //企业类型
							String add = jaC.getJSONObject(i).getString("address");
							contact.setAddress(add);

							String pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
							contact.setSortLetters(pinyinLetter); // 字母排序
							listofdepartcontact.add(contact);
						}// for

						return list;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取子部门信息和其人员结构数据
	 */
	public static ArrayList<DepartmentModel> getSubDepartments(String parentId) {
		// Parses the reply the same way as getTopDepartments, but for the given parent id, without
		// the inner try, and without touching TopDepartName or TopDepartCount. Any parse error
		// goes to the outer catch and returns null.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetSubDeparts = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getsubdeparts),
					parentId,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetSubDeparts);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getSubDepartments", "获得子部门,结果：" + respStr);

					if (listofdepartcontact != null) {
						listofdepartcontact.clear();
					}

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					jo = jo.getJSONObject("data");
					ArrayList<DepartmentModel> list = new ArrayList<DepartmentModel>();
					//获得部门
					JSONArray jaD = jo.getJSONArray("subDepartments");
					for (int i = 0; i < jaD.size(); i++) {
						DepartmentModel subDepart = new DepartmentModel();
						String subName = jaD.getJSONObject(i).getString("name");
						subDepart.setName(subName);   //部门名字
						String subId = jaD.getJSONObject(i).getString("id");
						subDepart.setId(subId);       //ID
						int subCounts = jaD.getJSONObject(i).getInteger("contactCount");
						subDepart.setCount(subCounts);   //部门人员总数
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(subDepart.getName()).toLowerCase(Locale.getDefault());
						subDepart.setSortLetters(pinyinLetter); // 字母排序
						list.add(subDepart);
					}// for

					//获得人员
					JSONArray jaC = jo.getJSONArray("userContacts");
					listofdepartcontact = new ArrayList<ContactModel>();
					for (int i = 0; i < jaC.size(); i++) {
						ContactModel contact = new ContactModel();
						String name = jaC.getJSONObject(i).getString("name");
						contact.setName(name);  //人员名字
						contact.setCellPhone(jaC.getJSONObject(i).getString("cellphone")); //电话号码
						contact.setEmail(jaC.getJSONObject(i).getString("email"));     //邮箱
						String deviceType = jaC.getJSONObject(i).getString("type");
						contact.setDeviceType(deviceType);    //设备类型
						contact.setContactType(0);     //企业类型
						String add = jaC.getJSONObject(i).getString("address");
						contact.setAddress(add);

						String pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
						contact.setSortLetters(pinyinLetter); // 字母排序
						listofdepartcontact.add(contact);
					}// for
					return list;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取部门的所有成员，包括下级所有部门
	 */
	public static ArrayList<ContactModel> getDepartContacts(String departId) {
		// Fetches the contacts for departId from the tenant-contacts template into a new list,
		// left in reply order; no cache is touched. It returns null when logged out or on failure.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetSubDeparts = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_gettenantcontacts),
					departId,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetSubDeparts);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getDepartContacts", "获得部门人员,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					ArrayList<ContactModel> list = new ArrayList<ContactModel>();

					//获得人员
					JSONArray jaC = jo.getJSONArray("data");
					for (int i = 0; i < jaC.size(); i++) {
						ContactModel contact = new ContactModel();
						String name = jaC.getJSONObject(i).getString("name");
						contact.setName(name);  //人员名字
						// The id is taken from the address field, so both fields hold the same
						// string.
						String id = jaC.getJSONObject(i).getString("address");
						contact.setId(id);      //联系人ID
						String deviceType = jaC.getJSONObject(i).getString("type");
						contact.setDeviceType(deviceType);    //设备类型
						contact.setContactType(0);     //企业类型
						String add = jaC.getJSONObject(i).getString("address");
						contact.setAddress(add);
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
						contact.setSortLetters(pinyinLetter); // 字母排序

						list.add(contact);
					}// for
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 搜索人员
	 */
	public static ArrayList<ContactModel> getSearchContacts(String keywords) {
		// Encodes the keywords as UTF-8 for the URL, so "a b" becomes "a+b"; if encoding fails, an
		// empty keyword is sent. Results are built like getDepartContacts but sorted before being
		// returned. Null means logged out or failure.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String sEncodeKeywords = "";
			try {
				sEncodeKeywords = URLEncoder.encode(keywords, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String urlgetSearchContacts = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_searchcontact),
					sEncodeKeywords,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetSearchContacts);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getSearchContacts", "获得搜索人员,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					ArrayList<ContactModel> list = new ArrayList<ContactModel>();

					//获得人员
					JSONArray jaC = jo.getJSONArray("data");
					for (int i = 0; i < jaC.size(); i++) {
						ContactModel contact = new ContactModel();
						String name = jaC.getJSONObject(i).getString("name");
						contact.setName(name);  //人员名字
						String id = jaC.getJSONObject(i).getString("address");
						contact.setId(id);      //联系人ID
						String deviceType = jaC.getJSONObject(i).getString("type");
						contact.setDeviceType(deviceType);    //设备类型
						contact.setContactType(0);     //企业类型
						String add = jaC.getJSONObject(i).getString("address");
						contact.setAddress(add);
						String pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
						contact.setSortLetters(pinyinLetter); // 字母排序

						list.add(contact);
					}// for

					if (list != null && list.size() > 0) {
						// 根据a-z进行排序源数据进行排序
						PinyinComparator pinyin = new PinyinComparator();
						Collections.sort(list, pinyin);
					}

					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 修改密码 oldpass: 要修改的用户原来的密码 newpass:修改的用户要变为新密码
	 */
	public static boolean changePassword(String oldpass, String newpass) {
		// Formats the template in a separate step after concatenation, with the session ID as its
		// argument. The status code picks the message: 200 uses the server's msg, 400 uses the
		// localized wrong-old-password text, and any other code uses the localized generic error.
		// That includes a 401 that triggered a re-login.
		boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlChangePass = MyApplication.getInstance().mConnInfo.getApiServer()
					+ MyApplication.getInstance().getString(R.string.api_tp_changepassword);
			urlChangePass = String.format(urlChangePass, getJSessionID());
			try {
				URL url = new URL(urlChangePass);
				HttpURLConnection conn = URLConnectionUtil.createPUTUrlConnection(url);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("oldPassword", oldpass);
				jsonObject.put("password", newpass);

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("changePassword", "修改密码,结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				} else if (code == 400) {
					Log.d("changePassword", "修改密码,结果 400");
					result = false;
					responseMsg = MyApplication.getInstance().getString(R.string.str_password_wrong_oldpass);
				} else {
					Log.d("changePassword", "修改密码,结果：其他错误");
					result = false;
					responseMsg = MyApplication.getInstance().getString(R.string.str_password_wrong_other);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 设置当前EMeeting JSessionID
	 */
	public static void setJSessionID(String string) {
		// Lets other code install or clear the session directly; an empty string disables every
		// session-gated call.
		jSessionID = string;
	}

	/**
	 * 获得进行中的会议
	 */
	public static ArrayList<MeetingModel> getGoingMeeting() {
		// Returns a new list parsed by processMeetingList from the data array. It returns null
		// when logged out, on a non-200 code, or when any meeting in the reply fails to parse,
		// because the catch discards the whole list.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetGoingMeeting = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_goingmeeting),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetGoingMeeting);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getGoingMeeting", "获得进行中的会议,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					ArrayList<MeetingModel> list = new ArrayList<MeetingModel>();

					JSONArray jaC = jo.getJSONArray("data");
					processMeetingList(jaC, list);
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得当前用户信息
	 */
	public static ContactModel getCurrUserInfo() {
		// Returns a model on every 200 reply: filled from data when success is true, and an empty
		// ContactModel when it is false. The login name from userName is stored as the address.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetUserInfo = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_info),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetUserInfo);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getCurrUserInfo", "获得的当前用户,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");
					boolean bSucc = jo.getBoolean("success");
					ContactModel model = new ContactModel();

					if (bSucc) {
						JSONObject jc = jo.getJSONObject("data");
						model.setId(jc.getString("id"));
						model.setCellPhone(jc.getString("cellphone"));
						model.setAddress(jc.getString("userName"));
						model.setEmail(jc.getString("email"));
						model.setName(jc.getString("name"));
					}

					return model;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得预约的会议
	 */
	public static ArrayList<MeetingModel> getDateMeeting() {
		// Same flow as getGoingMeeting, against the booked-meeting template.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetDateMeeting = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_datemeeting),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetDateMeeting);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getDateMeeting", "获得预约的会议,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					ArrayList<MeetingModel> list = new ArrayList<MeetingModel>();

					JSONArray jaC = jo.getJSONArray("data");
					processMeetingList(jaC, list);
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得请求页数的历史会议
	 */
	public static MeetingsFragment.HistoryRecords getHistoryMeeting(int page) {
		// Unlike the other meeting lists, this never returns null. The HistoryRecords object is
		// created up front and returned with no records set when logged out or on failure. The
		// request asks for one page of 10: for page 3 it sends limit "10" and page "3", both as
		// strings.
		responseMsg = "";
		MeetingsFragment.HistoryRecords result = new MeetingsFragment.HistoryRecords();
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_historymeeting),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("limit", "10");
				jsonObject.put("page", String.valueOf(page));

				String jsonParam = jsonObject.toString();
				addParamToURLConn(conn, jsonParam);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getHistoryMeeting", "获得历史的会议,结果：" + respStr);

					JSONObject jo = JSONObject.parseObject(respStr);
					responseMsg = jo.getString("msg");

					ArrayList<MeetingModel> arrMeetings = new ArrayList<MeetingModel>();
					// totals is the server's overall record count, not the size of this page's
					// records array.
					int nRecordCount = jo.getJSONObject("data").getInteger("totals");
					JSONArray jaC = jo.getJSONObject("data").getJSONArray("records");

					processMeetingList(jaC, arrMeetings);

					result.recordcount = nRecordCount;
					result.records = arrMeetings;
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 处理会议JSONArray到会议列表中
	 */
	private static void processMeetingList(JSONArray jaMeetings, ArrayList<MeetingModel> arrMeetings) {
		// Appends one MeetingModel per array entry. The createUser and vmr objects and a numeric
		// duration must be present, because they are read without null checks; participants may be
		// absent. Each participant's id is set to its address.
		for (int i = 0; i < jaMeetings.size(); i++) {
			MeetingModel meeting = new MeetingModel();
			String id = jaMeetings.getJSONObject(i).getString("id");
			meeting.setMeetingId(id);   //ID

			String name = jaMeetings.getJSONObject(i).getString("title");
			meeting.setMeetingName(name);   //名字

			String createUserName = jaMeetings.getJSONObject(i).getJSONObject("createUser").getString("name");
			meeting.setCreateUserName(createUserName);  //CreateUser Name

			String createUserAddr = jaMeetings.getJSONObject(i).getJSONObject("createUser").getString("userName");
			meeting.setCreateUserAddress(createUserAddr);     //CreateUser Address

			String vmrNumber = jaMeetings.getJSONObject(i).getJSONObject("vmr").getString("number");
			meeting.getVMRModel().setVMRNumber(vmrNumber);    //VMR Number

			String vmrAddress = jaMeetings.getJSONObject(i).getJSONObject("vmr").getString("address");
			meeting.getVMRModel().setVMRAddress(vmrAddress);  //VMR Address

			String pin = jaMeetings.getJSONObject(i).getJSONObject("vmr").getString("pin");
			meeting.getVMRModel().setVMRPIN(pin);   //PIN

			String vmrType = jaMeetings.getJSONObject(i).getJSONObject("vmr").getString("type");
			meeting.getVMRModel().setType(vmrType);   //Type of VMR

			String vmrAlias = jaMeetings.getJSONObject(i).getJSONObject("vmr").getString("alias");
			meeting.getVMRModel().setVMRAlias(vmrAlias);  //VMR别名

			String strStatus = jaMeetings.getJSONObject(i).getString("status");    //会议状态,需要转换
			MeetingModel.MeetingStatus meetingStatus = changeStrToStatus(strStatus);
			meeting.setMeetingStatus(meetingStatus);

			int duration = jaMeetings.getJSONObject(i).getInteger("duration");     //duration
			meeting.setDuration(duration);

			String hostPIN = jaMeetings.getJSONObject(i).getString("mcpin");       //hostPin
			meeting.setHostPIN(hostPIN);

			JSONArray jaParticipants = jaMeetings.getJSONObject(i).getJSONArray("participants");   //会议联系人列表
			if (jaParticipants != null) {
				for (Object participantItem : jaParticipants) {
					JSONObject po = (JSONObject) participantItem;
					ContactModel contact = new ContactModel();
					contact.setName(po.getString("name"));
					contact.setAddress(po.getString("address"));
					contact.setId(po.getString("address"));
					contact.setDeviceType(po.getString("type"));
					meeting.addParticipant(contact);
				}
			}

			// getDate has fastjson convert the startTime and endTime values into Date objects.
			Date startTime = jaMeetings.getJSONObject(i).getDate("startTime");     //startTime
			meeting.setStartTime(startTime);

			Date endTime = jaMeetings.getJSONObject(i).getDate("endTime");         //endTime
			meeting.setEndTime(endTime);

			arrMeetings.add(meeting);
		}
	}

	/**
	 * 根据字符串返回meeting status
	 */
	private static MeetingStatus changeStrToStatus(String strStatus) {
		// Maps status text to a MeetingStatus, ignoring case, with msReady as the fallback for
		// null and unknown text. For example, "GOING" gives msGoing and "paused" gives msReady.
		MeetingStatus meetingStatus = MeetingStatus.msReady;
		if (strStatus == null) {
			meetingStatus = MeetingStatus.msReady;
		} else if (strStatus.equalsIgnoreCase("ready")) {
			meetingStatus = MeetingStatus.msReady;
		} else if (strStatus.equalsIgnoreCase("going")) {
			meetingStatus = MeetingStatus.msGoing;
		} else if (strStatus.equalsIgnoreCase("end")) {
			meetingStatus = MeetingStatus.msEnd;
		} else if (strStatus.equalsIgnoreCase("cancel")) {
			meetingStatus = MeetingStatus.msCancel;
		} else if (strStatus.equalsIgnoreCase("fail")) {
			meetingStatus = MeetingStatus.msFAIL;
		} else {
			meetingStatus = MeetingStatus.msReady;
		}// if
		return meetingStatus;
	}

	/**
	 * 根据字符串返回Connect status
	 */
	private static ConnectStatus changeConnStrToStatus(String strStatus) {
		// Falls back to csDisconnected for null or unknown text; matching ignores case, so
		// "Connected" gives csConnected.
		ConnectStatus connStatus = ConnectStatus.csDisconnected;
		if (strStatus == null) {
			connStatus = ConnectStatus.csDisconnected;
		} else if (strStatus.equalsIgnoreCase("disconnected")) {
			connStatus = ConnectStatus.csDisconnected;
		} else if (strStatus.equalsIgnoreCase("fail")) {
			connStatus = ConnectStatus.csFail;
		} else if (strStatus.equalsIgnoreCase("connecting")) {
			connStatus = ConnectStatus.csConnecting;
		} else if (strStatus.equalsIgnoreCase("connected")) {
			connStatus = ConnectStatus.csConnected;
		} else {
			connStatus = ConnectStatus.csDisconnected;
		}// if
		return connStatus;
	}

	/**
	 * 根据字符串返回设备在线状态
	 */
	private static DeviceStatus changeDeviceStrToStatus(String strStatus) {
		// Falls back to dsUnknown for null or unknown text; matching ignores case, so "ONLINE"
		// gives dsOnline.
		DeviceStatus devStatus = DeviceStatus.dsUnknown;
		if (strStatus == null) {
			devStatus = DeviceStatus.dsUnknown;
		} else if (strStatus.equalsIgnoreCase("online")) {
			devStatus = DeviceStatus.dsOnline;
		} else if (strStatus.equalsIgnoreCase("offline")) {
			devStatus = DeviceStatus.dsOffline;
		} else if (strStatus.equalsIgnoreCase("connecting")) {
			devStatus = DeviceStatus.dsConnecting;
		} else if (strStatus.equalsIgnoreCase("connected")) {
			devStatus = DeviceStatus.dsConnected;
		} else {
			devStatus = DeviceStatus.dsUnknown;
		}// if
		return devStatus;
	}

	/**
	 * 根据会议ID来获得会议中的参与者状态
	 */
	public static MeetingModel getMeetingStatusById(String meetingId) {
		// The status code is read only so that checkConnectionUnauthorized can react to a 401. For
		// error codes getInputStream throws, the catch runs and null is returned.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetMeetingStatus = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_meetingstatus),
					meetingId,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetMeetingStatus);
				conn.connect();
				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("getMeetingStatusById", "获得会议参会者状态,结果：" + respStr);

				JSONObject jo = JSONObject.parseObject(respStr);
				responseMsg = jo.getString("msg");

				MeetingModel model = new MeetingModel();
				JSONObject data = jo.getJSONObject("data");
				processMeetingStatus(data, model);

				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据ID，获得会议信息
	 */
	public static MeetingModel getMeetingInfoById(String meetingId) {
		// Same unchecked-status flow as getMeetingStatusById, but the model is filled through
		// processMeetingInfo.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetMeetingStatus = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_meetinginfo),
					meetingId,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetMeetingStatus);
				conn.connect();
				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("getMeetingInfoById", "获得会议信息,结果：" + respStr);

				JSONObject jo = JSONObject.parseObject(respStr);
				responseMsg = jo.getString("msg");
				MeetingModel model = new MeetingModel();
				JSONObject data = jo.getJSONObject("data");
				processMeetingInfo(data, model);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据JSONObject来初始化MeetingModel，用于查询单个会议的详细信息
	 */
	private static void processMeetingInfo(JSONObject data, MeetingModel meeting) {
		// Fills a full meeting record, including the host. Unlike processMeetingList, this
		// requires the participants array, because iterating a missing one throws.
		meeting.setMeetingStatus(changeStrToStatus(data.getString("status")));
		meeting.setDuration(data.getInteger("duration"));
		meeting.setStartTime(data.getDate("startTime"));
		meeting.setEndTime(data.getDate("endTime"));
		meeting.setHostPIN(data.getString("mcpin"));

		meeting.setMeetingId(data.getString("id"));   //ID
		meeting.setMeetingName(data.getString("title"));
		String createUserName = data.getJSONObject("createUser").getString("name");
		meeting.setCreateUserName(createUserName);  //CreateUser Name

		String createUserAddr = data.getJSONObject("createUser").getString("userName");
		meeting.setCreateUserAddress(createUserAddr);     //CreateUser Address

		String vmrNumber = data.getJSONObject("vmr").getString("number");
		meeting.getVMRModel().setVMRNumber(vmrNumber);    //VMR Number

		String vmrAddress = data.getJSONObject("vmr").getString("address");
		meeting.getVMRModel().setVMRAddress(vmrAddress);  //VMR Address
		String vmrAlias = data.getJSONObject("vmr").getString("alias");
		meeting.getVMRModel().setVMRAlias(vmrAlias);

		String pin = data.getJSONObject("vmr").getString("pin");
		meeting.getVMRModel().setVMRPIN(pin);   //PIN

		String vmrType = data.getJSONObject("vmr").getString("type");
		meeting.getVMRModel().setType(vmrType);   //Type of VMR

		meeting.setHost(data.getString("host"));   //会议主持人

		for (Object oItem : data.getJSONArray("participants")) {
			JSONObject jo = (JSONObject) oItem;
			ContactModel cmContact = new ContactModel();
			cmContact.setName(jo.getString("name"));
			cmContact.setAddress(jo.getString("address"));
			cmContact.setId(jo.getString("address"));
			// A participant is marked as host when its address equals the meeting host, ignoring
			// case; a null host marks nobody.
			cmContact.setIsHost((cmContact.getAddress()).equalsIgnoreCase(meeting.getHost()));
			meeting.addParticipant(cmContact);
		}
	}

	/**
	 * 根据JSONObject来初始化MeetingModel，用于查询参会者状态
	 */
	private static void processMeetingStatus(JSONObject data, MeetingModel meeting) {
		// Builds a live-status view: id, status, screen mode, host, and one participant per
		// terminals entry carrying connection state and mute flags.
		meeting.setMeetingId(data.getString("id")); //ID
		meeting.setMeetingStatus(changeStrToStatus(data.getString("status")));
		meeting.setScreenMode(data.getInteger("screenMode"));
		meeting.setHost(data.getString("host"));
		for (Object oItem : data.getJSONArray("terminals")) {
			JSONObject jo = (JSONObject) oItem;
			ContactModel cmContact = new ContactModel();
			cmContact.setName(jo.getString("name"));
			cmContact.setAddress(jo.getString("address"));
			cmContact.setIsHost((cmContact.getAddress()).equalsIgnoreCase(meeting.getHost()));
			cmContact.setConnectStatus(changeConnStrToStatus(jo.getString("status")));
			// The mute flags are read in their own try, so a terminal without them is still added.
			// If reading the audio flag fails, the video flag is not read for that terminal.
			try{
				cmContact.setAudioMute(jo.getBoolean("audioRxMuted"));
				cmContact.setVideoMute(jo.getBoolean("videoRxMuted"));
			}
			catch (Exception e){
				e.printStackTrace();
			}
			meeting.addParticipant(cmContact);
		}
	}

	/**
	 * 终止会议
	 */
	public static boolean endMeeting(String meetingid) {
		// POSTs an empty JSON object. Non-200 replies are read from the error stream so that the
		// server's success flag and msg still come back; if that stream holds no parsable JSON,
		// the catch leaves result false.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_endmeeting),
					meetingid,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONObject jsonObject = new JSONObject();

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("endMeeting", "终止会议，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				} else {
					InputStream inStream = conn.getErrorStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("CCI", "终止会议，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				}
			} catch (Exception e) {
				Log.e("HttpPost", "endMeeting请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除按日期预约会议
	 */
	public static boolean cancelDateMeeting(String meetingid) {
		// DELETE with the meeting id in the URL. It returns the reply's success only for a 200
		// with parsable JSON, and false otherwise.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUriCancelMeeting = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_canceldatemeeting),
					meetingid,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createDELETEUrlConnection(apiUriCancelMeeting);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("cancelDateMeeting", "删除会议预约" + meetingid + ",结果" + respStr);

					try {
						JSONObject json = JSONObject.parseObject(respStr);
						boolean success = json.getBoolean("success");
						responseMsg = json.getString("msg");

						return success;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // 已登录
		return false;
	}

	/**
	 * 设置会议主持人
	 */
	public static boolean setMeetingHost(String meetingId, String hostAddr) {
		// The meeting id and host address both fill the URL, and the body is an empty JSON object.
		// The status code is not checked, so an error reaches the catch through getInputStream and
		// the method returns false.
		boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlSetHost = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_setmeetinghost),
					meetingId, hostAddr,
					getJSessionID());

			try {
				URL url = new URL(urlSetHost);
				HttpURLConnection conn = URLConnectionUtil.createPUTUrlConnection(url);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				JSONObject responseJson = JSONObject.parseObject(respStr);
				Log.d("setMeetingHost", "修改会议" + meetingId + " ，改为主持人" + hostAddr + ",结果:" + responseJson.toString());
				result = responseJson.getBoolean("success");
				responseMsg = responseJson.getString("msg");
			} catch (Exception e) {
				Log.e("HttpPut", "setMeetingHost请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除会议主持人
	 */
	public static boolean delMeetingHost(String meetingId) {
		// DELETE with the meeting id in the URL. It returns the reply's success only for a 200
		// with parsable JSON, and false otherwise.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrlDelHost = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_cancelmeetinghost),
					meetingId,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createDELETEUrlConnection(apiUrlDelHost);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("delMeetingHost", "删除主持人" + meetingId + ",结果" + respStr);

					try {
						JSONObject json = JSONObject.parseObject(respStr);
						boolean success = json.getBoolean("success");
						responseMsg = json.getString("msg");

						return success;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // 已登录
		return false;
	}

	/**
	 * 获得空闲会议室
	 *
	 * @param fromNow   立即
	 * @param startTime fromNow == false才有效
	 * @param duration  时长
	 */
	public static ArrayList<VMRModel> getFreeVMR(boolean fromNow, Date startTime, int duration) {
		// When fromNow is true, the startTime field is sent as an empty string and the startTime
		// argument is ignored; otherwise fastjson serializes the Date. The reply's data is an
		// array of plain strings, each becoming one VMRModel holding only its number. A non-string
		// entry fails the cast, and the method returns null.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetVMRS = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getfreeVMRS),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(urlgetVMRS, true);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("startTime", fromNow ? "" : startTime);
				jsonObject.put("duration", duration);

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getFreeVMR", "获得空闲会议室,结果：" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					boolean bResult = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
					if (bResult) {
						ArrayList<VMRModel> list = new ArrayList<VMRModel>();
						JSONArray ja = responseJson.getJSONArray("data");
						for (Object item : ja) {
							VMRModel vmr = new VMRModel();
							vmr.setVMRNumber((String) item);
							list.add(vmr);
						}
						return list;
					}
				}
			} catch (Exception e) {
				Log.e("HttpPost", "getFreeVMR方式请求失败");
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得所有会议室
	 */
	public static ArrayList<VMRModel> getAllVMR() {
		// Here data holds objects, and only each one's number is kept. The method returns null
		// when logged out, on failure, or when success is false.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetVMRS = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getallVMRS),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetVMRS);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getAllVMR", "获得所有会议室,结果：" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					boolean bResult = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
					if (bResult) {
						ArrayList<VMRModel> list = new ArrayList<VMRModel>();
						JSONArray ja = responseJson.getJSONArray("data");
						for (Object o : ja) {
							VMRModel vmr = new VMRModel();
							JSONObject jo = (JSONObject) o;
							vmr.setVMRNumber(jo.getString("number"));
							list.add(vmr);
						}
						return list;
					}
				}
			} catch (Exception e) {
				Log.e("HttpGet", "getFreeVMR方式请求失败");
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得所有联系人状态
	 */
	public static ArrayList<ContactModel> getAllContactsStatus() {
		// Builds a fresh list holding name, address and device status for each entry, mapping the
		// status text through changeDeviceStrToStatus; the cached contact lists are not updated.
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlgetAll = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_getallcontactstatus),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createGETUrlConnection(urlgetAll);
				conn.connect();
				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("getAllContactsStatus", "获得所有联系人状态,结果：" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					boolean bResult = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
					if (bResult) {
						ArrayList<ContactModel> list = new ArrayList<ContactModel>();
						JSONArray ja = responseJson.getJSONArray("data");
						for (Object o : ja) {
							ContactModel c = new ContactModel();
							JSONObject jo = (JSONObject) o;
							c.setName(jo.getString("name"));
							c.setAddress(jo.getString("address"));
							c.setDeviceStatus(changeDeviceStrToStatus(jo.getString("status")));   //增加转换
							list.add(c);
						}
						return list;
					}
				}
			} catch (Exception e) {
				Log.e("HttpGet", "getAllContactsStatus 请求失败");
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 发送文本投屏指定参会者
	 */
	public static boolean sendMessageTo(String meetingId, String addr, String text) {
		// The meeting id and target address go into the URL, and the text goes into the message
		// field. The status code is not checked, so an error code makes getInputStream throw and
		// the result stays false.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_sendmessageto),
					meetingId, addr,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("message", text);

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("sendMessageTo", "发送文本投屏，结果" + respStr);

				JSONObject responseJson = JSONObject.parseObject(respStr);
				result = responseJson.getBoolean("success");
				responseMsg = responseJson.getString("msg");
			} catch (Exception e) {
				Log.e("HttpPost", "sendMessageTo请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 发送文本投屏所有联系人
	 */
	public static boolean sendMessageToAll(String meetingId, String text) {
		// Same as sendMessageTo, except that only the meeting id fills the URL.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_sendmessagetoall),
					meetingId,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("message", text);   //要投屏的文本内容

				String json = jsonObject.toString();
				addParamToURLConn(conn, json);

				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("sendMessageToAll", "发送文本投屏，结果" + respStr);

				JSONObject responseJson = JSONObject.parseObject(respStr);
				result = responseJson.getBoolean("success");
				responseMsg = responseJson.getString("msg");
			} catch (Exception e) {
				Log.e("HttpPost", "sendMessagetoall请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 禁屏操作 mute==true: 禁屏 false: 不禁屏
	 */
	public static boolean muteParticipantVideo(String meetingid, String address, Boolean mute) {
		// The endpoint takes an array, so the single participant is wrapped: address "abc" with
		// mute true sends [{"address":"abc","mute":true}].
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_mutevideo),
					meetingid,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONArray jsonarr = new JSONArray();   //传数组进去
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("address", address);
				jsonObject.put("mute", mute);

				jsonarr.add(jsonObject);
				String json = jsonarr.toString();
				addParamToURLConn(conn, json);

				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("muteParticipantVideo", "禁屏，结果" + respStr);

				JSONObject responseJson = JSONObject.parseObject(respStr);
				result = responseJson.getBoolean("success");
				responseMsg = responseJson.getString("msg");
			} catch (Exception e) {
				Log.e("HttpPost", "muteParticipantVideo请求失败");
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * 禁言或者不禁言 muteOrNot==true: 静音 false: 不静音 exceptHost == true 主持人不禁言
	 */
	public static boolean muteParticipantAudio(String meetingid, ArrayList<ContactModel> participants, boolean muteOrNot, boolean exceptHost) {
		// Sends one address/mute entry per participant in a single request. The host is left out
		// only when exceptHost and muteOrNot are both true, so unmuting always includes the host.
		// For example, with three participants, one of them host, and exceptHost true, muting
		// sends 2 entries and unmuting sends 3. An empty participant list still sends [].
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_muteaudio),
					meetingid,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONArray jsonarr = new JSONArray();   //传数组进去
				for (ContactModel participant : participants) {
					boolean siHost = participant.isHost();
					boolean siNeedToAdd = true;
					if (exceptHost && siHost && muteOrNot) {
						siNeedToAdd = false;
					}
					if (siNeedToAdd) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("address", participant.getAddress());
						jsonObject.put("mute", muteOrNot);

						jsonarr.add(jsonObject);
					}
				}
				String json = jsonarr.toString();
				addParamToURLConn(conn, json);

				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("muteParticipantAudio", "静音，结果" + respStr);

				JSONObject responseJson = JSONObject.parseObject(respStr);
				result = responseJson.getBoolean("success");
				responseMsg = responseJson.getString("msg");
			} catch (Exception e) {
				Log.e("HttpPost", "muteParticipantAudio请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 禁言或者不禁言 muteOrNot==true: 静音 false: 不静音
	 */
	public static boolean muteParticipantAudio(String meetingid, ArrayList<ContactModel> participants, boolean muteOrNot) {
		// Passes exceptHost as false, so every participant is included, the host as well.
		return muteParticipantAudio(meetingid,participants,muteOrNot,false);
	}

	/**
	 * 分屏
	 */
	public static boolean setScreenSplitMode(String meetingid, String screenMode) {
		// The split mode travels in the URL next to the meeting id; the body is just an empty
		// array.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_splitscreen),
					meetingid, screenMode,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONArray jsonarr = new JSONArray();   //传数组进去


				String json = jsonarr.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("setScreenSplitMode", "分屏设置 ，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				} else {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("setScreenSplitMode", "分屏设置 ，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				}
			} catch (Exception e) {
				Log.e("HttpPost", "setScreenSplitMode请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 会议参会者挂断．
	 *
	 * @param meetingid 会议ID address 参会者地址
	 */
	public static boolean serverHangUp(String meetingid, String address) {
		// A 400 counts as success, matching the log text that the participant may already be gone;
		// responseMsg then stays empty unless a re-login set it. Other codes are parsed from
		// getInputStream, so error codes end in the catch with false.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_hangup),
					meetingid,
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONArray jsonarr = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("address", address);
				jsonarr.add(jsonObject);

				String json = jsonarr.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 400) {
					Log.d("serverHangUp", "挂断参与者,400,可能已经挂断");
					result = true;
				} else {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("serverHangUp", "挂断参与者，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				}

			} catch (Exception e) {
				Log.e("HttpPost", "serverHangUp请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 会议呼叫参与者
	 *
	 * @param meetingid 会议ID address 被呼叫参与者地址
	 */
	public static boolean serverCall(String meetingid, String address) {
		// Sends the same one-element address array as serverHangUp, but the status code is not
		// inspected: any error code reaches the catch and returns false.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_call),
					meetingid, getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONArray jsonarr = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("address", address);
				jsonarr.add(jsonObject);

				String json = jsonarr.toString();
				addParamToURLConn(conn, json);

				conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				InputStream inStream = conn.getInputStream();
				String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
				Log.d("serverCall", "呼叫参与者，结果" + respStr);

				JSONObject responseJson = JSONObject.parseObject(respStr);
				result = responseJson.getBoolean("success");
				responseMsg = responseJson.getString("msg");
			} catch (Exception e) {
				Log.e("HttpPost", "serverCall请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 添加参与者 meetingid: 哪个会议的id participants: 增加参与者的地址和名称
	 */
	public static boolean addParticipants(String meetingid, ArrayList<ContactModel> participants) {
		// Sends address and name for each participant as one array. Only a 200 reply is parsed;
		// other codes return false with no message.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_addparticipants),
					meetingid, getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();
				JSONArray jsonarr = new JSONArray();   //传数组进去
				for (ContactModel participant : participants) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("address", participant.getAddress());
					jsonObject.put("name", participant.getName());
					jsonarr.add(jsonObject);
				}

				String json = jsonarr.toString();
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("addParticipants", "添加参与者，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				}
			} catch (Exception e) {
				Log.e("HttpPost", "server AddParticipants请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 添加会议，新会议
	 */
	public static boolean addMeeting(MeetingModel meeting) {
		// Serializes the meeting with meetingModelToJsonString. A 400 returns false with the
		// localized str_errcode_99002 text, and other error codes throw from getInputStream and
		// also return false. On success, the server's data.id and data.vmr.type are written back
		// into the caller's meeting.
		Boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String apiUrl = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_createmeeting),
					getJSessionID());

			try {
				HttpURLConnection conn = URLConnectionUtil.createPOSTUrlConnection(apiUrl, true);
				conn.connect();

				String json = meetingModelToJsonString(meeting);
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 400) {
					result = false;
					responseMsg = MyApplication.getInstance().getString(R.string.str_errcode_99002);
				} else {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);
					Log.d("addMeeting", "添加会议，结果" + respStr);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
					if (result) {
						// 增加成功后，需要更新Meeting的id和Type
						String strMeetingId = responseJson.getJSONObject("data").getString("id");
						meeting.setMeetingId(strMeetingId);
						String vmrType = responseJson.getJSONObject("data").getJSONObject("vmr").getString("type");
						meeting.getVMRModel().setType(vmrType);   //修改VMR的type
					}
				}
			} catch (Exception e) {
				Log.e("HttpPost", "addMeeting请求失败");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 修改会议模板
	 */
	public static boolean editMeeting(MeetingModel meeting) {
		// PUTs the same JSON as addMeeting to the meeting-info template, which getMeetingInfoById
		// reads with GET. A 400 is handled as in addMeeting, and nothing is written back to the
		// model.
		boolean result = false;
		responseMsg = "";
		if (!getJSessionID().equals("")) {
			String urlEditContact = String.format(
					MyApplication.getInstance().mConnInfo.getApiServer()
							+ MyApplication.getInstance().getString(R.string.api_tp_curuser_meetinginfo),
					meeting.getMeetingId(),
					getJSessionID());

			try {
				URL url = new URL(urlEditContact);
				HttpURLConnection conn = URLConnectionUtil.createPUTUrlConnection(url);
				conn.connect();

				String json = meetingModelToJsonString(meeting);
				addParamToURLConn(conn, json);

				int code = conn.getResponseCode();
				checkConnectionUnauthorized(conn);
				if (code == 400) {
					result = false;
					responseMsg = MyApplication.getInstance().getString(R.string.str_errcode_99002);
				} else {
					InputStream inStream = conn.getInputStream();
					String respStr = URLConnectionUtil.convertInputStreamToString(inStream);

					JSONObject responseJson = JSONObject.parseObject(respStr);
					Log.d("editMeeting", "修改会议" + meeting.getMeetingName() + ",结果:" + responseJson.toString());

					result = responseJson.getBoolean("success");
					responseMsg = responseJson.getString("msg");
				}
			} catch (Exception e) {
				Log.e("HttpPut", "修改会议,请求失败");
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 生成当前模板文本
	 */
	private static String meetingModelToJsonString(MeetingModel meeting) {
		// Builds the body shared by addMeeting and editMeeting. Of the VMR, only the number and
		// pin are sent, and notifiedParties is always an empty array.
		JSONObject meetingObject = new JSONObject();
		meetingObject.put("id", meeting.getMeetingId());
		meetingObject.put("title", meeting.getMeetingName());

		JSONObject vmr = new JSONObject();
		vmr.put("number", meeting.getVMRModel().getVMRNumber());
		vmr.put("pin", meeting.getVMRModel().getVMRPIN());

		meetingObject.put("vmr", vmr);
		meetingObject.put("startTime", meeting.getStartTimeAsDate());
		// Multiplying by 60d turns the value into a double, so a duration of 30 is sent as 1800.0.
		meetingObject.put("duration", meeting.getDuration() * 60d);   //要求单位为秒
		meetingObject.put("mcpin", meeting.getHostPIN());

		JSONArray participants = new JSONArray();
		ArrayList<ContactModel> contacts = meeting.getParticipantList();
		// getParticipantList must not return null here; each participant contributes its type,
		// name and address.
		for (ContactModel cm : contacts) {
			JSONObject contact = new JSONObject();
			contact.put("type", cm.getDeviceType());
			contact.put("name", cm.getName());
			contact.put("address", cm.getAddress());
			participants.add(contact);
		}
		meetingObject.put("participants", participants);

		JSONArray notifiedParties = new JSONArray(); //会议通知的参与者，发送空数组
		meetingObject.put("notifiedParties", notifiedParties);

		String json = meetingObject.toString();
		return json;
	}


}
