/*
 * Answers the app's API calls from one in-memory state, and api() handles one request at a time.
 * Each call parses form or multipart parameters into req, releases unpaid orders whose fifteen
 * minutes have run out, finds the caller by reqkey and dispatches on the method name in the path.
 * Failures still return HTTP 200, carrying a result code such as 1001 for a failed check, 1002 for
 * a missing login or 1099 for an unexpected error. An order starts at status 1, becomes 5 once
 * paid and becomes default when cancelled or expired, which frees its seats.
 */
package com.lorvania.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the ticketing server that the app's ApiManager posts to (Connection.getApiUrl() + a
 * method name): the real one can't be had here. It runs on the JDK's HTTP server at 127.0.0.1 and a
 * free port, works from its own data (data.json beside it: cities, cinemas, halls, movies, member
 * cards, a test user) and keeps what the calls change in memory, one state per start. Showings are
 * made for today and the next two days. GET /images/NAME serves the placeholder pictures in images/
 * and the uploaded avatars. SMS codes are printed ("SMS to MOBILE: CODE") and kept for lastCode().
 */
public class TicketServer {
	private static final String OK = "1000";
	private static final long PAY_SECONDS = 15 * 60;
	private static final Set<String> NEED_KEY = Set.of("applyTicket", "bindingCard", "cardList", "cardDetail",
			"orderInquire", "showOrderDetail", "buyTicket", "buyTicketThird", "userInfo", "cardDiscount", "updateUser",
			"uploadingHead", "cancelTicket");
	private static final Pattern NAME = Pattern.compile("(?<!\\w)name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, String> cityOf = new HashMap<>(); // 城市或区域编码 -> 城市编码
	private final Map<String, JSONObject> cinemas = new LinkedHashMap<>(), movies = new LinkedHashMap<>(),
			cards = new LinkedHashMap<>(), schedules = new LinkedHashMap<>();
	private final List<JSONObject> users = new ArrayList<>(), orders = new ArrayList<>();
	private final Map<String, JSONObject> keys = new HashMap<>(); // reqkey -> 登录用户
	private final Map<String, String> codes = new HashMap<>(); // 手机号 -> 未用的验证码
	private final Map<String, String> sent = new ConcurrentHashMap<>(); // 手机号 -> 最近发出的验证码
	private final Set<String> verified = new HashSet<>(); // 通过 checkVerity 的手机号（找回密码）
	private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private int orderSeq;
	private Map<String, String> req; // 当前请求的参数
	private JSONObject me; // 当前请求的用户

	public static TicketServer start() throws IOException {
		return new TicketServer();
	}

	private TicketServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		data = JSON.parseObject(new String(read("data.json"), UTF_8), Feature.OrderedField);
		for (Object o : data.getJSONArray("cities")) {
			JSONObject city = (JSONObject) o;
			cityOf.put(city.getString("citycode"), city.getString("citycode"));
			for (Object a : city.getJSONArray("areas"))
				cityOf.put(((JSONObject) a).getString("citycode"), city.getString("citycode"));
		}
		index("cinemas", "extId", cinemas);
		index("movies", "extId", movies);
		index("cards", "cardno", cards);
		users.addAll(data.getJSONArray("users").toJavaList(JSONObject.class));
		makeSchedules();
		server.createContext("/ydp/app/", this::api);
		server.createContext("/images/", this::image);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/ydp/app/";
	}

	public void stop() {
		server.stop(0);
	}

	/** 最近一次发给该手机号的短信验证码，没有时为 null */
	public String lastCode(String mobile) {
		return sent.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Ticket server stand-in at " + start().baseUrl());
	}

	private void index(String list, String key, Map<String, JSONObject> map) {
		for (JSONObject o : data.getJSONArray(list).toJavaList(JSONObject.class))
			map.put(o.getString(key), o);
	}

