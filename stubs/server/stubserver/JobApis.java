/*
 * Stand-in of the app's API server, for tests and the start command: the job side. Searches,
 * details, applications, the resume, interview invitations, offers, ratings of companies and the
 * job seeker's credit, all answered on the live state loaded from seed_jobs.json (companies, jobs,
 * applies, invites, offers, assesses = job seekers' ratings of companies, belifs = companies'
 * ratings of job seekers, reports). Handlers run under synchronized(state) (ApiServer).
 */
package stubserver;

import static stubserver.ApiServer.api;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.nextId;
import static stubserver.ApiServer.now;
import static stubserver.ApiServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Req;

final class JobApis {

	private static final String HIDDEN = "该企业已对你做出评价，评价该企业后即可查看";

	private JobApis() {
	}

	static void register() {
		api("job_search", JobApis::jobSearch);
		api("job_like", JobApis::jobLike);
		api("job_get", JobApis::jobGet);
		api("job_more", r -> ok(page(r, rows(ratingsOf("company_id", r.p("company_id")), "user"))));
		api("job_report", JobApis::jobReport);
		api("job_apply", JobApis::jobApply);
		api("apply_get", JobApis::applyGet);
		api("resume_get", JobApis::resumeGet);
		api("resume_save", JobApis::resumeSave);
		api("invite_get", r -> ok(page(r, rows(mine(r, "invites"), "invite_id"))));
		api("invite_detail", r -> ok(detail(one(r, "invites", "invite_id"), "invite_id")));
		api("invite_reply", r -> reply(r, "invites", "invite_id"));
		api("offer_get", r -> ok(page(r, rows(mine(r, "offers"), "offer_id"))));
		api("offer_detail", r -> ok(detail(one(r, "offers", "offer_id"), "offer_id")));
		api("offer_reply", r -> reply(r, "offers", "offer_id"));
		api("assess_get", JobApis::assessGet);
		api("assess_more", r -> ok(page(r, rows(ratingsOf("person_id", id(r.needPerson())), "mine"))));
		api("assess_assess", JobApis::assessAssess);
		api("belif_get", JobApis::belifGet);
		api("belif_more", r -> ok(page(r, belifs(r.needPerson()))));
		api("belif_blame", JobApis::belifBlame);
	}

	// ---- state helpers ----

	static JSONArray arr(String key) throws JSONException {
		JSONObject s = ApiServer.get().state;
		if (!s.has(key)) {
			s.put(key, new JSONArray());
		}
		return s.getJSONArray(key);
	}

