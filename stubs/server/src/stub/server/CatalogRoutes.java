/*
 * The stand-in backend's catalogue endpoints: coaches and partners (lists, filters, detail,
 * search, the shake), banners and courses.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CatalogRoutes {
	private CatalogRoutes() {
	}

	static void register(final LedongServer s) {
		s.route("/coachinfo/GetCoachList", r -> coachPage(s, r, filterCoaches(s, r)));
		s.route("/poi/get_recommend", r -> {
			List<JsonObject> list = filterCoaches(s, r);
			list.sort(Comparator.comparing((JsonObject c) -> -c.get("star").getAsFloat()));
			return coachPage(s, r, list);
		});
		s.route("/coachinfo/SearchCoach", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : s.array("coaches")) {
				if (r.has("keyword") && c.get("name").getAsString().contains(r.p("keyword"))) {
					list.add(c);
				}
			}
			return coachPage(s, r, list);
		});
		s.route("/coachinfo/GetCoachInfo", r -> coach(s, r.p("coach_id")));
		s.route("/banner/GetBannerListAndCoachInfo", r -> {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("count", "" + filterCoaches(s, r).size());
			body.put("banner_list", s.data().get("banners"));
			return body;
		});
		s.route("/partner/GetRecommendPartner", r -> {
			Map<String, Object> body = coachPage(s, r, partners(s, r));
			body.put("sum", "" + body.get("sum"));
			return body;
		});
		s.route("/partner/GetPartnerList", r -> {
			List<JsonObject> list = partners(s, r);
			List<JsonObject> page = LedongServer.page(list, r.num("page", 1), 3);
			if (page.isEmpty()) {
				throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有更多了");
			}
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("sum", list.size());
			body.put("num", page.size());
			body.put("coachlist", LedongServer.toArray(page));
			return body;
		});
		s.route("/traininfo/GetTrainInfoList", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : s.array("courses")) {
				if ((!r.has("city_id") || r.p("city_id").equals(c.get("city_id").getAsString()))
						&& (!r.has("train_type") || r.p("train_type").equals(c.get("train_type").getAsString()))
						&& (!r.has("class_type") || r.p("class_type").equals(c.get("class_type").getAsString()))
						&& (!r.has("student_type") || r.p("student_type").equals(c.get("student_type").getAsString()))) {
					list.add(c);
				}
			}
			if (list.isEmpty()) {
				throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有找到相关课程");
			}
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("sum", "" + list.size());
			body.put("coachlist", LedongServer.toArray(LedongServer.page(list, r.num("page", 1), r.num("num", 10))));
			return body;
		});
		s.route("/traininfo/GetTrainInfo", r -> course(s, r.p("train_id")));
	}

	static JsonObject coach(LedongServer s, String coachId) throws LedongServer.ApiError {
		for (JsonObject c : s.array("coaches")) {
			if (c.get("coach_id").getAsString().equals(coachId)) {
				JsonObject full = c.deepCopy();
				full.addProperty("head_pic_url_full_path", s.data().get("pic_fix").getAsString() + c.get("head_pic_url").getAsString());
				return full;
			}
		}
		throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有这位教练");
	}

	static JsonObject course(LedongServer s, String trainId) throws LedongServer.ApiError {
		for (JsonObject c : s.array("courses")) {
			if (c.get("id").getAsString().equals(trainId)) {
				return c;
			}
		}
		throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有这个课程");
	}

	/**
	 * Coaches of the city (or of the area, a district's id starting with its area's), sport, sex and level asked for; sort 2 puts the highest level
	 * first, 3 the lowest price; filter is a bit mask: 1 door-to-door, 2 fixed place, 4 women,
	 * 8 four stars or more.
	 */
	static List<JsonObject> filterCoaches(LedongServer s, LedongServer.Req r) {
		String level = r.has("coach_level") ? r.p("coach_level") : r.p("level");
		int filter = r.num("filter", 0);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.array("coaches")) {
			boolean area = r.has("area") && !r.p("area").equals(r.p("city_id")) && !"-1".equals(r.p("area"));
			if ((area ? r.p("area").startsWith(c.get("area").getAsString())
					: !r.has("city_id") || r.p("city_id").equals(c.get("city_id").getAsString()))
					&& (!r.has("triantype") || r.p("triantype").equals(c.get("train_flag").getAsString()))
					&& (!r.has("gender") || r.p("gender").equals(c.get("gender").getAsString()))
					&& (level.isEmpty() || "0".equals(level) || level.equals(c.get("coach_level").getAsString()))
					&& ((filter & 1) == 0 || "1".equals(c.get("is_d2d").getAsString()))
					&& ((filter & 2) == 0 || "1".equals(c.get("enable_fixed").getAsString()))
					&& ((filter & 4) == 0 || "2".equals(c.get("gender").getAsString()))
					&& ((filter & 8) == 0 || c.get("star").getAsFloat() >= 4)) {
				list.add(c);
			}
		}
		if (r.num("sort", 1) == 2) {
			list.sort(Comparator.comparing((JsonObject c) -> -c.get("coach_level").getAsInt()));
		} else if (r.num("sort", 1) == 3) {
			list.sort(Comparator.comparing((JsonObject c) -> c.get("price_1v1").getAsInt()));
		}
		return list;
	}

	/** Partners (level 1) of the city, sex and sport asked for. */
	private static List<JsonObject> partners(LedongServer s, LedongServer.Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.array("coaches")) {
			if ("1".equals(c.get("coach_level").getAsString())
					&& (!r.has("city_id") || r.p("city_id").equals(c.get("city_id").getAsString()))
					&& (!r.has("coach_gender") || r.p("coach_gender").equals(c.get("gender").getAsString()))
					&& (!r.has("train_type") || r.p("train_type").equals(c.get("train_flag").getAsString()))) {
				list.add(c);
			}
		}
		return list;
	}

	private static Map<String, Object> coachPage(LedongServer s, LedongServer.Req r, List<JsonObject> list)
			throws LedongServer.ApiError {
		if (list.isEmpty()) {
			throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有找到合适的教练");
		}
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (JsonObject c : LedongServer.page(list, r.num("page", 1), r.num("num", 10))) {
			page.add(coach(s, c.get("coach_id").getAsString()));
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("sum", list.size());
		body.put("pic_fix", s.data().get("pic_fix").getAsString());
		body.put("coachlist", LedongServer.toArray(page));
		return body;
	}
}