	// 每家影院每部上映影片：今天起三天，每天三场
	private void makeSchedules() {
		LocalDate today = LocalDate.now();
		for (JSONObject c : cinemas.values()) {
			JSONObject halls = c.getJSONObject("halls");
			List<String> hallNames = new ArrayList<>(halls.keySet());
			int k = 0;
			for (JSONObject m : movies.values()) {
				if (m.getBooleanValue("soon") || !m.getJSONArray("cinemas").contains(c.getString("extId")))
					continue;
				String[] times = k % 2 == 0 ? new String[] { "10:00", "14:30", "19:30" }
						: new String[] { "12:20", "17:00", "21:40" };
				int extra = m.getString("showVersion").contains("3D") ? 10 : 0;
				for (int d = 0; d < 3; d++) {
					LocalDate day = today.plusDays(d);
					for (int t = 0; t < 3; t++) {
						String hall = hallNames.get((k + t) % hallNames.size());
						String id = c.getString("extId") + "-" + m.getString("extId") + "-"
								+ day.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + times[t].replace(":", "");
						schedules.put(id, obj("extId", id, "day", day.toString(), "startTime", times[t], "endTime",
								LocalTime.parse(times[t]).plusMinutes(m.getIntValue("duration")).toString(),
								"showVersion", m.getString("showVersion"), "price",
								String.valueOf(c.getIntValue("price") + extra), "cinemaPrice",
								String.valueOf(c.getIntValue("cinemaPrice") + extra), "hallName", hall, "cinemaExtId",
								c.getString("extId"), "showExtId", m.getString("extId"), "seatMap", halls.getString(hall)));
					}
				}
				k++;
			}
		}
	}

	private synchronized void api(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/ydp/app/".length());
		JSONObject answer;
		try {
			req = params(ex);
			answer = call(method);
		} catch (Refused e) {
			answer = obj("result", e.code, "msg", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = obj("result", "1099", "msg", "服务器繁忙，请稍后再试");
		}
		send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(UTF_8));
	}

	private JSONObject call(String method) {
		for (JSONObject o : orders) // 超时未付的订单取消，座位放出
			if ("1".equals(o.getString("status")) && "0".equals(outtime(o)))
				o.put("status", "default");
		me = keys.get(arg("reqkey"));
		if (NEED_KEY.contains(method) && me == null)
			throw new Refused("1002", "请先登录");
		switch (method) {
		case "citycode":
			return citycode();
		case "movielist":
		case "movieIMList":
			String code = arg("citycode");
			boolean soon = method.equals("movieIMList");
			return page(list(movies.values(), m -> m.getBooleanValue("soon") == soon
					&& m.getJSONArray("cinemas").stream().anyMatch(id -> inArea(cinemas.get(id), code))), this::movieItem);
		case "showMess":
			return showMess(find(movies, arg("showExtId"), "影片不存在"));
		case "cinemaMovieList":
			String cinema = find(cinemas, arg("cinemaExtId"), "影院不存在").getString("extId");
			return ok(array(list(movies.values(),
					m -> !m.getBooleanValue("soon") && m.getJSONArray("cinemas").contains(cinema)), this::movieItem));
		case "moviceCinemas":
			JSONObject movie = find(movies, arg("showExtId"), "影片不存在");
			return ok(array(list(cinemas.values(), c -> !movie.getBooleanValue("soon")
					&& movie.getJSONArray("cinemas").contains(c.getString("extId")) && inArea(c, arg("citycode"))),
					this::cinemaItem));
		case "cinemas":
			return ok(array(list(cinemas.values(), c -> inArea(c, arg("citycode"))), c -> pick(c, "extId", "cinemaName")));
		case "showCinameSchedule":
			return ok(array(list(schedules.values(), s -> s.getString("showExtId").equals(arg("showExtId"))
					&& s.getString("cinemaExtId").equals(arg("cinemaExtId"))), s -> pick(s, "extId", "day", "startTime",
							"endTime", "showVersion", "price", "cinemaPrice", "hallName")));
		case "seatList":
			return seatList(schedule());
		case "applyTicket":
			return applyTicket(schedule());
		case "registVerify":
			check(arg("mobile").matches("1\\d{10}"), "手机号码格式不正确");
			sms(arg("mobile"));
			return obj("result", "1908", "msg", "验证码已发送");
		case "checkVerity":
			checkCode(arg("mobile"));
			verified.add(arg("mobile"));
			return ok(null);
		case "regist":
			return regist();
		case "login":
			JSONObject user = user(arg("mobile"));
			check(user != null && user.getString("password").equals(arg("password")), "手机号码或密码错误");
			return loggedIn(user);
		case "updatePass":
			return updatePass();
		case "userInfo":
			return ok(pick(me, "userid", "userName", "mobile", "email", "birthday", "imgPath"));
		case "updateUser":
			check(me.getString("userid").equals(arg("userid")), "用户信息不符");
			for (String k : new String[] { "userName", "email", "birthday" })
				me.put(k, arg(k));
			return ok(null);
		case "uploadingHead":
			return uploadingHead();
		case "bindingCard":
			return bindingCard();
		case "cardList":
			return ok(array(myCards(), c -> obj("cardId", c.getString("cardno"), "cinemaName",
					cinemas.get(c.getString("cinema")).getString("cinemaName"))));
		case "cardDetail":
			JSONObject card = cards.get(arg("cardno"));
			check(myCards().contains(card), "您没有绑定该会员卡");
			return ok(obj("phoneNumber", card.getString("phone"), "accBalance", money(card.getBigDecimal("balance"))));
		case "cardDiscount":
			return ok(array(list(myCards(), c -> c.getString("cinema").equals(arg("cinemaExtId"))),
					c -> obj("cardno", c.getString("cardno"), "discountPrice", money(c.getBigDecimal("price")))));
		case "buyTicket":
			return buyTicket(myOrder());
		case "buyTicketThird":
			JSONObject order = myOrder();
			check("1".equals(order.getString("status")), "该订单已支付或已取消");
			issue(order);
			return ok(null);
		case "orderInquire":
			String type = arg("type");
			List<JSONObject> mine = list(orders, o -> o.getString("userid").equals(me.getString("userid"))
					&& ("0".equals(type) ? o.getString("status").matches("[2-7]")
							: !"2".equals(type) || "1".equals(o.getString("status"))));
			Collections.reverse(mine);
			return page(mine, this::orderItem);
		case "showOrderDetail":
			return showOrderDetail(myOrder());
		case "cancelTicket":
			JSONObject waiting = myOrder();
			check("1".equals(waiting.getString("status")), "只能取消待支付的订单");
			waiting.put("status", "default");
			return ok(null);
		default:
			throw new Refused("1404", "接口不存在");
		}
	}

