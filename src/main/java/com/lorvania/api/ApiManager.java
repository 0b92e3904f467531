/*
 * Wraps a remote movie-ticket HTTP API as static methods that share one calling pattern. Each
 * method posts to Connection.getApiUrl() plus the endpoint name, with a millisecond timestamp
 * under "now" and an MD5 "sign" built from ydp_value and that call's own values in a fixed
 * per-endpoint order. It then parses the JSON reply with fastjson and maps the "data" part to
 * entity classes. Most calls treat a "result" of "1000" as success. On a non-success reply most
 * calls copy the code and message into the static res and resMsg, and exceptions become null,
 * false or "" with nothing recorded. login and regist store the session token in reqkey_value,
 * which member calls then send as "reqkey", so one of them must succeed first.
 */
package com.lorvania.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvania.api.entity.Card;
import com.lorvania.api.entity.CardDetail;
import com.lorvania.api.entity.CardDiscount;
import com.lorvania.api.entity.CinameSchedule;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.CinemasCard;
import com.lorvania.api.entity.City;
import com.lorvania.api.entity.Movie;
import com.lorvania.api.entity.MovieDetail;
import com.lorvania.api.entity.OrderDetail;
import com.lorvania.api.entity.Seat;
import com.lorvania.common.Connection;
import com.lorvania.common.HttpPostUtil;
import com.lorvania.common.Md5;
import com.lorvania.entity.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 影票 API 接口调用
 *
 */
public class ApiManager
{
	/**
	 * Public and static, so every caller shares one value; no method in this class reads or writes
	 * it.
	 */
	public static UserInfo user;

	private static String appcode = "appcode";

	/**
	 * Prefix of nearly every sign input: each sign is the MD5 of this value joined with request
	 * values, so changing it changes every signature the class sends.
	 */
	public static String ydp_value = "YOUR_YDP_VALUE";

	/**
	 * Session token sent as the "reqkey" field by member calls; login and regist overwrite it with
	 * the token from their replies, and it is not part of any sign.
	 */
	public static String reqkey_value = "2890b3d6229a4ea78f8567b6ed593bdb";

	/**
	 * Form field name for the request timestamp, filled anew from System.currentTimeMillis() on
	 * every call.
	 */
	public static String now = "now";

	public static String sign = "sign";

	/**
	 * Used both as the form field that carries the token and as the reply key that login and
	 * regist read the new token from.
	 */
	public static String reqkey = "reqkey";

	/**
	 * Reply key whose text is copied into resMsg when a call fails.
	 */
	public static String msg = "msg";

	/**
	 * Success code, compared by exact string equality against the reply's result field;
	 * registVerify uses its own code instead.
	 */
	public static String msg_success = "1000";

	public static String result_key = "result";

	/**
	 * Replaced, not appended to, on each successful citycode call.
	 */
	public static List<City> cityList = new ArrayList<City>();

	/**
	 * Maps a city code to the areas whose parent code equals it; entries are put but never
	 * cleared, so a later citycode call overwrites matching keys and keeps keys of cities no
	 * longer listed.
	 */
	public static Map<String, List<City>> areaMap = new HashMap<String, List<City>>();

	/**
	 * Result code of the most recent failed call; successful calls do not reset it, so it is only
	 * meaningful right after a call returned null, false or "".
	 */
	public static String res;
	/**
	 * Message text of the most recent failed call, kept under the same rule as res.
	 */
	public static String resMsg;