	static List<JSONObject> all(String key) throws JSONException {
		JSONArray a = arr(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	static JSONObject find(String key, String idKey, String id) throws JSONException {
		for (JSONObject o : all(key)) {
			if (o.optString(idKey).equals(id)) {
				return o;
			}
		}
		return null;
	}

	static String id(JSONObject person) {
		return person.optString("id");
	}

	static JSONObject company(JSONObject job) throws JSONException {
		JSONObject c = find("companies", "company_id", job.optString("company_id"));
		return c == null ? new JSONObject() : c;
	}

	static JSONArray list(String s) {
		try {
			return s.trim().isEmpty() ? new JSONArray() : new JSONArray(s);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	static boolean expired(JSONObject job) {
		String end = job.optString("end_time");
		return !"1".equals(job.optString("long_recruit")) && !end.isEmpty()
				&& end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	/** index (1-based), size and offset as the list screens send them */
	static JSONArray page(Req r, List<JSONObject> l) {
		int size = num(r.p("size"), 15);
		int from = Math.max(0, num(r.p("offset"), 0) + (num(r.p("index"), 1) - 1) * size);
		JSONArray a = new JSONArray();
		for (int i = from; i < l.size() && i < from + size; i++) {
			a.put(l.get(i));
		}
		return a;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static List<JSONObject> newestFirst(List<JSONObject> l, final String key) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(key).compareTo(a.optString(key));
			}
		});
		return l;
	}

	static List<JSONObject> mine(Req r, String key) throws Exception {
		String pid = id(r.needPerson());
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : all(key)) {
			if (o.optString("person_id").equals(pid)) {
				l.add(o);
			}
		}
		return newestFirst(l, "create_time");
	}

	static JSONObject one(Req r, String key, String idKey) throws Exception {
		for (JSONObject o : mine(r, key)) {
			if (o.optString(idKey).equals(r.p(idKey))) {
				return o;
			}
		}
		throw new Fail(0, "该信息不存在");
	}

	// ---- jobs ----

	static JSONObject jobSearch(Req r) throws Exception {
		String key = r.p("station").trim();
		JSONArray sorts = list(r.p("jobsort")), areas = list(r.p("area"));
		final String sort = r.p("sort");
		final double lat = dbl(r.p("map_x")), lng = dbl(r.p("map_y"));
		List<JSONObject> jobs = new ArrayList<JSONObject>();
		for (JSONObject j : all("jobs")) {
			JSONObject c = company(j);
			if (expired(j) || !r.p("company_id").isEmpty() && !r.p("company_id").equals(j.optString("company_id"))
					|| "1".equals(r.p("is_day")) && !"日结".equals(j.optString("salary_unit"))
					|| "1".equals(r.p("is_week")) && !"1".equals(j.optString("is_week"))
					|| !key.isEmpty() && !(j.optString("station") + c.optString("company_name")
							+ j.optString("jobsort_name") + j.optString("area_name")).contains(key)
					|| !matches(sorts, j.optString("jobsort_code"), j.optString("jobsort_name"))
					|| !matches(areas, j.optString("area_code"), j.optString("area_name"))) {
				continue;
			}
			j.put("_dist", dist(lat, lng, j));
			j.put("_rate", c.optInt("reply_rate"));
			jobs.add(j);
		}
		Collections.sort(jobs, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int d = 0;
				if (sort.equals("3")) {
					d = Double.compare(a.optDouble("_dist"), b.optDouble("_dist"));
				} else if (sort.equals("4")) {
					d = b.optInt("_rate") - a.optInt("_rate");
				}
				String t = sort.equals("2") ? "create_time" : "refresh_time";
				return d != 0 ? d : b.optString(t).compareTo(a.optString(t));
			}
		});
		for (JSONObject j : jobs) {
			j.remove("_dist");
			j.remove("_rate");
		}
		JSONArray out;
		if ("1".equals(r.p("is_merge"))) {
			Map<String, List<JSONObject>> byCompany = new LinkedHashMap<String, List<JSONObject>>();
			for (JSONObject j : jobs) {
				String cid = j.optString("company_id");
				if (!byCompany.containsKey(cid)) {
					byCompany.put(cid, new ArrayList<JSONObject>());
				}
				byCompany.get(cid).add(j);
			}
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (List<JSONObject> l : byCompany.values()) {
				JSONObject c = company(l.get(0));
				JSONArray three = new JSONArray();
				for (int i = 0; i < l.size() && i < 3; i++) {
					three.put(row(l.get(i), sort));
				}
				groups.add(new JSONObject().put("company_id", c.optString("company_id"))
						.put("company_name", c.optString("company_name")).put("is_insure_fee", c.optString("is_insure_fee"))
						.put("is_agency", c.optString("is_agency")).put("time", shortTime(l.get(0).optString("refresh_time")))
						.put("total_count", l.size()).put("data", three));
			}
			out = page(r, groups);
		} else {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject j : jobs) {
				rows.add(row(j, sort));
			}
			out = page(r, rows);
		}
		return ok(out, out.length() == 0 ? "很抱歉\n没有您要找的信息" : "操作成功");
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** km from the sent point (map_x latitude, map_y longitude) to the job (map_y latitude, map_x longitude) */
	static double dist(double lat, double lng, JSONObject job) throws JSONException {
		JSONObject c = company(job);
		if (c.optString("map_x").isEmpty() || c.optString("map_y").isEmpty()) {
			return Double.MAX_VALUE;
		}
		double la = Math.toRadians(lat), lb = Math.toRadians(c.optDouble("map_y"));
		double dl = Math.toRadians(c.optDouble("map_x") - lng);
		double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6378.137 * Math.asin(Math.sqrt(h));
	}

	/** a picked row matches by name or code; an "all" row matches its whole level (code prefix) */
	static boolean matches(JSONArray picked, String code, String name) {
		for (int i = 0; i < picked.length(); i++) {
			JSONObject p = picked.optJSONObject(i);
			if (p == null) {
				continue;
			}
			String pc = p.optString("code");
			if (p.optString("name").equals(name) || pc.equals(code)
					|| p.optInt("all") == 1 && code.startsWith(pc.replaceAll("0+$", ""))) {
				return true;
			}
		}
		return picked.length() == 0;
	}

	static String shortTime(String t) {
		return t.length() >= 16 ? t.substring(5, 16) : t;
	}

	static JSONObject row(JSONObject j, String sort) throws JSONException {
		JSONObject c = company(j);
		return new JSONObject().put("job_id", j.optString("job_id")).put("company_id", c.optString("company_id"))
				.put("company_name", c.optString("company_name")).put("station", j.optString("station"))
				.put("salary", j.optString("salary")).put("salary_unit", j.optString("salary_unit"))
				.put("area", j.optString("area_name")).put("map_x", c.optString("map_x")).put("map_y", c.optString("map_y"))
				.put("is_insure_fee", c.optString("is_insure_fee")).put("is_agency", c.optString("is_agency"))
				.put("fee_type", j.optString("fee").isEmpty() ? "1" : "2").put("reply_rate", c.optInt("reply_rate") + "%")
				.put("time", shortTime(j.optString("2".equals(sort) ? "create_time" : "refresh_time")));
	}

	static JSONObject jobLike(Req r) throws Exception {
		String key = r.p("keyword").trim();
		Set<String> s = new LinkedHashSet<String>();
		for (JSONObject j : all("jobs")) {
			for (String t : new String[] { j.optString("station"), j.optString("jobsort_name") }) {
				if (!key.isEmpty() && t.contains(key) && s.size() < 10) {
					s.add(t);
				}
			}
		}
		return ok(new JSONArray(s));
	}

	static JSONObject job(Req r) throws Exception {
		JSONObject j = find("jobs", "job_id", r.p("job_id"));
		if (j == null) {
			throw new Fail(0, "该兼职不存在");
		}
		return j;
	}

	static boolean applied(JSONObject person, String jobId) throws JSONException {
		for (JSONObject a : all("applies")) {
			if (person != null && a.optString("person_id").equals(id(person)) && a.optString("job_id").equals(jobId)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject jobGet(Req r) throws Exception {
		JSONObject j = job(r), c = company(j);
		String jid = j.optString("job_id"), cid = c.optString("company_id");
		int applies = 0;
		for (JSONObject a : all("applies")) {
			applies += a.optString("job_id").equals(jid) ? 1 : 0;
		}
		JSONArray others = new JSONArray();
		for (JSONObject o : all("jobs")) {
			if (o.optString("company_id").equals(cid) && !o.optString("job_id").equals(jid) && !expired(o)) {
				others.put(new JSONObject().put("job_id", o.optString("job_id")).put("station", o.optString("station")));
			}
		}
		List<JSONObject> ratings = ratingsOf("company_id", cid);
		int good = 0;
		for (JSONObject a : ratings) {
			good += "1".equals(a.optString("level")) ? 1 : 0;
		}
		JSONArray free = new JSONArray();
		String[] days = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" }, ft = j.optString("freetime").split(" ");
		for (int i = 0; i < 7; i++) {
			String d = i < ft.length && ft[i].length() == 3 ? ft[i] : "000";
			free.put(new JSONObject().put("time", days[i]).put("morning", d.substring(0, 1))
					.put("afternoon", d.substring(1, 2)).put("night", d.substring(2, 3)));
		}
		JSONObject d = new JSONObject().put("job_id", jid).put("station", j.optString("station")).put("fee", j.optString("fee"))
				.put("company_id", cid).put("company_name", c.optString("company_name")).put("level", c.optInt("level"))
				.put("address", c.optString("address")).put("map_x", c.optString("map_x")).put("map_y", c.optString("map_y"))
				.put("salary", j.optString("salary")).put("apply_count", String.valueOf(j.optInt("apply_count") + applies))
				.put("share_url", "http://m.parttime.example/job/" + jid + ".html").put("logo_path", c.optString("logo_path"))
				.put("long_recruit", j.optString("long_recruit")).put("start_time", j.optString("start_time"))
				.put("end_time", j.optString("end_time")).put("time_detail", j.optString("time_detail"))
				.put("position_require", j.optString("position_require"))
				.put("company_bright_spot", c.optString("company_bright_spot")).put("reply_rate", c.optInt("reply_rate") + "%")
				.put("good_rate", (ratings.isEmpty() ? 0 : good * 100 / ratings.size()) + "%")
				.put("blame_count", c.optString("blame_count")).put("link_tel", c.optString("link_tel")).put("freetime", free)
				.put("other_jobs", others).put("job_count", String.valueOf(others.length()))
				.put("assessments", first3(rows(ratings, "user"))).put("assessment_count", String.valueOf(ratings.size()))
				.put("is_applied", applied(r.person, jid) ? 1 : expired(j) ? 2 : 0)
				.put("is_insure", c.optString("is_insure")).put("is_agency", c.optString("is_agency"));
		return ok(d);
	}

	static JSONArray first3(List<JSONObject> l) {
		return new JSONArray(l.subList(0, Math.min(3, l.size())));
	}

	static JSONObject jobReport(Req r) throws Exception {
		JSONObject p = r.needPerson(), j = job(r);
		if (r.p("content").trim().isEmpty()) {
			throw new Fail(0, "请填写举报内容");
		}
		arr("reports").put(new JSONObject().put("report_id", String.valueOf(nextId())).put("person_id", id(p))
				.put("job_id", j.optString("job_id")).put("content", r.p("content")).put("create_time", now()));
		return ok(new JSONObject(), "举报成功");
	}

	static JSONObject jobApply(Req r) throws Exception {
		JSONObject p = r.needPerson(), j = job(r);
		if (p.optJSONObject("resume") == null) {
			throw new Fail(0, "你还没有创建简历，请先创建后再报名");
		}
		if (applied(p, j.optString("job_id"))) {
			throw new Fail(0, "你已经报名过该兼职，请勿重复报名");
		}
		if (expired(j)) {
			throw new Fail(0, "该兼职已过期");
		}
		arr("applies").put(new JSONObject().put("apply_id", String.valueOf(nextId())).put("person_id", id(p))
				.put("job_id", j.optString("job_id")).put("create_time", now()));
		return ok(new JSONObject(), "报名成功");
	}

	static JSONObject applyGet(Req r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : mine(r, "applies")) {
			JSONObject j = find("jobs", "job_id", a.optString("job_id"));
			if (j != null) {
				l.add(new JSONObject().put("apply_id", a.optString("apply_id")).put("job_id", j.optString("job_id"))
						.put("station", j.optString("station")).put("company_id", j.optString("company_id"))
						.put("company_name", company(j).optString("company_name")).put("create_time", a.optString("create_time")));
			}
		}
		return ok(page(r, l));
	}

	// ---- resume ----

	static JSONObject resumeGet(Req r) throws Exception {
		JSONObject res = r.needPerson().optJSONObject("resume");
		if (res == null) {
			throw new Fail(0, "你还没有创建简历");
		}
		// the app caches this reply as the resume, and the "My" tab reads the credit level from it
		return ok(new JSONObject(res.toString()).put("level", level(r.person)));
	}

	/** Stores the form as the resume JSON resume_get answers; keys it doesn't send are kept. */
	static JSONObject resumeSave(Req r) throws Exception {
		JSONObject p = r.needPerson();
		JSONObject res = p.optJSONObject("resume") == null ? new JSONObject() : p.getJSONObject("resume");
		for (String k : new String[] { "photo", "user_name", "sex", "in_school", "birthday2", "stature", "school", "degree",
				"edu_start_year", "edu_end_year", "mobile_phone", "qq", "appraise" }) {
			res.put(k, r.p(k));
		}
		for (String k : new String[] { "freetime", "jobsorts", "areas", "photos" }) {
			res.put(k, list(r.p(k)));
		}
		JSONObject area;
		try {
			area = new JSONObject(r.p("cur_area"));
		} catch (JSONException e) {
			area = new JSONObject().put("name", "").put("code", "");
		}
		res.put("cur_area", area);
		String year = new SimpleDateFormat("yyyy").format(new Date()), b = r.p("birthday2");
		res.put("age", b.length() >= 4 ? String.valueOf(num(year, 0) - num(b.substring(0, 4), num(year, 0))) : "");
		String degree = "";
		JSONArray ds = ApiServer.get().state.optJSONArray("common_degree");
		for (int i = 0; ds != null && i < ds.length(); i++) {
			if (ds.getJSONObject(i).optString("code").equals(r.p("degree"))) {
				degree = ds.getJSONObject(i).optString("name");
			}
		}
		res.put("degree_text", degree);
		p.put("resume", res);
		return ok(new JSONObject(), "保存成功");
	}

	// ---- invitations and offers ----

	/** list rows (with station, company) or, with key "user"/"mine", ratings of companies */
	static List<JSONObject> rows(List<JSONObject> l, String kind) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			JSONObject j = find("jobs", "job_id", o.optString("job_id"));
			JSONObject c = find("companies", "company_id", o.has("company_id") ? o.optString("company_id")
					: j == null ? "" : j.optString("company_id"));
			JSONObject x = new JSONObject().put("create_time", o.optString("create_time"))
					.put("company_name", c == null ? "" : c.optString("company_name"));
			if (kind.equals("user") || kind.equals("mine")) {
				x.put("assess_id", o.optString("assess_id")).put("level", o.optString("level")).put("content", o.optString("content"));
				if (kind.equals("user")) {
					x.put("user_name", o.optString("user_name")).put("photo", o.optString("photo"));
				}
			} else {
				x.put(kind, o.optString(kind)).put("job_id", o.optString("job_id")).put("status", o.optString("status"))
						.put("station", j == null ? "" : j.optString("station"))
						.put("company_id", c == null ? "" : c.optString("company_id"));
			}
			out.add(x);
		}
		return out;
	}

	static JSONObject detail(JSONObject o, String kind) throws JSONException {
		JSONObject d = new JSONObject(o.toString());
		JSONObject x = rows(Collections.singletonList(o), kind).get(0);
		d.put("station", x.optString("station")).put("company_name", x.optString("company_name"));
		if (!d.has("salary")) {
			JSONObject j = find("jobs", "job_id", o.optString("job_id"));
			d.put("salary", j == null ? "" : j.optString("salary"));
		}
		return d;
	}

	static JSONObject reply(Req r, String key, String idKey) throws Exception {
		JSONObject o = one(r, key, idKey);
		String s = r.p("status");
		if (!s.equals("1") && !s.equals("2")) {
			throw new Fail(0, "参数错误");
		}
		if (!o.optString("status").equals("0")) {
			throw new Fail(0, o.optString("status").equals("3") ? "已过期，不能再回复" : "你已经回复过了");
		}
		o.put("status", s).put("reply_time", now());
		return ok(new JSONObject(), "操作成功");
	}

	// ---- ratings of companies (assesses) and of the job seeker (belifs) ----

	static List<JSONObject> ratingsOf(String key, String value) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : all("assesses")) {
			if (a.optString(key).equals(value)) {
				l.add(a);
			}
		}
		return newestFirst(l, "create_time");
	}

	/** the person's offers that were accepted and that the person has not rated yet */
	static JSONObject assessGet(Req r) throws Exception {
		JSONObject p = r.needPerson();
		List<JSONObject> mine = ratingsOf("person_id", id(p));
		JSONArray pending = new JSONArray();
		for (JSONObject o : mine(r, "offers")) {
			if (o.optString("status").equals("1") && rated(p, o.optString("offer_id")) == null) {
				JSONObject x = rows(Collections.singletonList(o), "offer_id").get(0);
				pending.put(new JSONObject().put("offer_id", o.optString("offer_id"))
						.put("company_name", x.optString("company_name")).put("content", "录用岗位：" + x.optString("station")));
			}
		}
		return ok(new JSONObject().put("assess_count", String.valueOf(mine.size())).put("assesses", first3(rows(mine, "mine")))
				.put("offer", pending));
	}

	static JSONObject rated(JSONObject p, String offerId) throws JSONException {
		for (JSONObject a : ratingsOf("person_id", id(p))) {
			if (a.optString("offer_id").equals(offerId)) {
				return a;
			}
		}
		return null;
	}

	static JSONObject assessAssess(Req r) throws Exception {
		JSONObject p = r.needPerson();
		JSONObject o = one(r, "offers", "offer_id");
		String level = r.p("level");
		if (!level.equals("1") && !level.equals("2") && !level.equals("3")) {
			throw new Fail(0, "请选择评价等级");
		}
		if (!o.optString("status").equals("1")) {
			throw new Fail(0, "入职后才能评价该企业");
		}
		if (rated(p, o.optString("offer_id")) != null) {
			throw new Fail(0, "你已经评价过该企业");
		}
		JSONObject res = p.optJSONObject("resume");
		String name = res == null ? "" : res.optString("user_name");
		String phone = p.optString("mobile_phone");
		if (name.isEmpty()) {
			name = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "匿名用户";
		}
		JSONObject j = find("jobs", "job_id", o.optString("job_id"));
		String aid = String.valueOf(nextId()), time = now();
		arr("assesses").put(new JSONObject().put("assess_id", aid).put("person_id", id(p))
				.put("company_id", j == null ? "" : j.optString("company_id")).put("offer_id", o.optString("offer_id"))
				.put("user_name", name).put("photo", res == null ? "" : res.optString("photo")).put("level", level)
				.put("content", r.p("content")).put("create_time", time));
		JSONObject d = credit(p);
		d.put("time", time).put("assess_id", aid).put("totallevel", d.remove("level"));
		return ok(d, "评价成功");
	}

	/** the companies' ratings of the person, newest first; hidden until the person rated that offer */
	static List<JSONObject> belifs(JSONObject p) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : newestFirst(all("belifs"), "create_time")) {
			if (!b.optString("person_id").equals(id(p))) {
				continue;
			}
			JSONObject c = find("companies", "company_id", b.optString("company_id"));
			out.add(new JSONObject().put("assess_id", b.optString("assess_id")).put("offer_id", b.optString("offer_id"))
					.put("level", b.optString("level")).put("company_name", c == null ? "" : c.optString("company_name"))
					.put("create_time", b.optString("create_time")).put("content", b.optString("content"))
					.put("hidden_content", HIDDEN).put("is_blamed", b.optString("is_blamed", "0"))
					.put("is_hidden", rated(p, b.optString("offer_id")) == null ? "1" : "0"));
		}
		return out;
	}

	/** counts of the shown ratings; score by the common_level rule (good +2, neutral +1, bad -2) on the person's base score; the level from the score */
	static JSONObject credit(JSONObject p) throws JSONException {
		int[] n = new int[4];
		for (JSONObject b : belifs(p)) {
			if (b.optString("is_hidden").equals("0")) {
				n[num(b.optString("level"), 0) & 3]++;
			}
		}
		int score = Math.max(0, p.optInt("score") + 2 * n[1] + n[2] - 2 * n[3]);
		// the level is the number of common_score bands ("0-99" ... "1000以上") whose lower bound the
		// score reaches; a rise is new until belif_get is read
		int level = 0;
		for (JSONObject band : all("common_score")) {
			String low = band.optString("title").replaceAll("\\D.*", "");
			level += !low.isEmpty() && score >= Integer.parseInt(low) ? 1 : 0;
		}
		if (level > p.optInt("level", 1)) {
			p.put("level_new", true);
		}
		p.put("level", level);
		return new JSONObject().put("good_count", String.valueOf(n[1])).put("normal_count", String.valueOf(n[2]))
				.put("bad_count", String.valueOf(n[3])).put("score", String.valueOf(score))
				.put("level", String.valueOf(level));
	}

	/** the person's credit level, from the score */
	static int level(JSONObject p) throws JSONException {
		return credit(p).getInt("level");
	}

	static JSONObject belifGet(Req r) throws Exception {
		JSONObject p = r.needPerson();
		List<JSONObject> l = belifs(p);
		JSONObject d = credit(p);
		p.put("level_new", false);
		return ok(d.put("assesses", first3(l)).put("assess_count", l.size()));
	}

	static JSONObject belifBlame(Req r) throws Exception {
		JSONObject p = r.needPerson();
		for (JSONObject b : all("belifs")) {
			if (b.optString("person_id").equals(id(p)) && b.optString("assess_id").equals(r.p("assess_id"))) {
				if (!b.optString("is_blamed").equals("1")) {
					throw new Fail(0, "该评价不能申诉");
				}
				if (r.p("content").trim().isEmpty()) {
					throw new Fail(0, "请填写申诉内容");
				}
				b.put("is_blamed", "2").put("blame_content", r.p("content")).put("blame_time", now());
				return ok(new JSONObject(), "申诉成功");
			}
		}
		throw new Fail(0, "该评价不存在");
	}
}