	private JSONObject citycode() {
		JSONArray city = new JSONArray(), area = new JSONArray();
		for (Object o : data.getJSONArray("cities")) {
			JSONObject c = (JSONObject) o;
			city.add(pick(c, "citycode", "name"));
			for (Object a : c.getJSONArray("areas")) {
				JSONObject item = pick((JSONObject) a, "citycode", "name");
				item.put("parentcode", c.getString("citycode"));
				area.add(item);
			}
		}
		return ok(obj("city", city, "area", area));
	}

	private JSONObject showMess(JSONObject m) {
		JSONObject o = pick(m, "showName", "remark", "director", "leadingRole", "type", "area", "duration", "openDay",
				"description", "poster");
		o.put("poster", img(m.getString("poster")));
		o.put("stagePhoto", m.getJSONArray("stills").stream().map(s -> img((String) s)).collect(Collectors.joining("@")));
		return ok(o);
	}

	private JSONObject seatList(JSONObject s) {
		Set<String> held = held(s);
		JSONArray arr = new JSONArray();
		seatMap(s).forEach((id, ch) -> arr.add(obj("extId", id, "name", seatName(id), "row", id.split("-")[0], "column",
				id.split("-")[1], "status", ch == 'x' || held.contains(id) ? "0" : "1")));
		return ok(arr);
	}