	/*********** 城市编码接口 *************/
	public static boolean citycode()
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "citycode");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// No request values here, so the sign is the MD5 of ydp_value alone.
			http.addTextParameter(sign, Md5.md5(ydp_value));
			String result = http.send();
			// A null or empty reply skips parsing and ends at return false without touching res or
			// resMsg.
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				// This local shadows the static field of the same name, which is why the failure
				// branch writes ApiManager.res explicitly.
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					JSONObject dataObj = JSON.parseObject(data);
					String city = dataObj.getString("city");
					cityList = JSON.parseArray(city, City.class);
					String area = dataObj.getString("area");
					// Areas arrive as one flat list; each entry names its city through its parent
					// code.
					List<City> allAreaList = JSON.parseArray(area, City.class);
					// 按城市编码归类区域
					if (cityList != null && cityList.size() > 0 && allAreaList != null && allAreaList.size() > 0)
					{
						// Nested scan costs cities times areas. For example, city "A" with areas
						// a1 and a2 whose parent code is "A" gives areaMap["A"] = [a1, a2]; a city
						// with no matching area gets an empty list.
						for (City cityItem : cityList)
						{
							String citycode = cityItem.getCitycode();
							List<City> areaList = new ArrayList<City>();
							for (City areaItem : allAreaList)
							{
								// The parent code is the receiver of equals, so an area with a
								// null parent code throws here; the catch then returns false, with
								// cityList already replaced.
								if (areaItem.getParentcode().equals(citycode))
								{
									areaList.add(areaItem);
								}
							}
							areaMap.put(citycode, areaList);
						}
						return true;
					}
					// Success is also reported when either list is empty or missing; areaMap is
					// then left as it was.
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			// Network, parse or null failures all land here and return false without setting res
			// or resMsg.
			return false;
		}
	}

	/*********** 影片列表接口 *************/
	public static String movielist(String page, String pagesize, String citycode)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "movielist");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign order is citycode, page, pagesize, which matches the order the form fields are
			// added.
			http.addTextParameter(sign, Md5.md5(ydp_value + citycode + page + pagesize));
			http.addTextParameter("citycode", citycode);
			http.addTextParameter("page", page);
			http.addTextParameter("pagesize", pagesize);
			// The raw reply is returned unparsed; its result code is not checked and res is not
			// updated, so the caller must inspect it.
			return http.send();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 影片列表接口 *************/
	public static String movieIMList(String page, String pagesize, String citycode)
	{
		try
		{
			// Same sign scheme and fields as movielist; only the endpoint path differs.
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "movieIMList");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			http.addTextParameter(sign, Md5.md5(ydp_value + citycode + page + pagesize));
			http.addTextParameter("citycode", citycode);
			http.addTextParameter("page", page);
			http.addTextParameter("pagesize", pagesize);
			return http.send();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 影片信息接口 *************/
	public static MovieDetail showMess(String showExtId)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "showMess");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign is ydp_value followed by showExtId.
			http.addTextParameter(sign, Md5.md5(ydp_value + showExtId));
			http.addTextParameter("showExtId", showExtId);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					// The data object is mapped straight onto MovieDetail; if data is absent, what
					// this yields depends on fastjson's handling of null input.
					return JSON.parseObject(data, MovieDetail.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 影院正在上映的影片接口 *************/
	public static List<Movie> cinemaMovieList(String cinemaExtId)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "cinemaMovieList");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign is ydp_value followed by cinemaExtId.
			http.addTextParameter(sign, Md5.md5(ydp_value + cinemaExtId));
			http.addTextParameter("cinemaExtId", cinemaExtId);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseArray(data, Movie.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 影片影院接口 *************/
	public static List<Cinemas> moviceCinemas(String showExtId, String citycode)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "moviceCinemas");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign puts citycode before showExtId although showExtId is the first request value in
			// the method signature; the digest depends only on this concatenation order, not on
			// the order fields are added.
			http.addTextParameter(sign, Md5.md5(ydp_value + citycode + showExtId));
			http.addTextParameter("citycode", citycode);
			http.addTextParameter("showExtId", showExtId);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseArray(data, Cinemas.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 影院场次接口 *************/
	public static Map<String, List<CinameSchedule>> showCinameSchedule(String showExtId, String cinemaExtId)
	{
		try
		{
			// Created before the request so that a failed reply or an empty schedule list returns
			// an empty map; only an exception yields null.
			Map<String, List<CinameSchedule>> scMap = new HashMap<String, List<CinameSchedule>>();
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "showCinameSchedule");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign order is cinemaExtId then showExtId.
			http.addTextParameter(sign, Md5.md5(ydp_value + cinemaExtId + showExtId));
			http.addTextParameter("showExtId", showExtId);
			http.addTextParameter("cinemaExtId", cinemaExtId);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					List<CinameSchedule> cinameScheduleList = JSON.parseArray(data, CinameSchedule.class);
					if (cinameScheduleList != null && cinameScheduleList.size() > 0)
					{
						// The empty string marks that no day has been seen yet; the first schedule
						// then sets it.
						String day = "";
						List<CinameSchedule> csList = null;
						// 按日期分组连续的场次
						for (CinameSchedule cs : cinameScheduleList)
						{
							String curr = cs.getDay();
							if ("".equals(day))
								day = curr;
							if (csList == null)
								csList = new ArrayList<CinameSchedule>();
							// Groups only consecutive runs of the same day. With days D1, D1, D2,
							// D1, the map first gets D1 = [s1, s2], then D2 = [s3], and the final
							// put sets D1 = [s4], replacing the earlier D1 list because
							// HashMap.put overwrites.
							if (day.equals(curr))
							{
								csList.add(cs);
							}
							else
							{
								// The finished run is stored only when the day changes, so the
								// last run needs the put after the loop.
								scMap.put(day, csList);
								day = curr;
								csList = new ArrayList<CinameSchedule>();
								csList.add(cs);
							}
						}
						// Flushes the last run, which the loop never stores itself; without it the
						// final day would be missing.
						scMap.put(day, csList);
						return scMap;
					}
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return scMap;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 座位接口 *************/
	public static Object[] seatList(String scheduleExtId, String cinemaExtId)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "seatList");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign order is cinemaExtId then scheduleExtId.
			http.addTextParameter(sign, Md5.md5(ydp_value + cinemaExtId + scheduleExtId));
			http.addTextParameter("scheduleExtId", scheduleExtId);
			http.addTextParameter("cinemaExtId", cinemaExtId);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				// 返回 {最大行, 最大列, 座位表}
				Object[] seatInfo = new Object[3];
				// Both sizes start at 1, so an empty seat list still reports 1 by 1, with a null
				// seat table.
				int maxRow = 1;
				int maxColumn = 1;
				Seat[][] seatTable = null;
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					List<Seat> seatList = JSON.parseArray(data, Seat.class);
					if (seatList != null && seatList.size() > 0)
					{
						Map<String, Seat> map = new HashMap<String, Seat>();
						for (Seat seat : seatList)
						{
							// Row and column arrive as strings; a non-numeric value throws
							// NumberFormatException and the whole call returns null.
							int row = Integer.valueOf(seat.getRow());
							int column = Integer.valueOf(seat.getColumn());
							if (row > maxRow)
								maxRow = row;
							if (column > maxColumn)
								maxColumn = column;
							// Keys are "row_column"; two seats with the same position leave only
							// the later one in the map.
							map.put(row + "_" + column, seat);
						}
						// Sized by the largest row and column seen. With seats at (1,1), (1,3) and
						// (2,2), the table is 2 by 3, and cells such as [0][1] stay null as gaps.
						seatTable = new Seat[maxRow][maxColumn];
						for (int i = 0; i < maxRow; i++)
						{
							for (int j = 0; j < maxColumn; j++)
							{
								// Positions are 1-based, so cell [i][j] looks up seat (i + 1, j +
								// 1); a seat with row or column below 1 is never placed.
								Seat seat = map.get((i + 1) + "_" + (j + 1));
								seatTable[i][j] = seat;
							}
						}
					}
					// Slots 0 and 1 hold boxed Integers, slot 2 the Seat[][] or null; callers must
					// cast by position.
					seatInfo[0] = maxRow;
					seatInfo[1] = maxColumn;
					seatInfo[2] = seatTable;
					return seatInfo;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 申请购票接口 *************/
	public static JSONObject applyTicket(String scheduleExtId, String cinemaExtId, String showExtId, String seatExtIds,
			String mobile, String amount, String aid)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "applyTicket");
			// Sends the session token, so this needs a prior successful login or regist.
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Here ydp_value sits second, after aid, and the other values follow by parameter
			// name; any reordering changes the digest.
			http.addTextParameter(sign, Md5.md5(aid + ydp_value + amount + cinemaExtId + mobile + scheduleExtId
					+ seatExtIds + showExtId));
			http.addTextParameter("scheduleExtId", scheduleExtId);
			http.addTextParameter("cinemaExtId", cinemaExtId);
			http.addTextParameter("showExtId", showExtId);
			http.addTextParameter("seatExtIds", seatExtIds);
			http.addTextParameter("mobile", mobile);
			http.addTextParameter("amount", amount);
			http.addTextParameter("aid", aid);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					// Returns the data part as an untyped JSONObject, leaving field access to the
					// caller.
					return JSON.parseObject(data);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 获取注册所需验证码接口 *************/
	public static boolean registVerify(String mobile)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "registVerify");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			http.addTextParameter(sign, Md5.md5(ydp_value + mobile));
			http.addTextParameter("mobile", mobile);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String result_c = resObj.getString(result_key);
				// This local shadows the static resMsg, hence the explicit ApiManager.resMsg
				// below.
				String resMsg = resObj.getString(msg);
				// The only code treated as success here is "1908"; a reply of "1000" counts as
				// failure and is recorded in res.
				if ("1908".equals(result_c))
				{
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					ApiManager.resMsg = resMsg;
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*********** 新用户注册接口 *************/
	public static boolean regist(String mobile, String password, String verify)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "regist");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign order is mobile, password, verify.
			http.addTextParameter(sign, Md5.md5(ydp_value + mobile + password + verify));
			http.addTextParameter("mobile", mobile);
			http.addTextParameter("password", password);
			http.addTextParameter("verify", verify);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					// Stores the token from the reply so later member calls send it; if the reply
					// has no such key, fastjson's getString yields null and that becomes the
					// token.
					reqkey_value = resObj.getString(reqkey);
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*********** 登陆授权接口 *************/
	public static String login(String mobile, String password)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "login");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			http.addTextParameter(sign, Md5.md5(ydp_value + mobile + password));
			http.addTextParameter("mobile", mobile);
			http.addTextParameter("password", password);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					// The token is both stored for later calls and returned to the caller.
					String token = resObj.getString(reqkey);
					reqkey_value = token;
					return token;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 会员卡绑定接口 *************/
	public static boolean bindingCard(String cardno, String cardpass, String cinemaExtId)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "bindingCard");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign covers card number, card password and cinema, in that order, after ydp_value.
			http.addTextParameter(sign, Md5.md5(ydp_value + cardno + cardpass + cinemaExtId));
			http.addTextParameter("cardno", cardno);
			http.addTextParameter("cardpass", cardpass);
			http.addTextParameter("cinemaExtId", cinemaExtId);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*********** 会员卡列表接口 *************/
	public static List<Card> cardList()
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "cardList");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// The only varying input is the token, and it is not in the sign, so the sign is the
			// MD5 of ydp_value alone.
			http.addTextParameter(sign, Md5.md5(ydp_value));
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseArray(data, Card.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 会员卡详情接口 *************/
	public static CardDetail cardDetail(String cardno)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "cardDetail");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			http.addTextParameter(sign, Md5.md5(ydp_value + cardno));
			http.addTextParameter("cardno", cardno);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseObject(data, CardDetail.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 会员订单查询接口 *************/
	public static String orderInquire(String type, String page, String pagesize)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "orderInquire");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign order is page, pagesize, type, while the method signature and the form list
			// type first.
			http.addTextParameter(sign, Md5.md5(ydp_value + page + pagesize + type));
			http.addTextParameter("type", type);
			http.addTextParameter("page", page);
			http.addTextParameter("pagesize", pagesize);
			// As with movielist, the raw reply is returned without checking the result code.
			return http.send();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 会员订单详情接口 *************/
	public static OrderDetail showOrderDetail(String sid)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "showOrderDetail");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			http.addTextParameter(sign, Md5.md5(ydp_value + sid));
			http.addTextParameter("sid", sid);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseObject(data, OrderDetail.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 会员购票接口 *************/
	public static String buyTicket(String sid, String payType, String cardno, String cardPass, String verify,
			String amount, String count)
	{
		try
		{
			// Pay type "1" requires a card number; without one the method returns "" before any
			// request, leaving res untouched.
			if (null != payType && !"".equals(payType) && payType.equals("1"))
			{
				if (null == cardno || "".equals(cardno)) { return ""; }
			}
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "buyTicket");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// The concatenation starts with amount, then ydp_value, then the remaining values by
			// parameter name. Java turns a null value into the text "null", so for pay type "2"
			// with cardno null the sign input contains "null" in that slot.
			http.addTextParameter(
					sign,
					Md5.md5(amount + ydp_value + cardno + cardPass + count + payType + sid + verify));
			http.addTextParameter("sid", sid);
			http.addTextParameter("payType", payType);
			http.addTextParameter("cardno", cardno);
			http.addTextParameter("cardPass", cardPass);
			http.addTextParameter("verify", verify);
			http.addTextParameter("amount", amount);
			http.addTextParameter("count", count);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					// Returns only the orderstatus field of the data object.
					return JSON.parseObject(data).getString("orderstatus");
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			// The empty string, not null, signals failure here and in the catch below, matching
			// the early return above.
			return "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/*********** 影院接口 *************/
	public static List<CinemasCard> cinemas(String citycode)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "cinemas");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign is ydp_value followed by citycode; this call sends no token.
			http.addTextParameter(sign, Md5.md5(ydp_value + citycode));
			http.addTextParameter("citycode", citycode);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseArray(data, CinemasCard.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 用户信息接口 *************/
	public static UserInfo userInfo()
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "userInfo");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Like cardList, only the token varies, so the sign is the MD5 of ydp_value alone.
			http.addTextParameter(sign, Md5.md5(ydp_value));
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseObject(data, UserInfo.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 会员卡优惠接口 *************/
	public static List<CardDiscount> cardDiscount(String cinemaExtId, String scheduleExtId, String count)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "cardDiscount");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign order is cinemaExtId, count, scheduleExtId, which differs from the order the
			// form fields are added.
			http.addTextParameter(sign, Md5.md5(ydp_value + cinemaExtId + count + scheduleExtId));
			http.addTextParameter("cinemaExtId", cinemaExtId);
			http.addTextParameter("scheduleExtId", scheduleExtId);
			http.addTextParameter("count", count);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					String data = resObj.getString("data");
					return JSON.parseArray(data, CardDiscount.class);
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 更新用户信息接口 *************/
	public static boolean updateUser(String userid, String userName, String email, String birthday)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "updateUser");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Only userid enters the digest; userName, email and birthday are sent as fields
			// without being part of the sign.
			http.addTextParameter(sign, Md5.md5(ydp_value + userid));
			http.addTextParameter("userid", userid);
			http.addTextParameter("userName", userName);
			http.addTextParameter("email", email);
			http.addTextParameter("birthday", birthday);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*********** 上传头像接口 *************/
	public static String uploadingHead(File headImg)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "uploadingHead");
			// The image is added as its own parameter beside the text fields; the sign covers only
			// ydp_value.
			http.addFileParameter("headImg", headImg);
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			http.addTextParameter(sign, Md5.md5(ydp_value));
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					// The image path is read from the top level of the reply, not from a "data"
					// object as in most other calls.
					return resObj.getString("imgPath");
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*********** 修改密码接口 *************/
	public static boolean updatePass(String mobile, String oldpass, String password)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "updatePass");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// No token is sent; the sign uses mobile, oldpass, password in that order, although
			// password is added to the form before oldpass.
			http.addTextParameter(sign, Md5.md5(ydp_value + mobile + oldpass + password));
			http.addTextParameter("mobile", mobile);
			http.addTextParameter("password", password);
			http.addTextParameter("oldpass", oldpass);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*********** 验证码验证接口 *************/
	public static boolean checkVerity(String mobile, String verify)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "checkVerity");
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign order is mobile then verify; this call sends no token.
			http.addTextParameter(sign, Md5.md5(ydp_value + mobile + verify));
			http.addTextParameter("mobile", mobile);
			http.addTextParameter("verify", verify);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*********** 会员取消购票接口 *************/
	public static boolean cancelTicket(String sid)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "cancelTicket");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign is ydp_value followed by the order id sid.
			http.addTextParameter(sign, Md5.md5(ydp_value + sid));
			http.addTextParameter("sid", sid);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					return true;
				}
				else
				{
					ApiManager.res = resObj.getString(result_key);
					resMsg = resObj.getString(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*********** 会员三方支付购票接口 *************/
	public static boolean buyTicketThird(String sid, String payType)
	{
		try
		{
			HttpPostUtil http = new HttpPostUtil(Connection.getApiUrl() + "buyTicketThird");
			http.addTextParameter(reqkey, reqkey_value);
			http.addTextParameter(now, String.valueOf(System.currentTimeMillis()));
			// Sign puts payType before sid, the reverse of the parameter order.
			http.addTextParameter(sign, Md5.md5(ydp_value + payType + sid));
			http.addTextParameter("sid", sid);
			http.addTextParameter("payType", payType);
			String result = http.send();
			if (null != result && !"".equals(result))
			{
				JSONObject resObj = JSON.parseObject(result);
				String res = resObj.getString(result_key);
				// Unlike the other calls, a non-success reply here returns false without recording
				// res or resMsg, so those fields keep whatever an earlier call left.
				if (null != res && !"".equals(res) && res.equals(msg_success))
				{
					return true;
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
