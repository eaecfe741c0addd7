/*
 * A stand-in for the decoration API server (http://api.decoration.example/<action>.action, the images it stores,
 * and the version check http://app.decoration.example/ver.php), which cannot be had.
 * JDK only: java stubs/ApiServer.java [dataFile] [port] [bindAddress] (defaults api-data.txt beside this file, 80, 127.0.0.1).
 *
 * State (supervisors, customer-service staff, supervision and house-check orders with their items, problems and
 * images, feedback) lives in memory, seeded from the plain data file at the start. Query and urlencoded or
 * multipart body parameters are read alike. Answers: {"result":1,"msg":"...","data":<JSON object or array>}
 * (data left out when a call has none to give); a wrong call gets {"result":0,"msg":"..."}.
 * ver.php answers the VersionInfo fields flat: {"result":1,"msg":"","app":..,"version":..,"url":..,"content":..}.
 * For tests: admin_reset.action seeds the state again from the data file, admin_setVersion.action?version=&url=
 * &content= changes what ver.php answers, admin_feedbackList.action lists the feedback received.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {
	static final String SEED_BASE = "http://api.decoration.example/";
	static final String NO_ORDER = "工单不存在", NO_ITEM = "验收项目不存在", DONE = "工单已提交，不能再修改", LOGIN = "请先登录";

	static class User {
		String id, phone, pwd, name, avatar, css;
	}

	static class Css {
		String id, name, avatar;
	}

	static class Order {
		String id, user, time, cName, addr, name, person, tel, imgs = "[]";
		boolean house;
		int status, type, isNew, result;
		List<Item> items = new ArrayList<Item>();
	}

	static class Item {
		String id, name, time, problems = "[]", imgs = "[]";
		int result;
	}

	/** JSON text written as it is. */
	static class Raw {
		final String s;

		Raw(String s) {
			this.s = s;
		}
	}

	static File dataFile;
	static Map<String, User> users;
	static Map<String, Css> css;
	static Map<String, Order> orders;
	static List<Raw> feedback;
	static String[] version;
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	static int seq;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File dir = new File(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		dataFile = args.length > 0 ? new File(args[0]) : new File(dir, "api-data.txt");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		load();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1"), port), 0);
		server.createContext("/", new ApiServer());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("ApiServer on port " + port + ", data " + dataFile);
	}

	/** Seeds the state from the data file; the format is described at its top. */
	static void load() throws IOException {
		users = new LinkedHashMap<String, User>();
		css = new LinkedHashMap<String, Css>();
		orders = new LinkedHashMap<String, Order>();
		feedback = new ArrayList<Raw>();
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			if (f[0].equals("version")) {
				version = new String[] { f[1], f[2], f[3], f[4] };
			} else if (f[0].equals("css")) {
				Css c = new Css();
				c.id = f[1];
				c.name = f[2];
				c.avatar = seedUrl(f[3]);
				css.put(c.id, c);
			} else if (f[0].equals("user")) {
				User u = new User();
				u.id = f[1];
				u.phone = f[2];
				u.pwd = f[3];
				u.name = f[4];
				u.avatar = seedUrl(f[5]);
				u.css = f[6];
				users.put(u.id, u);
			} else if (f[0].equals("order")) {
				Order o = new Order();
				o.id = f[1];
				o.house = f[2].equals("house");
				o.user = f[3];
				o.status = Integer.parseInt(f[4]);
				o.type = Integer.parseInt(f[5]);
				o.time = f[6];
				o.isNew = Integer.parseInt(f[7]);
				o.result = Integer.parseInt(f[8]);
				o.cName = f[9];
				o.addr = f[10];
				o.name = f[11];
				o.person = f[12];
				o.tel = f[13];
				orders.put(o.id, o);
			} else if (f[0].equals("item")) {
				Item it = new Item();
				it.id = f[2];
				it.name = f[3];
				it.result = Integer.parseInt(f[4]);
				it.time = f[5];
				it.imgs = seedImgs(f[6], true);
				orders.get(f[1]).items.add(it);
			} else if (f[0].equals("problem")) {
				Item it = item(orders.get(f[1]), f[2]);
				String p = obj("p_desc", f[3], "p_advice", f[4], "p_imgs", new Raw(seedImgs(f[5], true)));
				it.problems = it.problems.equals("[]") ? "[" + p + "]" : it.problems.substring(0, it.problems.length() - 1) + "," + p + "]";
			} else if (f[0].equals("himg")) {
				orders.get(f[1]).imgs = seedImgs(f[2], false);
			} else {
				throw new IOException("bad line in " + dataFile + ": " + line);
			}
		}
	}

	/** A generated picture for a seeded image name, stored like an upload; returns its path. */
	static String seed(String name) throws IOException {
		String path = "upload/" + name;
		if (!files.containsKey(path)) {
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(name.hashCode() & 0xffffff));
			g.fillRect(0, 0, 160, 120);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			files.put(path, out.toByteArray());
		}
		return path;
	}

	static String seedUrl(String name) throws IOException {
		return name.isEmpty() ? "" : SEED_BASE + seed(name);
	}

	/** Work-order images carry full urls in img_l/img_s, house-check images paths below img_ip. */
	static String seedImgs(String names, boolean full) throws IOException {
		List<Raw> list = new ArrayList<Raw>();
		for (String n : names.split(",")) {
			if (!n.trim().isEmpty()) {
				String path = seed(n.trim()), url = full ? SEED_BASE + path : path;
				list.add(new Raw(obj("img_ip", SEED_BASE, "img_l", url, "img_s", url)));
			}
		}
		return json(list);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String action = path.endsWith(".action") ? path.substring(0, path.length() - 7) : path;
		String type = "application/json;charset=UTF-8";
		int code = 200;
		byte[] out;
		Map<String, String> p = new HashMap<String, String>();
		List<byte[]> pics = new ArrayList<byte[]>();
		synchronized (ApiServer.class) {
			if (path.startsWith("upload/")) {
				out = files.get(path);
				type = URLConnection.guessContentTypeFromName(path);
				if (out == null) {
					out = new byte[0];
					code = 404;
				}
			} else {
				String host = ex.getRequestHeaders().getFirst("Host");
				String r;
				try {
					parse(ex, p, pics);
					r = call(action, p, pics, host == null ? SEED_BASE : "http://" + host + "/");
				} catch (IllegalArgumentException e) {
					r = fail("参数错误");
				}
				if (r == null) {
					code = 404;
					r = fail("没有这个接口: " + action);
				}
				out = r.getBytes(StandardCharsets.UTF_8);
			}
		}
		System.out.println(ex.getRequestMethod() + " " + path + " " + (path.startsWith("upload/") ? "" : p + " -> ") + code);
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	static String call(String a, Map<String, String> p, List<byte[]> pics, String base) throws IOException {
		User me = users.get(p.get("u_id"));
		Order o;
		Item it;
		if (a.equals("loginAction_supervisionLogin")) {
			for (User u : users.values())
				if (u.phone.equals(p.get("phone")) && u.pwd.equalsIgnoreCase(p.get("password")))
					return ok("登录成功", user(u));
			return fail("手机号或密码错误");
		} else if (a.equals("decoration_getWorkOrderList") || a.equals("decoration_getHouseCheckWorkOrderList")) {
			if (me == null)
				return fail(LOGIN);
			boolean house = a.contains("House");
			final int status = num(p, "check_status", 0);
			int checkType = num(p, "check_type", 1), size = Math.max(1, num(p, "pagesize", 20)), page = Math.max(1, num(p, "page", 1));
			List<Order> list = new ArrayList<Order>();
			for (Order x : orders.values())
				if (x.house == house && x.user.equals(me.id) && x.status == status && (house || x.type == checkType))
					list.add(x);
			// to check: soonest appointment first; checked: latest check first
			Collections.sort(list, new Comparator<Order>() {
				@Override
				public int compare(Order l, Order r) {
					return status == 0 ? l.time.compareTo(r.time) : r.time.compareTo(l.time);
				}
			});
			List<Raw> rows = new ArrayList<Raw>();
			for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
				Order x = list.get(i);
				rows.add(new Raw(house ? obj("w_id", x.id, "c_name", x.cName, "c_address", x.addr, "w_time", x.time, "is_new", x.isNew)
						: obj("w_id", x.id, "c_name", x.cName, "c_address", x.addr, "w_name", x.name, "w_time", x.time, "is_new", x.isNew,
								"w_check_result", x.result)));
			}
			return ok("", rows);
		} else if (a.equals("decoration_getWorkOrderDetailInfo")) {
			if ((o = order(p, me, false)) == null)
				return fail(NO_ORDER);
			o.isNew = 0;
			return ok("", obj("w_id", o.id, "w_name", o.name, "c_name", o.cName, "c_address", o.addr, "pm_name", o.person, "pm_tel", o.tel,
					"secondary_items", items(o)));
		} else if (a.equals("decoration_getHouseCheckWorkOrderDetailInfo")) {
			if ((o = order(p, me, true)) == null)
				return fail(NO_ORDER);
			o.isNew = 0;
			return ok("", obj("w_id", o.id, "c_name", o.cName, "c_address", o.addr, "owner_name", o.person, "owner_tel", o.tel, "h_check_imgs",
					new Raw(o.imgs)));
		} else if (a.equals("decoration_getWorkOrderSecondaryItemList")) {
			if ((o = order(p, me, false)) == null)
				return fail(NO_ORDER);
			return ok("", items(o));
		} else if (a.equals("decoration_getWorkOrderSecondaryItemDetail") || a.equals("decoration_secondary_item_problemList")) {
			if ((o = order(p, me, false)) == null)
				return fail(NO_ORDER);
			if ((it = item(o, p.get("secondary_item_id"))) == null)
				return fail(NO_ITEM);
			if (a.equals("decoration_secondary_item_problemList"))
				return ok("", new Raw(it.problems));
			return ok("", obj("w_id", o.id, "secondary_item_id", it.id, "secondary_item_name", it.name, "secondary_item_check_time", it.time,
					"secondary_item_check_result", it.result, "problems", new Raw(it.problems), "qualified_imgs", new Raw(it.imgs)));
		} else if (a.equals("decoration_getHouseCheckWorkOrderSecondaryItemDetail")) {
			if ((o = order(p, me, true)) == null)
				return fail(NO_ORDER);
			return ok("", obj("w_id", o.id, "h_check_imgs", new Raw(o.imgs)));
		} else if (a.equals("decoration_submit_secondary_item_check_result")) {
			if ((o = order(p, me, false)) == null)
				return fail(NO_ORDER);
			if ((it = item(o, p.get("secondary_item_id"))) == null)
				return fail(NO_ITEM);
			if (o.status == 1)
				return fail(DONE);
			int state = num(p, "qualified_state", 0);
			String imgs = array(p.get("qualified_imgs")), problems = array(p.get("problems"));
			if (state != 1 && state != 2)
				return fail("验收结果无效");
			if (state == 2 && problems.replaceAll("\\s", "").equals("[]"))
				return fail("请添加问题");
			it.result = state;
			it.imgs = state == 1 ? imgs : "[]";
			it.problems = state == 2 ? problems : "[]";
			it.time = now();
			return ok("提交成功", null);
		} else if (a.equals("decoration_submit_secondary_item_house_check_result")) {
			if ((o = order(p, me, true)) == null)
				return fail(NO_ORDER);
			if (o.status == 1)
				return fail(DONE);
			o.imgs = array(p.get("h_check_imgs"));
			return ok("提交成功", null);
		} else if (a.equals("decoration_commitWorkOrder") || a.equals("decoration_commitHouseCheckWorkOrder")) {
			if ((o = order(p, me, a.contains("House"))) == null)
				return fail(NO_ORDER);
			if (o.status == 1)
				return fail(DONE);
			int result = 1;
			if (o.house ? o.imgs.replaceAll("\\s", "").equals("[]") : o.items.isEmpty())
				return fail(o.house ? "请先完成验房报告" : "工单没有验收项目");
			for (Item x : o.items) {
				if (x.result == 0)
					return fail("还有未验收的项目");
				if (x.result == 2)
					result = 0;
			}
			o.result = result;
			o.status = 1;
			o.isNew = 0;
			o.time = now();
			return ok("提交成功", null);
		} else if (a.equals("imageAction_upload")) {
			List<Raw> rows = new ArrayList<Raw>();
			for (byte[] b : pics) {
				String path = "upload/" + (++seq) + ".jpg";
				files.put(path, b);
				rows.add(new Raw(obj("img_ip", base, "img_l", path, "img_s", path)));
			}
			return ok("上传成功", rows);
		} else if (a.equals("userAction_updateUserInfo")) {
			if (me == null)
				return fail(LOGIN);
			String avatar = p.get("u_avatar");
			if (avatar == null || avatar.isEmpty())
				return fail("头像不能为空");
			me.avatar = avatar.startsWith("http") ? avatar : base + avatar;
			return ok("头像修改成功", null);
		} else if (a.equals("userAction_updatePassword")) {
			if (me == null)
				return fail(LOGIN);
			if (!me.pwd.equalsIgnoreCase(p.get("pre_pwd")))
				return fail("原密码错误");
			if (p.get("password") == null || p.get("password").isEmpty())
				return fail("新密码不能为空");
			me.pwd = p.get("password");
			return ok("密码修改成功", null);
		} else if (a.equals("moreAction_feedback")) {
			if (p.get("content") == null || p.get("content").trim().isEmpty())
				return fail("请填写反馈内容");
			feedback.add(new Raw(obj("u_id", p.get("u_id"), "tel", p.get("tel"), "content", p.get("content"), "app", p.get("app"), "time", now())));
			return ok("感谢您的反馈", null);
		} else if (a.equals("imAction_getCSSInfoById")) {
			Css c = css.get(p.get("css_id"));
			return c == null ? fail("客服不存在") : ok("", cssJson(c));
		} else if (a.equals("imAction_getCSSInfoListById")) {
			if (p.get("css_ids") == null || p.get("css_ids").isEmpty())
				return fail("参数错误");
			// one entry per id asked, in the same order: the app pairs them by position
			List<Raw> rows = new ArrayList<Raw>();
			for (String id : p.get("css_ids").split(","))
				rows.add(css.containsKey(id.trim()) ? cssJson(css.get(id.trim())) : new Raw(obj("css_id", id.trim())));
			return ok("", rows);
		} else if (a.equals("ver.php")) {
			if (!version[0].equals(p.get("app")))
				return fail("未知应用");
			return obj("result", 1, "msg", "", "app", version[0], "version", version[1], "url", version[2], "content", version[3]);
		} else if (a.equals("admin_setVersion")) {
			version = new String[] { version[0], or(p.get("version"), version[1]), or(p.get("url"), version[2]), or(p.get("content"), version[3]) };
			return ok("", null);
		} else if (a.equals("admin_reset")) {
			load();
			return ok("", null);
		} else if (a.equals("admin_feedbackList")) {
			return ok("", feedback);
		}
		return null;
	}

	/** The order named by w_id, of the kind asked, if it belongs to the caller. */
	static Order order(Map<String, String> p, User me, boolean house) {
		Order o = orders.get(p.get("w_id"));
		return o != null && o.house == house && me != null && o.user.equals(me.id) ? o : null;
	}

	static Item item(Order o, String id) {
		for (Item it : o.items)
			if (it.id.equals(id))
				return it;
		return null;
	}

	static List<Raw> items(Order o) {
		List<Raw> rows = new ArrayList<Raw>();
		for (Item it : o.items)
			rows.add(new Raw(obj("w_id", o.id, "secondary_item_id", it.id, "secondary_item_name", it.name, "secondary_item_check_time", it.time,
					"secondary_item_check_result", it.result)));
		return rows;
	}

	static Raw user(User u) {
		Css c = css.get(u.css);
		return new Raw(obj("u_id", u.id, "u_name", u.name, "u_avatar", u.avatar, "phone", u.phone, "css_id", u.css, "css_name",
				c == null ? "" : c.name, "css_avatar", c == null ? "" : c.avatar));
	}

	static Raw cssJson(Css c) {
		return new Raw(obj("css_id", c.id, "css_name", c.name, "css_avatar", c.avatar));
	}

	/** A JSON array sent by the app, kept as its text; none is an empty one. */
	static String array(String s) {
		if (s == null || s.trim().isEmpty())
			return "[]";
		if (!s.trim().startsWith("[") || !s.trim().endsWith("]"))
			throw new IllegalArgumentException(s);
		return s.trim();
	}

	static int num(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	static String or(String v, String def) {
		return v == null ? def : v;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** data: a JSON object's text, a Raw or a list of them; null leaves data out. */
	static String ok(String msg, Object data) {
		return data == null ? obj("result", 1, "msg", msg) : obj("result", 1, "msg", msg, "data", data instanceof String ? new Raw((String) data) : data);
	}

	static String fail(String msg) {
		return obj("result", 0, "msg", msg);
	}

	static String obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "," : "").append(json(kv[i])).append(':').append(json(kv[i + 1]));
		return b.append('}').toString();
	}

	static String json(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Number)
			return v.toString();
		if (v instanceof Raw)
			return ((Raw) v).s;
		StringBuilder b = new StringBuilder();
		if (v instanceof List) {
			for (Object e : (List<?>) v)
				b.append(b.length() > 0 ? "," : "").append(json(e));
			return "[" + b + "]";
		}
		for (char c : v.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}

	/** Reads the query and the body (urlencoded, or multipart: text parts, and the file parts named "pic"). */
	static void parse(HttpExchange ex, Map<String, String> p, List<byte[]> pics) throws IOException {
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			form(new String(body, StandardCharsets.ISO_8859_1), p);
			return;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (int i = s.indexOf(boundary), next; i >= 0; i = next) {
			next = s.indexOf("\r\n" + boundary, i + boundary.length());
			int head = s.indexOf("\r\n\r\n", i);
			if (next < 0 || head < 0 || head > next)
				break;
			String h = s.substring(i, head);
			String name = h.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] v = Arrays.copyOfRange(body, head + 4, next);
			if (!h.contains("filename="))
				p.putIfAbsent(name, new String(v, StandardCharsets.UTF_8));
			else if (name.equals("pic"))
				pics.add(v);
			next += 2;
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