	private JSONObject applyTicket(JSONObject s) {
		check(s.getString("showExtId").equals(arg("showExtId")), "场次与影片不符");
		check(arg("mobile").matches("1\\d{10}"), "手机号码格式不正确");
		List<String> ids = Arrays.asList(arg("seatExtIds").split("\\|"));
		check(!arg("seatExtIds").isEmpty() && ids.size() <= 4 && new HashSet<>(ids).size() == ids.size(),
				"请选择1至4个座位");
		Map<String, Character> seats = seatMap(s);
		Set<String> held = held(s);
		for (String id : ids) {
			check(seats.containsKey(id), "座位不存在");
			check(seats.get(id) != 'x' && !held.contains(id), "座位已被占用");
		}
		LocalDateTime now = LocalDateTime.now();
		String sid = now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++orderSeq);
		JSONObject o = obj("sid", sid, "userid", me.getString("userid"), "scheduleExtId", s.getString("extId"), "seats",
				new JSONArray(new ArrayList<Object>(ids)), "mobile", arg("mobile"), "status", "1", "orderDate",
				now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "created", System.currentTimeMillis(),
				"serialno", "", "verifycode", "");
		orders.add(o);
		return ok(obj("sid", sid, "orderDate", o.getString("orderDate"), "outtime", outtime(o)));
	}

	private JSONObject regist() {
		String mobile = arg("mobile");
		check(mobile.matches("1\\d{10}"), "手机号码格式不正确");
		check(user(mobile) == null, "该手机号码已注册");
		checkCode(mobile);
		check(!arg("password").isEmpty(), "密码不能为空");
		codes.remove(mobile);
		JSONObject u = obj("userid", String.valueOf(users.size() + 1), "mobile", mobile, "password", arg("password"),
				"userName", "", "email", "", "birthday", "", "imgPath", "", "cards", new JSONArray());
		users.add(u);
		return loggedIn(u);
	}

	private JSONObject updatePass() {
		JSONObject u = user(arg("mobile"));
		check(u != null, "该手机号码未注册");
		check(!arg("password").isEmpty(), "新密码不能为空");
		if (arg("oldpass").isEmpty())
			check(verified.remove(arg("mobile")), "请先验证手机号码");
		else
			check(u.getString("password").equals(arg("oldpass")), "原密码不正确");
		u.put("password", arg("password"));
		return ok(null);
	}

	private JSONObject uploadingHead() {
		String file = req.get("headImg");
		check(file != null && !file.isEmpty(), "请选择头像图片");
		String ext = req.getOrDefault("headImg.filename", "").toLowerCase().matches(".*\\.jpe?g") ? ".jpg" : ".png";
		String name = "head" + me.getString("userid") + "_" + (avatars.size() + 1) + ext;
		avatars.put(name, file.getBytes(ISO_8859_1));
		me.put("imgPath", img(name));
		JSONObject a = ok(null);
		a.put("imgPath", img(name));
		return a;
	}

	private JSONObject bindingCard() {
		JSONObject c = cards.get(arg("cardno"));
		check(c != null && c.getString("password").equals(arg("cardpass"))
				&& c.getString("cinema").equals(arg("cinemaExtId")), "会员卡号、密码或影院不正确");
		JSONObject owner = users.stream().filter(u -> u.getJSONArray("cards").contains(c.getString("cardno")))
				.findFirst().orElse(null);
		check(owner == null || owner == me, "该会员卡已被其他用户绑定");
		if (owner == null)
			me.getJSONArray("cards").add(c.getString("cardno"));
		return ok(null);
	}

	// 会员卡支付：验证码为空时发短信，有验证码时扣款出票
	private JSONObject buyTicket(JSONObject o) {
		check("1".equals(o.getString("status")), "该订单已支付或已取消");
		check("1".equals(arg("payType")), "不支持的支付方式");
		JSONObject c = cards.get(arg("cardno"));
		check(c != null && c.getString("password").equals(arg("cardPass")), "会员卡号或密码错误");
		check(myCards().contains(c), "请先绑定该会员卡");
		check(c.getString("cinema").equals(scheduleOf(o).getString("cinemaExtId")), "该会员卡不能在此影院使用");
		String phone = c.getString("phone");
		if (arg("verify").isEmpty()) {
			sms(phone);
			return obj("result", OK, "msg", "验证码已发送", "data", obj("orderstatus", ""));
		}
		checkCode(phone);
		BigDecimal cost;
		try {
			cost = new BigDecimal(arg("amount")).multiply(new BigDecimal(arg("count")));
		} catch (NumberFormatException e) {
			throw new Refused("1001", "金额或张数有误");
		}
		check(cost.signum() > 0 && arg("count").equals(String.valueOf(o.getJSONArray("seats").size())), "金额或张数有误");
		check(c.getBigDecimal("balance").compareTo(cost) >= 0, "余额不足");
		c.put("balance", c.getBigDecimal("balance").subtract(cost));
		codes.remove(phone);
		issue(o);
		return ok(obj("orderstatus", "true"));
	}

	private JSONObject orderItem(JSONObject o) {
		JSONObject s = scheduleOf(o), m = movies.get(s.getString("showExtId"));
		BigDecimal total = new BigDecimal(s.getString("price")).multiply(BigDecimal.valueOf(o.getJSONArray("seats").size()));
		return obj("sid", o.getString("sid"), "showName", m.getString("showName"), "cinemaName",
				cinemas.get(s.getString("cinemaExtId")).getString("cinemaName"), "showDate",
				s.getString("day") + " " + s.getString("startTime"), "amount", money(total), "status",
				o.getString("status"), "poster", img(m.getString("poster")), "orderDate", o.getString("orderDate"),
				"outtime", outtime(o));
	}

	private JSONObject showOrderDetail(JSONObject o) {
		JSONObject s = scheduleOf(o), m = movies.get(s.getString("showExtId")), c = cinemas.get(s.getString("cinemaExtId"));
		List<String> names = o.getJSONArray("seats").stream().map(id -> seatName((String) id)).collect(Collectors.toList());
		return ok(obj("sid", o.getString("sid"), "orderDate", o.getString("orderDate"), "outtime", outtime(o),
				"cinemaExtId", c.getString("extId"), "scheduleExtId", s.getString("extId"), "showName",
				m.getString("showName"), "cinemaName", c.getString("cinemaName"), "hallName", s.getString("hallName"),
				"address", c.getString("address"), "showDate", s.getString("day") + " " + s.getString("startTime"), "seats",
				String.valueOf(names.size()), "seattitle", JSON.toJSONString(names), "servicefee",
				c.getString("servicefee"), "mobile", o.getString("mobile"), "amount", s.getString("price"), "status",
				o.getString("status"), "latitude", c.getString("latitude"), "longitude", c.getString("longitude"),
				"serialno", o.getString("serialno"), "verifycode", o.getString("verifycode"), "poster",
				img(m.getString("poster"))));
	}

	// ---- 小工具 ----

	private String arg(String name) {
		return req.getOrDefault(name, "");
	}

	private boolean inArea(JSONObject cinema, String code) {
		String area = cinema.getString("area");
		return area.equals(code) || code.equals(cityOf.get(area));
	}

	private JSONObject schedule() {
		JSONObject s = find(schedules, arg("scheduleExtId"), "场次不存在");
		check(s.getString("cinemaExtId").equals(arg("cinemaExtId")), "场次不存在");
		return s;
	}

	private JSONObject scheduleOf(JSONObject order) {
		return schedules.get(order.getString("scheduleExtId"));
	}

	// 座位编号 "排-列"（从1起）-> 座位图里的字符：o 可售，x 已售；"." 是过道，没有座位
	private Map<String, Character> seatMap(JSONObject s) {
		Map<String, Character> seats = new LinkedHashMap<>();
		List<String> rows = data.getJSONObject("seatMaps").getJSONArray(s.getString("seatMap")).toJavaList(String.class);
		for (int r = 0; r < rows.size(); r++)
			for (int c = 0; c < rows.get(r).length(); c++)
				if (rows.get(r).charAt(c) != '.')
					seats.put((r + 1) + "-" + (c + 1), rows.get(r).charAt(c));
		return seats;
	}

	private static String seatName(String id) {
		return id.replace("-", "排") + "座";
	}

	// 未取消的订单占着的座位（含待支付）
	private Set<String> held(JSONObject s) {
		return orders.stream().filter(o -> o.getString("scheduleExtId").equals(s.getString("extId"))
				&& !"default".equals(o.getString("status"))).flatMap(o -> o.getJSONArray("seats").stream())
				.map(String::valueOf).collect(Collectors.toSet());
	}

	private String outtime(JSONObject o) {
		if (!"1".equals(o.getString("status")))
			return "0";
		return String.valueOf(Math.max(0, PAY_SECONDS - (System.currentTimeMillis() - o.getLongValue("created")) / 1000));
	}

	private void issue(JSONObject o) {
		o.put("status", "5");
		o.put("serialno", "SN" + o.getString("sid"));
		o.put("verifycode", String.format("%08d", random.nextInt(100000000)));
	}

	private JSONObject myOrder() {
		return orders.stream().filter(o -> o.getString("sid").equals(arg("sid"))
				&& o.getString("userid").equals(me.getString("userid"))).findFirst()
				.orElseThrow(() -> new Refused("1001", "订单不存在"));
	}

	private List<JSONObject> myCards() {
		return me.getJSONArray("cards").stream().map(cards::get).collect(Collectors.toList());
	}

	private JSONObject user(String mobile) {
		return users.stream().filter(u -> u.getString("mobile").equals(mobile)).findFirst().orElse(null);
	}

	private JSONObject loggedIn(JSONObject user) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, user);
		JSONObject a = ok(null);
		a.put("reqkey", key);
		return a;
	}

	private void sms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		sent.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	private void checkCode(String mobile) {
		check(!arg("verify").isEmpty() && arg("verify").equals(codes.get(mobile)), "验证码错误");
	}

	private JSONObject movieItem(JSONObject m) {
		JSONObject o = pick(m, "extId", "showName", "remark", "poster", "highlight", "showVersion");
		o.put("poster", img(m.getString("poster")));
		return o;
	}

	private JSONObject cinemaItem(JSONObject c) {
		JSONObject o = pick(c, "extId", "cinemaName", "address", "phone", "poster", "isCardPay", "servicefee", "latitude",
				"longitude");
		o.put("poster", img(c.getString("poster")));
		return o;
	}

	private String img(String name) {
		return "http://127.0.0.1:" + port() + "/images/" + name;
	}

	private JSONObject page(List<JSONObject> all, Function<JSONObject, JSONObject> item) {
		int size = Math.max(1, num(arg("pagesize"), 20)), page = Math.max(1, num(arg("page"), 1));
		JSONObject a = ok(array(all.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList()), item));
		a.put("total", all.size());
		return a;
	}

	private static <T> List<T> list(Collection<T> all, Predicate<T> keep) {
		return all.stream().filter(keep).collect(Collectors.toList());
	}

	private static JSONArray array(List<JSONObject> list, Function<JSONObject, JSONObject> item) {
		JSONArray arr = new JSONArray();
		list.forEach(o -> arr.add(item.apply(o)));
		return arr;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String money(BigDecimal b) {
		return b.stripTrailingZeros().toPlainString();
	}

	private static <T> T find(Map<String, T> map, String id, String msg) {
		T t = map.get(id);
		check(t != null, msg);
		return t;
	}

	private static void check(boolean ok, String msg) {
		if (!ok)
			throw new Refused("1001", msg);
	}

	private static JSONObject ok(Object data) {
		return obj("result", OK, "msg", "操作成功", "data", data);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys)
			o.put(k, src.get(k));
		return o;
	}

	// ---- HTTP ----

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String raw = new String(body, ISO_8859_1);
			// 每段：头、空行、内容、CRLF；文件内容按字节保留（ISO-8859-1 一字节一字符）
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : raw.split(Pattern.quote(boundary))) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0)
					continue;
				String head = part.substring(0, end), value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
				Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
				if (!name.find())
					continue;
				if (file.find()) {
					p.put(name.group(1), value);
					p.put(name.group(1) + ".filename", file.group(1));
				} else {
					p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
				}
			}
		} else {
			for (String pair : new String(body, UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return p;
	}

	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/images/".length()).replaceAll("!.*", "");
		byte[] bytes = avatars.get(name);
		if (bytes == null && name.matches("[\\w.-]+")) {
			try {
				bytes = read("images/" + name);
			} catch (IOException e) {
				bytes = null;
			}
		}
		if (bytes == null)
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
		else
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// 数据和图片：测试类路径上的资源，不在时读源码目录
	private static byte[] read(String name) throws IOException {
		try (InputStream in = TicketServer.class.getResourceAsStream(name)) {
			if (in != null)
				return in.readAllBytes();
		}
		return Files.readAllBytes(Paths.get("stubs/server/com/lorvania/server", name));
	}

	private static class Refused extends RuntimeException {
		final String code;

		Refused(String code, String msg) {
			super(msg, null, false, false);
			this.code = code;
		}
	}
}
