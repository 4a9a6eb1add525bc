/*
 * Stand-in of the app's API server, for tests and the start command: the account side (register,
 * login, QQ, password, phone, profile, push switch, versions, adverts, dictionaries, uploads,
 * crash logs, feedback, messages) and the forgot-password page's calls.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the account handlers by name with ApiServer, each one reading request fields through
 * r.p (a missing field reads as empty) and reading and changing the shared state JSON in place. A
 * handler answers with ApiServer.ok or fail, or stops early by throwing ApiServer.Fail (from
 * checkCode or needPerson), which the server turns into a fail reply. People are looked up by a
 * field through JobApis.find. login puts a token into state "tokens", and the server maps that
 * token back to r.person on later calls, running each handler while it holds the state lock.
 */
final class AccountApis {

	static void register() {
		// A code is sent only to a number not yet registered; sms itself refuses any number that
		// is not 11 characters long.
		ApiServer.api("person_sendvalidatecode", r -> {
			String mobile = r.p("mobile").trim();
			if (byPhone(mobile) != null) {
				return ApiServer.fail(-2, "该手机号已注册");
			}
			return sms(mobile);
		});
		// The phone is checked again here because it may have been registered after the code was
		// sent; checkCode throws before anything is added, so a wrong code leaves persons
		// unchanged.
		ApiServer.api("person_register", r -> {
			String mobile = r.p("mobile").trim();
			if (byPhone(mobile) != null) {
				return ApiServer.fail(-2, "该手机号已注册");
			}
			checkCode(mobile, r.p("vcode"));
			JSONObject p = new JSONObject();
			p.put("id", String.valueOf(ApiServer.nextId()));
			p.put("mobile_phone", mobile);
			p.put("password", r.p("password"));
			p.put("open_id", "");
			p.put("device_status", 1);
			p.put("level", 1);
			// The person is added before bindQQ and login, so the token login issues already
			// resolves to a stored person.
			state().getJSONArray("persons").put(p);
			bindQQ(r, p);
			return login(p);
		});
		ApiServer.api("person_login", r -> {
			JSONObject p = byPhone(r.p("username").trim());
			// An unknown phone and a wrong password give the same code 0 reply; the password is
			// compared as sent, by plain string equality.
			if (p == null || !p.getString("password").equals(r.p("password"))) {
				return ApiServer.fail(0, "用户名或密码错误");
			}
			bindQQ(r, p);
			return login(p);
		});
		ApiServer.api("person_loginqq", r -> {
			JSONObject p = JobApis.find("persons", "open_id", r.p("open_id"));
			// Unbound persons hold open_id "", so find would match one of them for an empty
			// open_id; the length check turns that case into a fail.
			if (p == null || r.p("open_id").length() == 0) {
				return ApiServer.fail(0, "该QQ号未绑定账号");
			}
			return login(p);
		});
		ApiServer.api("person_logout", r -> {
			r.needPerson();
			// Only the token of this request is removed; other tokens of the same person stay
			// valid.
			state().getJSONObject("tokens").remove(r.token);
			return ApiServer.ok(null);
		});
		ApiServer.api("person_changepassword", r -> {
			JSONObject p = r.needPerson();
			if (!p.getString("password").equals(r.p("oldpwd"))) {
				return ApiServer.fail(0, "原密码错误");
			}
			p.put("password", r.p("newpwd"));
			return ApiServer.ok(null, "修改成功");
		});
		ApiServer.api("person_sendmobilecode", r -> {
			JSONObject p = r.needPerson();
			JSONObject other = byPhone(r.p("mobile").trim());
			// The person's own current number is allowed; only a number held by someone else is
			// refused.
			if (other != null && other != p) {
				return ApiServer.fail(0, "该手机号已被使用");
			}
			return sms(r.p("mobile").trim());
		});
		ApiServer.api("person_changemobile", r -> {
			JSONObject p = r.needPerson();
			String mobile = r.p("mobile");
			// The login password is checked only when one is sent; an empty password skips the
			// check.
			if (r.p("password").length() > 0 && !p.getString("password").equals(r.p("password"))) {
				return ApiServer.fail(0, "登录密码错误");
			}
			JSONObject other = byPhone(mobile);
			if (other != null && other != p) {
				return ApiServer.fail(0, "该手机号已被使用");
			}
			checkCode(mobile, r.p("vcode"));
			p.put("mobile_phone", mobile);
			// The resume keeps its own copy of the number, so it is updated too to stay in step
			// with the account.
			if (p.optJSONObject("resume") != null) {
				p.getJSONObject("resume").put("mobile_phone", mobile);
			}
			return ApiServer.ok(null, "绑定成功");
		});
		ApiServer.api("person_get", r -> {
			JSONObject p = r.needPerson();
			JSONObject resume = p.optJSONObject("resume");
			JSONObject d = new JSONObject();
			d.put("user_name", resume == null ? "" : resume.optString("user_name"));
			d.put("mobile_phone", p.getString("mobile_phone"));
			d.put("level", JobApis.level(p));
			d.put("interview_new", mine(p, "invites", "0").size());
			d.put("offer_new", mine(p, "offers", "0").size());
			// an accepted offer whose company the person has not rated yet
			boolean assess = false;
			// assess_new is true when any accepted offer (status "1") has no assess with the same
			// offer_id, e.g. offers A and B accepted with only A rated gives true.
			for (JSONObject o : mine(p, "offers", "1")) {
				assess |= mine(p, "assesses", null).stream().noneMatch(a -> a.optString("offer_id").equals(o.optString("offer_id")));
			}
			d.put("assess_new", assess);
			d.put("level_new", p.optBoolean("level_new"));
			return ApiServer.ok(d);
		});
		ApiServer.api("person_device", r -> {
			// Only status "1" means 1; any other value, including none, stores 2.
			r.needPerson().put("device_status", "1".equals(r.p("status")) ? 1 : 2);
			return ApiServer.ok(null);
		});
		ApiServer.api("person_version", r -> ApiServer.ok(new JSONObject()
				.put("version", state().getJSONObject("version"))
				.put("common", state().getJSONObject("common_version"))));
		ApiServer.api("person_advertise", r -> ApiServer.ok(state().getJSONArray("adverts")));
		for (String dict : new String[] { "common_degree", "common_jobsort", "common_score", "common_level" }) {
			// Each pass captures its own dict, so every api name returns the state array of the
			// same name.
			ApiServer.api(dict, r -> ApiServer.ok(state().getJSONArray(dict)));
		}
		for (String tree : new String[] { "common_areasimple", "common_area" }) {
			ApiServer.api(tree, r -> {
				// Rows are kept under their parent code; a code with no entry, or an empty
				// parentcode, gives the fail reply.
				JSONArray rows = state().getJSONObject(tree).optJSONArray(r.p("parentcode"));
				return rows == null ? ApiServer.fail(0, "没有下级地区") : ApiServer.ok(rows);
			});
		}
		// No login is needed, so person_id is empty for an anonymous log.
		ApiServer.api("common_log", r -> {
			String file = r.files.get("file1");
			if (file == null) {
				return ApiServer.fail(0, "没有日志文件");
			}
			JSONObject log = new JSONObject();
			log.put("person_id", r.person == null ? "" : r.person.getString("id"));
			log.put("name", r.p("file1"));
			log.put("content", new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			log.put("create_time", ApiServer.now());
			state().getJSONArray("logs").put(log);
			return ApiServer.ok(null);
		});
		for (String upload : new String[] { "upload_photo", "upload_album" }) {
			ApiServer.api(upload, r -> {
				r.needPerson();
				String file = r.files.get("file1");
				if (file == null) {
					return ApiServer.fail(0, "上传失败");
				}
				// saveFile keeps the bytes in memory under a new key and returns the URL that
				// ApiServer serves them from.
				String url = ApiServer.get().saveFile(Files.readAllBytes(Paths.get(file)), r.p("file1"));
				return ApiServer.ok(new JSONObject().put("url", url));
			});
		}
		ApiServer.api("advice_advise", r -> {
			JSONObject p = r.needPerson();
			if (r.p("content").trim().length() == 0) {
				return ApiServer.fail(0, "请输入反馈内容");
			}
			JSONObject a = new JSONObject();
			a.put("person_id", p.getString("id"));
			a.put("content", r.p("content"));
			a.put("mobile", r.p("mobile"));
			a.put("qq", r.p("qq"));
			a.put("create_time", ApiServer.now());
			a.put("reply", "");
			a.put("reply_time", "");
			state().getJSONArray("advices").put(a);
			return ApiServer.ok(null, "反馈成功");
		});
		ApiServer.api("message_get", r -> {
			String id = r.needPerson().getString("id");
			String since = r.p("watch_time");
			// outer_type "1" and "2" are one group each; "3" is one group per company
			List<JSONObject> news = new ArrayList<JSONObject>();
			for (JSONObject m : JobApis.all("messages")) {
				// Times are yyyy-MM-dd HH:mm:ss strings, so string order is time order; an empty
				// watch_time passes every message with a non-empty create_time.
				if (id.equals(m.optString("person_id")) && m.getString("create_time").compareTo(since) > 0) {
					news.add(m);
				}
			}
			for (JSONObject a : JobApis.all("advices")) {
				// a feedback message is a handled one: it is sent once, when it has been answered
				if (id.equals(a.optString("person_id")) && !a.optString("reply").isEmpty()
						&& a.optString("reply_time").compareTo(since) > 0) {
					// A copy is sent so the stored advice does not gain type and outer_type.
					news.add(new JSONObject(a.toString()).put("type", "1").put("outer_type", "2"));
				}
			}
			Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
			Map<String, JSONObject> heads = new LinkedHashMap<String, JSONObject>();
			for (JSONObject m : news) {
				// Messages are grouped by outer_type and company_id; types 1 and 2 usually carry
				// no company_id, so they form one group each, while type 3 from companies 7 and 9
				// makes two groups.
				String key = m.getString("outer_type") + ":" + m.optString("company_id");
				if (!groups.containsKey(key)) {
					groups.put(key, new ArrayList<JSONObject>());
					heads.put(key, m);
				}
				groups.get(key).add(m);
			}
			JSONArray data = new JSONArray();
			for (String key : groups.keySet()) {
				List<JSONObject> items = groups.get(key);
				// Items inside a group are sorted newest first, but the group order is the order
				// each group was first met.
				Collections.sort(items, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("create_time").compareTo(a.optString("create_time"));
					}
				});
				// The head is the first message met for the group, not the newest; it gives the
				// company name and logo for a type 3 group.
				JSONObject head = heads.get(key);
				JSONObject g = new JSONObject().put("outer_type", head.getString("outer_type"));
				if (head.getString("outer_type").equals("3")) {
					g.put("data", new JSONArray().put(new JSONObject()
							.put("company_id", head.getString("company_id"))
							.put("company_name", head.getString("company_name"))
							.put("logo_path", head.optString("logo_path"))
							.put("contents", new JSONArray(items))));
				} else {
					g.put("data", new JSONArray(items));
				}
				data.put(g);
			}
			// time is the server clock when the reply was made, added beside data.
			return ApiServer.ok(data).put("time", ApiServer.now());
		});
		ApiServer.api("forget_sendcode", r -> {
			if (byPhone(r.p("phone").trim()) == null) {
				return ApiServer.fail(0, "该手机号未注册");
			}
			return sms(r.p("phone").trim());
		});
		ApiServer.api("forget_reset", r -> {
			JSONObject p = byPhone(r.p("phone").trim());
			if (p == null) {
				return ApiServer.fail(0, "该手机号未注册");
			}
			// The code is checked against the stored number before the length rule, so a wrong
			// code is reported first.
			checkCode(p.getString("mobile_phone"), r.p("code").trim());
			if (r.p("password").length() < 6) {
				return ApiServer.fail(0, "密码至少6位");
			}
			// The new password is stored as md5_16 of the text, not the text itself.
			p.put("password", md5_16(r.p("password")));
			return ApiServer.ok(null, "密码重置成功");
		});
	}

	private static JSONObject state() {
		return ApiServer.get().state;
	}

	/** p's entries of state array `list` (with that status unless null) */
	private static List<JSONObject> mine(JSONObject p, String list, String status) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : JobApis.all(list)) {
			// A null status takes the entries of every status.
			if (o.optString("person_id").equals(p.getString("id")) && (status == null || status.equals(o.optString("status")))) {
				l.add(o);
			}
		}
		return l;
	}

	private static JSONObject byPhone(String mobile) throws Exception {
		return JobApis.find("persons", "mobile_phone", mobile);
	}

	private static JSONObject sms(String mobile) {
		// Only the length is checked; the characters are not.
		if (mobile.length() != 11) {
			return ApiServer.fail(0, "手机号码不正确");
		}
		ApiServer.get().sendSms(mobile);
		return ApiServer.ok(null, "发送验证码成功");
	}

	private static void checkCode(String mobile, String code) throws ApiServer.Fail {
		// An empty code is refused even when no code was ever sent, when smsCode gives null.
		if (code.length() == 0 || !code.equals(ApiServer.get().smsCode(mobile))) {
			throw new ApiServer.Fail(0, "验证码错误");
		}
	}

	/** With thirdtype=1 and open_id, binds that QQ account to p (and unbinds it elsewhere). */
	private static void bindQQ(ApiServer.Req r, JSONObject p) throws Exception {
		if (r.p("thirdtype").equals("1") && r.p("open_id").length() > 0) {
			// Clearing the earlier holder keeps each QQ account bound to one person at most; when
			// that holder is p itself, open_id is cleared and set again.
			JSONObject old = JobApis.find("persons", "open_id", r.p("open_id"));
			if (old != null) {
				old.put("open_id", "");
			}
			p.put("open_id", r.p("open_id"));
		}
	}

	/** Issues a new token for p; the reply the app reads after login, register or QQ login. */
	private static JSONObject login(JSONObject p) throws Exception {
		// The token is the person id, an underscore and 32 hex characters of a random UUID;
		// earlier tokens are not revoked.
		String token = p.getString("id") + "_" + UUID.randomUUID().toString().replace("-", "");
		state().getJSONObject("tokens").put(token, p.getString("id"));
		JSONObject resume = p.optJSONObject("resume");
		// A copy is made through toString so that setting level and mobile_phone does not change
		// the stored resume or blank_resume.
		JSONObject detail = new JSONObject((resume != null ? resume : state().getJSONObject("blank_resume")).toString());
		if (resume == null) {
			detail.put("mobile_phone", p.getString("mobile_phone"));
		}
		detail.put("level", JobApis.level(p));
		return ApiServer.ok(new JSONObject()
				.put("token", token)
				.put("resume", resume != null)
				.put("device_effect", p.optInt("device_status", 1) == 1)
				.put("detail", detail), "登录成功");
	}

	static String md5_16(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			// %02x on a negative byte adds 256 first, so every byte gives two lower-case hex
			// digits and the digest is 32 characters.
			sb.append(String.format("%02x", b));
		}
		// Keeps the middle 16 hex characters, positions 8 to 23, of the 32.
		return sb.substring(8, 24);
	}
}
