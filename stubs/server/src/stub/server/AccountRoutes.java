/*
 * The stand-in backend's account endpoints: verification codes, registering, logging in
 * (password or code), QQ sign-in and binding, the profile, favourite sports, configuration.
 */
package stub.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(final LedongServer s) {
		s.route("/userinfo/sendRegSms", r -> {
			if ("register".equals(r.p("type")) && s.users().containsKey(r.p("tel"))) {
				throw new LedongServer.ApiError(LedongServer.PHONE_REGISTERED, "该手机号已注册");
			}
			if (!r.p("tel").matches("1\\d{10}")) {
				throw new LedongServer.ApiError(LedongServer.BAD_CODE, "手机号格式不正确");
			}
			return map("vssid", s.sendSms(r.p("tel")));
		});
		s.route("/comm/CheckVerifyCode", r -> {
			if (s.users().containsKey(r.p("tel"))) {
				throw new LedongServer.ApiError(LedongServer.PHONE_REGISTERED, "该手机号已注册");
			}
			s.checkSms(r.p("tel"), r.p("vssid"), r.p("vcode"));
			return map("vssid", Integer.parseInt(r.p("vssid")));
		});
		s.route("/userinfo/adduser", r -> {
			if (s.users().containsKey(r.p("tel"))) {
				throw new LedongServer.ApiError(LedongServer.PHONE_REGISTERED, "该手机号已注册");
			}
			s.checkSms(r.p("tel"), r.p("vssid"), r.p("vcode"));
			newUser(s, r.p("tel"), r.p("passwd"));
			return null;
		});
		s.route("/userinfo/smsLogin", r -> {
			Map<String, Object> u = s.users().get(r.p("tel"));
			if (r.has("vssid")) {
				s.checkSms(r.p("tel"), r.p("vssid"), r.p("passwd"));
				if (u == null) {
					u = newUser(s, r.p("tel"), "");
				}
			} else {
				u = checkPassword(u, LedongServer.md5(r.p("passwd")));
			}
			s.login(r, u);
			return map("uid", u.get("uid"));
		});
		s.route("/userinfo/login", r -> {
			Map<String, Object> u = checkPassword(s.users().get(r.p("tel")), r.p("passwd"));
			s.login(r, u);
			return userInfo(s, u);
		});
		s.route("/userinfo/GetUserinfo", r -> userInfo(s, s.user(r)));
		s.route("/userinfo/UpdateLocation", r -> {
			Map<String, Object> u = s.user(r);
			u.put("lon", r.p("lon"));
			u.put("lat", r.p("lat"));
			return null;
		});
		s.route("/userinfo/UpdateUserinfo", r -> {
			Map<String, Object> u = s.user(r);
			if (!r.has("nick_name")) {
				throw new LedongServer.ApiError(LedongServer.BAD_STATE, "请填写昵称");
			}
			u.put("name", r.p("nick_name"));
			u.put("gender", r.p("sex"));
			u.put("year", r.p("birthday"));
			for (String key : new String[] { "height", "weight", "signature" }) {
				u.put(key, r.p(key));
			}
			if (r.has("avatar")) {
				u.put("head_pic", r.p("avatar"));
			}
			u.put("state", "1");
			return userInfo(s, u);
		});
		s.route("/userinfo/ResetPassword", r -> {
			Map<String, Object> u = s.users().get(r.p("tel"));
			if (u == null) {
				throw new LedongServer.ApiError(LedongServer.NO_SUCH_USER, "该用户不存在");
			}
			s.checkSms(r.p("tel"), r.p("vssid"), r.p("vcode"));
			u.put("passwd", r.p("passwd"));
			return null;
		});
		s.route("/userinfo/qqlogin", r -> {
			for (Map<String, Object> u : s.users().values()) {
				if (r.p("openid").equals(u.get("open_id"))) {
					s.login(r, u);
					Map<String, Object> info = userInfo(s, u);
					info.put("login", "1");
					return info;
				}
			}
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("login", "0");
			info.put("open_id", r.p("openid"));
			info.put("access_token", r.p("access_token"));
			return info;
		});
		s.route("/userinfo/BindThirdLogin", r -> {
			s.checkSms(r.p("tel"), r.p("vssid"), r.p("vcode"));
			Map<String, Object> u = s.users().get(r.p("tel"));
			if (u == null) {
				u = newUser(s, r.p("tel"), "");
				u.put("name", r.p("nick_name"));
			}
			if (r.has("head_pic")) {
				u.put("head_pic", r.p("head_pic"));
			}
			u.put("open_id", r.p("open_id"));
			s.login(r, u);
			return userInfo(s, u);
		});
		s.route("/userinfo/GetBalance", r -> map("balance", s.user(r).get("balance")));
		s.route("/preference/userpreference/GetUserPrefStatus",
				r -> map("status", s.user(r).get("sports") == null ? 0 : 1));
		s.route("/preference/userpreference/SetUserPref", r -> {
			Map<String, Object> u = s.user(r);
			if (!r.has("sport_ids")) {
				throw new LedongServer.ApiError(LedongServer.BAD_STATE, "请至少选择一项运动");
			}
			u.put("sports", r.p("sport_ids"));
			return null;
		});
		s.route("/preference/userpreference/GetTrainTypeList", r -> s.data().get("sport_types"));
		s.route("/ledongconfig/GetGlobalConf", r -> {
			Map<String, Object> conf = new LinkedHashMap<String, Object>();
			conf.put("city_list", s.data().get("cities"));
			conf.put("sport_types", s.data().get("sport_types"));
			conf.put("coach_sort", s.data().get("coach_sort"));
			conf.put("coach_filter", s.data().get("coach_filter"));
			return conf;
		});
		s.route("/ledongconfig/GetVersionInfo", r -> s.data().get("version"));
		s.route("/ledongconfig/GetH5Config", r -> s.data().get("h5_links"));
	}

	static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static Map<String, Object> newUser(LedongServer s, String tel, String passwd) {
		Map<String, Object> u = new HashMap<String, Object>();
		u.put("uid", "u" + s.newId());
		u.put("tel", tel);
		u.put("passwd", passwd);
		u.put("name", tel.substring(0, 3) + "****" + tel.substring(7));
		u.put("state", "0");
		u.put("balance", "0");
		s.users().put(tel, u);
		return u;
	}

	private static Map<String, Object> checkPassword(Map<String, Object> u, String passwdMd5) throws LedongServer.ApiError {
		if (u == null) {
			throw new LedongServer.ApiError(LedongServer.NO_SUCH_USER, "该用户不存在");
		}
		if ("".equals(u.get("passwd")) || !u.get("passwd").equals(passwdMd5)) {
			throw new LedongServer.ApiError(LedongServer.WRONG_PASSWORD, "密码错误");
		}
		return u;
	}

	static Map<String, Object> userInfo(LedongServer s, Map<String, Object> u) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "uid", "sid", "name", "tel", "gender", "year", "height", "weight", "signature",
				"state", "open_id" }) {
			info.put(key, u.get(key));
		}
		info.put("nick_name", u.get("name"));
		info.put("is_coach", "0");
		info.put("pic_fix", s.data().get("pic_fix").getAsString());
		info.put("head_pic_url", u.get("head_pic"));
		info.put("head_pic_url_full_path",
				u.get("head_pic") == null ? null : s.data().get("pic_fix").getAsString() + u.get("head_pic"));
		return info;
	}
}
