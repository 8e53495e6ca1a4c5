/*
 * The stand-in backend's deal endpoints (creating, reading, cancelling, confirming and rating
 * deals, coupons, payment information, sharing, group chat) and the messages, check-ins and
 * picture uploads of the logged-in user.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DealRoutes {
	static final String TO_CONFIRM = "1";
	static final String TO_PAY = "2";
	static final String DONE = "3";
	static final String CANCELLED = "4";

	private DealRoutes() {
	}

	static void register(final LedongServer s) {
		LedongServer.Handler createCoachDeal = r -> {
			Map<String, Object> u = s.user(r);
			Map<String, Object> deal = new LinkedHashMap<String, Object>();
			int price = Integer.MAX_VALUE;
			if (r.has("coach_id")) {
				JsonObject coach = CatalogRoutes.coach(s, r.p("coach_id"));
				price = coach.get("price_1v1").getAsInt();
				deal.put("coach_name", coach.get("name").getAsString());
				deal.put("coach_level", coach.get("coach_level").getAsString());
				deal.put("coach_train_age", coach.get("train_age").getAsString());
				deal.put("coach_head_pic_url_full_path", coach.get("head_pic_url_full_path").getAsString());
				deal.put("course_name", sportName(s, coach.get("train_flag").getAsString()));
			} else {
				// a quick order: the lowest price of the sport's coaches in the city
				for (JsonObject coach : CatalogRoutes.filterCoaches(s, r)) {
					price = Math.min(price, coach.get("price_1v1").getAsInt());
				}
				if (price == Integer.MAX_VALUE) {
					throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有找到合适的教练");
				}
				deal.put("coach_name", "快速预约");
				deal.put("course_name", sportName(s, r.p("triantype")));
			}
			price *= "2".equals(r.p("class_type")) ? 2 : 1;
			price = Math.max(0, price - useCoupon(s, u, r.p("coupon_id")));
			deal.put("deal_type", "1");
			return AccountRoutes.map("deal_id", newDeal(s, u, deal, price, r.params.get("tag")));
		};
		LedongServer.Handler createTrainDeal = r -> {
			Map<String, Object> u = s.user(r);
			JsonObject course = CatalogRoutes.course(s, r.p("train_id"));
			if ("0".equals(course.get("student_left").getAsString())) {
				throw new LedongServer.ApiError(LedongServer.BAD_STATE, "名额已满");
			}
			JsonObject firstClass = course.getAsJsonArray("class_list").get(0).getAsJsonObject();
			Map<String, Object> deal = new LinkedHashMap<String, Object>();
			deal.put("coach_name", firstClass.get("coach_name").getAsString());
			deal.put("coach_level", firstClass.get("coach_level").getAsString());
			deal.put("coach_train_age", firstClass.get("coach_trian_age").getAsString());
			deal.put("coach_head_pic_url_full_path", firstClass.get("coach_head_pic").getAsString());
			deal.put("course_name", course.get("name").getAsString());
			deal.put("deal_type", "4");
			deal.put("sub_id", r.p("train_id"));
			deal.put("tel", r.p("tel"));
			return AccountRoutes.map("deal_id", newDeal(s, u, deal, course.get("price").getAsInt(), r.params.get("tag")));
		};
		s.route("/deal/CreateDeal", createCoachDeal);
		s.route("/traindeal/user/CreateDeal", createTrainDeal);
		s.route("/deal2/userdeal/CreateDeal", createTrainDeal);
		LedongServer.Handler info = r -> deal(s, r);
		s.route("/traindeal/user/GetDealInfo", info);
		s.route("/deal2/userdeal/GetDealInfo", info);
		LedongServer.Handler cancel = r -> move(deal(s, r), TO_PAY, CANCELLED, "订单不能取消");
		s.route("/traindeal/user/CancelDeal", cancel);
		s.route("/deal2/userdeal/CancelDeal", cancel);
		s.route("/deal2/userdeal/ConfirmDeal", r -> move(deal(s, r), TO_CONFIRM, DONE, "订单还不能确认"));
		s.route("/deal/CompleteDeal", r -> {
			Map<String, Object> deal = deal(s, r);
			deal.put("star", r.p("star"));
			deal.put("remark", r.p("remark"));
			deal.put("msg", r.p("msg"));
			return move(deal, TO_CONFIRM, DONE, "订单还不能确认");
		});
		s.route("/deal/GetDealList", r -> {
			String uid = (String) s.user(r).get("uid");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (s.deals()) {
				for (Map<String, Object> d : s.deals().values()) {
					if (uid.equals(d.get("uid")) && (!r.has("deal_state") || r.p("deal_state").equals(d.get("deal_state")))) {
						list.add(d);
					}
				}
			}
			if (list.isEmpty()) {
				throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "暂无订单");
			}
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("sum", list.size());
			body.put("deal_list", LedongServer.page(list, r.num("page", 1), r.num("num", 10)));
			return body;
		});
		s.route("/deal2/userdeal/GetDealShareInfo", r -> {
			Map<String, Object> deal = deal(s, r);
			JsonObject share = s.data().getAsJsonObject("share").deepCopy();
			share.addProperty("detail", deal.get("course_name") + "，" + share.get("detail").getAsString());
			share.addProperty("url", share.get("url").getAsString() + "?deal_id=" + deal.get("deal_id"));
			share.addProperty("head_pic_url", (String) deal.get("coach_head_pic_url_full_path"));
			return share;
		});
		s.route("/coupon/GetCouponList", r -> {
			Object used = s.user(r).get("used_coupons");
			List<JsonObject> coupons = new ArrayList<JsonObject>();
			for (JsonObject c : s.array("coupons")) {
				if (used == null || !((List<?>) used).contains(c.get("coupon_id").getAsString())) {
					coupons.add(c);
				}
			}
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("sum", "" + coupons.size());
			body.put("coupon_list", LedongServer.toArray(LedongServer.page(coupons, r.num("page", 1), r.num("num", 10))));
			return body;
		});
		s.route("/pay/getalipayinfo", r -> {
			Map<String, Object> deal = payable(deal(s, r));
			return AccountRoutes.map("payinfo", "out_trade_no=" + deal.get("deal_id") + "&total_fee=" + deal.get("price"));
		});
		s.route("/pay/GetWxAppPayInfo", r -> {
			Map<String, Object> deal = payable(deal(s, r));
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("appid", "YOUR_WX_APP_ID");
			body.put("partnerid", "stand-in");
			body.put("prepayid", "prepay" + deal.get("deal_id"));
			body.put("noncestr", LedongServer.md5("" + deal.get("deal_id")).substring(0, 16));
			body.put("package", "Sign=WXPay");
			body.put("timestamp", (int) (System.currentTimeMillis() / 1000));
			body.put("sign", LedongServer.md5(deal.get("deal_id") + ":" + deal.get("price")));
			return body;
		});
		s.route("/chat/GetGroupInfo", r -> {
			if (!r.has("sub_id")) {
				throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有群聊");
			}
			return AccountRoutes.map("group_info", AccountRoutes.map("group_id", "group_" + r.p("sub_id")));
		});
		s.route("/banner/GetPaypageBanner", r -> s.data().get("paypage_banner"));
		s.route("/appconfig/GetDealRemarkList", r -> AccountRoutes.map("remark_list", s.data().get("remark_list").getAsString()));
		registerMessages(s);
	}

	private static void registerMessages(final LedongServer s) {
		s.route("/Message/GetPushMsg", r -> {
			List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.messagesOf((String) s.user(r).get("uid"))) {
				if (Boolean.TRUE.equals(m.remove("unpushed"))) {
					pushes.add(m);
				}
			}
			return AccountRoutes.map("msg_list", pushes);
		});
		s.route("/Message/GetRemindMsgInfo", r -> AccountRoutes.map("msg_count", s.unreadMessages((String) s.user(r).get("uid"))));
		s.route("/Message/GetCenterMsgList", r -> AccountRoutes.map("msg_list",
				LedongServer.page(s.messagesOf((String) s.user(r).get("uid")), r.num("page", 1), r.num("num", 10))));
		s.route("/Message/SetCenterMsgRead", r -> {
			for (Map<String, Object> m : s.messagesOf((String) s.user(r).get("uid"))) {
				if (r.p("msg_id").equals(m.get("msg_id"))) {
					m.put("is_read", "1");
					return null;
				}
			}
			throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有这条消息");
		});
		LedongServer.Handler punch = r -> {
			Map<String, Object> u = s.user(r);
			if (!r.has("punch_content") && !r.has("punch_pic_list")) {
				throw new LedongServer.ApiError(LedongServer.BAD_STATE, "请至少上传一张图片或写一段文字");
			}
			Map<String, String> p = new LinkedHashMap<String, String>(r.params);
			p.put("uid", (String) u.get("uid"));
			p.put("punch_id", r.has("punch_id") ? r.p("punch_id") : s.newId());
			synchronized (s.punches()) {
				s.punches().add(p);
			}
			return AccountRoutes.map("punch_id", p.get("punch_id"));
		};
		s.route("/ffitpunch/CreatePunch", punch);
		s.route("/ffitpunch/UpdatePunch", punch);
		s.route("/fileinfo/uploadpic", r -> {
			s.user(r);
			byte[] pic = r.files.get("pic");
			if (pic == null || pic.length == 0) {
				throw new LedongServer.ApiError(LedongServer.BAD_STATE, "没有收到图片");
			}
			String name = "upload" + s.newId() + ".jpg";
			s.uploads().put(name, pic);
			return AccountRoutes.map("pic_name", name);
		});
	}

	/** Keeps the deal (its coach, course, type and sub id already in it) as the user's, to pay. */
	private static String newDeal(LedongServer s, Map<String, Object> u, Map<String, Object> deal, int price, String tag) {
		deal.put("deal_id", s.newId());
		deal.put("uid", u.get("uid"));
		deal.put("price", "" + price);
		deal.put("tag", tag);
		deal.put("deal_state", TO_PAY);
		synchronized (s.deals()) {
			s.deals().put((String) deal.get("deal_id"), deal);
		}
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("msg_id", s.newId());
		msg.put("title", "订单已创建");
		msg.put("content", deal.get("course_name") + "，请尽快付款");
		msg.put("tips", "订单已创建");
		msg.put("skip_type", 3);
		msg.put("skip_value", deal.get("deal_id"));
		msg.put("is_read", "0");
		msg.put("unpushed", true);
		s.messagesOf((String) u.get("uid")).add(msg);
		return (String) deal.get("deal_id");
	}

	private static String sportName(LedongServer s, String sportId) throws LedongServer.ApiError {
		for (JsonObject sport : s.array("sport_types")) {
			if (sport.get("id").getAsString().equals(sportId)) {
				return sport.get("name").getAsString();
			}
		}
		throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有这项运动");
	}

	private static Map<String, Object> deal(LedongServer s, LedongServer.Req r) throws LedongServer.ApiError {
		Map<String, Object> u = s.user(r);
		Map<String, Object> deal;
		synchronized (s.deals()) {
			deal = s.deals().get(r.p("deal_id"));
		}
		if (deal == null || !deal.get("uid").equals(u.get("uid"))) {
			throw new LedongServer.ApiError(LedongServer.NOTHING_FOUND, "没有这个订单");
		}
		return deal;
	}

	private static Map<String, Object> move(Map<String, Object> deal, String from, String to, String refusal)
			throws LedongServer.ApiError {
		if (!from.equals(deal.get("deal_state"))) {
			throw new LedongServer.ApiError(LedongServer.BAD_STATE, refusal);
		}
		deal.put("deal_state", to);
		return deal;
	}

	private static Map<String, Object> payable(Map<String, Object> deal) throws LedongServer.ApiError {
		if (!TO_PAY.equals(deal.get("deal_state"))) {
			throw new LedongServer.ApiError(LedongServer.BAD_STATE, "订单不能支付");
		}
		return deal;
	}

	/** Marks the user's coupon used and returns its value; an unknown or used one is worth 0. */
	@SuppressWarnings("unchecked")
	private static int useCoupon(LedongServer s, Map<String, Object> u, String couponId) {
		List<String> used = (List<String>) u.get("used_coupons");
		if (used == null) {
			used = new ArrayList<String>();
			u.put("used_coupons", used);
		}
		for (JsonElement c : s.data().getAsJsonArray("coupons")) {
			if (c.getAsJsonObject().get("coupon_id").getAsString().equals(couponId) && !used.contains(couponId)) {
				used.add(couponId);
				return c.getAsJsonObject().get("card_value").getAsInt();
			}
		}
		return 0;
	}
}
