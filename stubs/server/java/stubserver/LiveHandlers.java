// Replacement for the app's back-end servers, for tests and the start command: the live broadcast
// endpoints (VMS /admin/api/v2/associated/... and /admin/lottery/..., ECM /ecm/terminal/live):
// detail and access, guest phone check and pre-registration, likes, questionnaires, lotteries.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The lives are the seed's "lives" (a live with isPreRegister 1 carries its "register" form);
 * likes, questionnaires and lotteries of a live are under "liveExtras".{id}. Guests verified by
 * phone are kept under "liveGuests" by their live token: {userId, phone, liveId, name once registered}.
 */
public final class LiveHandlers {
    private LiveHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("POST", "/admin/api/v2/associated/getLiveDetail", r -> {
            JsonObject live = live(st, str(r.json(), "id"));
            return live == null ? result(VmsHandlers.FAIL, "直播不存在", null) : result(0, "success", detail(s, live));
        });
        // raw {domain: "[{palt, type, url, pre, suffix}]"}: the app plays url + pre + id + suffix + ".flv"
        s.route("GET", "/ecm/terminal/live", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("domain", "[{\"palt\":\"android\",\"type\":\"flv\",\"url\":\"" + s.httpBase() + "/\",\"pre\":\"live/\",\"suffix\":\"\"}]");
            return o;
        });
        s.route("POST", "/admin/api/v2/associated/getLivePhoneCheckCode", r -> {
            String phone = str(r.json(), "phone");
            if (phone.isEmpty() || live(st, str(r.json(), "destId")) == null) {
                return result(VmsHandlers.FAIL, "手机号不能为空", null);
            }
            st.issueSms("live", phone);
            return result(0, "验证码已发送", null);
        });
        s.route("POST", "/admin/api/v2/associated/checkLivePhoneCode", r -> checkPhoneCode(st, r.json()));
        s.route("POST", "/admin/api/v2/associated/checkLiveToken", r -> {
            JsonObject guest = guest(st, str(r.json(), "token"));
            if (guest == null) {
                return result(VmsHandlers.FAIL, "身份已失效", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", str(r.json(), "token"));
            return result(0, "success", data);
        });
        // code 1 = registered, message = the name given at registration
        s.route("POST", "/admin/api/v2/associated/checkLiveRegister", r -> {
            JsonObject guest = guest(st, str(r.json(), "token"));
            boolean registered = guest != null && guest.has("name") && str(guest, "liveId").equals(str(r.json(), "destId"));
            return registered ? result(1, str(guest, "name"), null) : result(0, "", null);
        });
        s.route("POST", "/admin/api/v2/associated/getLiveRegister", r -> {
            JsonObject live = live(st, str(r.json(), "id"));
            return live == null || !live.has("register") ? result(VmsHandlers.FAIL, "无预注册信息", null)
                    : result(0, "success", live.get("register"));
        });
        s.route("GET", "/admin/api/v2/associated/getProvinceList", r -> result(0, "success", st.seed.get("provinces")));
        s.route("POST", "/admin/api/v2/associated/answerLiveRegister", r -> answerRegister(st, r.json()));
        s.route("POST", "/admin/api/v2/associated/thumbsUp", r -> thumbsUp(st, r.json()));
        s.route("POST", "/admin/api/v2/associated/getTodoLiveSatis", r -> todoQuestionnaires(st, r.json()));
        s.route("POST", "/admin/api/v2/associated/getLiveSatis", r -> {
            JsonObject q = find(extras(st, str(r.json(), "destId")), "questionnaires", str(r.json(), "id"));
            return q == null ? result(VmsHandlers.FAIL, "问卷不存在", null) : result(0, "success", q);
        });
        s.route("POST", "/admin/api/v2/associated/answerLiveSatis", r -> answerQuestionnaire(st, r.json()));
        s.route("POST", "/admin/lottery/getInitializeConfig", r -> lotteryConfig(st, r.json()));
        s.route("POST", "/admin/lottery/lotteryDraw", r -> {
            JsonObject drawn = draw(st, r.json());
            if (drawn.get("code").getAsInt() == 0) {
                s.signal.toViewers(str(r.json(), "liveId"), lotteryLog(s, str(r.json(), "liveId"), str(r.json(), "activityId")));
            }
            return drawn;
        });
    }

    /**
     * The live-operate message that tells viewers a lottery's winners, as the ECM socket sends it after a draw:
     * {operate: "lottery_info", live_id, data: {action: "log", activityId, activityName, lotteryLogListInfo: [{phone, name}]}}.
     */
    public static String lotteryLog(StubServer s, String liveId, String activityId) {
        synchronized (LiveHandlers.class) {
            JsonObject lottery = find(extras(s.store, liveId), "lotteries", activityId);
            JsonObject data = new JsonObject();
            data.addProperty("action", "log");
            data.addProperty("activityId", activityId);
            data.addProperty("activityName", str(lottery, "name"));
            data.add("lotteryLogListInfo", lottery.get("winners"));
            JsonObject o = new JsonObject();
            o.addProperty("operate", "lottery_info");
            o.addProperty("live_id", liveId);
            o.add("data", data);
            return o.toString();
        }
    }

    /** The likes a live has on the server. */
    public static int likes(StubServer s, String liveId) {
        synchronized (LiveHandlers.class) {
            JsonObject extras = extras(s.store, liveId);
            return extras.has("likes") ? extras.get("likes").getAsInt() : 0;
        }
    }

    private static JsonObject live(Store st, String id) {
        for (JsonElement e : st.seed.getAsJsonArray("lives")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The live as the detail gives it: its share link and an authorised list (empty = anyone). */
    private static JsonObject detail(StubServer s, JsonObject live) {
        JsonObject d = live.deepCopy();
        d.remove("register");
        d.addProperty("url", s.httpsBase() + "/live?confId=" + str(live, "id"));
        if (!d.has("authorizedList")) {
            d.add("authorizedList", new JsonArray());
        }
        return d;
    }

    private static JsonObject extras(Store st, String liveId) {
        JsonObject all = st.seed.getAsJsonObject("liveExtras");
        if (!all.has(liveId)) {
            all.add(liveId, new JsonObject());
        }
        return all.getAsJsonObject(liveId);
    }

    private static JsonObject find(JsonObject owner, String list, String id) {
        for (JsonElement e : owner.has(list) ? owner.getAsJsonArray(list) : new JsonArray()) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject guests(Store st) {
        if (!st.seed.has("liveGuests")) {
            st.seed.add("liveGuests", new JsonObject());
        }
        return st.seed.getAsJsonObject("liveGuests");
    }

    private static synchronized JsonObject guest(Store st, String token) {
        return token.isEmpty() ? null : guests(st).getAsJsonObject(token);
    }

    /** {phone, checkCode, destId}: a guest of this live, {token, userId}. */
    private static Object checkPhoneCode(Store st, JsonObject b) {
        String phone = str(b, "phone");
        if (!st.checkSms("live", phone, str(b, "checkCode"))) {
            return result(VmsHandlers.FAIL, "验证码错误", null);
        }
        JsonObject guest = new JsonObject();
        guest.addProperty("userId", "g" + Store.random(4));
        guest.addProperty("phone", phone);
        guest.addProperty("liveId", str(b, "destId"));
        String token = Store.random(16);
        synchronized (LiveHandlers.class) {
            guests(st).add(token, guest);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userId", str(guest, "userId"));
        return result(0, "success", data);
    }

    /** {fkSatisfaction, token, resultDetailList: [{id, result}]}: every required answer given; the "name" answer names the guest. */
    private static synchronized Object answerRegister(Store st, JsonObject b) {
        JsonObject guest = guest(st, str(b, "token"));
        JsonObject live = guest == null ? null : live(st, str(guest, "liveId"));
        if (live == null || !live.has("register") || !str(live.getAsJsonObject("register"), "id").equals(str(b, "fkSatisfaction"))) {
            return result(VmsHandlers.FAIL, "身份已失效", null);
        }
        JsonObject answers = answers(b);
        String name = str(guest, "phone");
        for (JsonElement e : live.getAsJsonObject("register").getAsJsonArray("satisfactionDetailList")) {
            JsonObject q = e.getAsJsonObject();
            String answer = str(answers, str(q, "id"));
            if (q.get("isRequired").getAsInt() == 1 && answer.isEmpty()) {
                return result(VmsHandlers.FAIL, str(q, "subject") + "不能为空", null);
            }
            if ("name".equals(str(q, "caseType")) && !answer.isEmpty()) {
                name = answer;
            }
        }
        guest.addProperty("name", name);
        return result(0, "success", null);
    }

    private static JsonObject answers(JsonObject b) {
        JsonObject answers = new JsonObject();
        for (JsonElement e : b.has("resultDetailList") ? b.getAsJsonArray("resultDetailList") : new JsonArray()) {
            answers.addProperty(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "result").replace(",", "").isEmpty()
                    ? "" : str(e.getAsJsonObject(), "result"));
        }
        return answers;
    }

    /** {fkLive, count}: adds the count (0 only reads); raw {code, data: {totalCount}}. */
    private static synchronized Object thumbsUp(Store st, JsonObject b) {
        if (live(st, str(b, "fkLive")) == null) {
            return result(VmsHandlers.FAIL, "直播不存在", null);
        }
        JsonObject extras = extras(st, str(b, "fkLive"));
        int total = (extras.has("likes") ? extras.get("likes").getAsInt() : 0) + Math.max(0, b.has("count") ? b.get("count").getAsInt() : 0);
        extras.addProperty("likes", total);
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", total);
        return result(0, "success", data);
    }

    /** Who answers or draws: the user id, else the live token's guest, else the terminal. */
    private static String who(Store st, JsonObject b, String idField) {
        if (!str(b, idField).isEmpty()) {
            return str(b, idField);
        }
        JsonObject guest = guest(st, str(b, "token"));
        return guest != null ? str(guest, "userId") : str(b, "terminalName");
    }

    /** {destId, createUserId, token, terminalName}: the live's questionnaires this viewer has not answered; [{id}]. */
    private static synchronized Object todoQuestionnaires(Store st, JsonObject b) {
        String viewer = who(st, b, "createUserId");
        JsonArray todo = new JsonArray();
        for (JsonElement e : extras(st, str(b, "destId")).has("questionnaires")
                ? extras(st, str(b, "destId")).getAsJsonArray("questionnaires") : new JsonArray()) {
            JsonObject q = e.getAsJsonObject();
            if (!q.has("answered") || !q.getAsJsonObject("answered").has(viewer)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(q, "id"));
                todo.add(item);
            }
        }
        return result(0, "success", todo);
    }

    /** {fkSatisfaction, destId, createUserId, token, terminalName, resultDetailList}: once per viewer; data names the lottery it opens. */
    private static synchronized Object answerQuestionnaire(Store st, JsonObject b) {
        JsonObject extras = extras(st, str(b, "destId"));
        JsonObject q = find(extras, "questionnaires", str(b, "fkSatisfaction"));
        if (q == null) {
            return result(VmsHandlers.FAIL, "问卷不存在", null);
        }
        String viewer = who(st, b, "createUserId");
        if (q.has("answered") && q.getAsJsonObject("answered").has(viewer)) {
            return result(VmsHandlers.FAIL, "您已提交过该问卷", null);
        }
        JsonObject answers = answers(b);
        for (JsonElement e : q.getAsJsonArray("satisfactionDetailList")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("isRequired").getAsInt() == 1 && str(answers, str(item, "id")).isEmpty()) {
                return result(VmsHandlers.FAIL, str(item, "subject") + "不能为空", null);
            }
        }
        if (!q.has("answered")) {
            q.add("answered", new JsonObject());
        }
        q.getAsJsonObject("answered").add(viewer, answers);
        JsonObject lottery = find(extras, "lotteries", str(q, "activityId"));
        JsonObject data = new JsonObject();
        if (lottery != null) {
            data.addProperty("activityId", str(lottery, "id"));
            data.addProperty("activityName", str(lottery, "name"));
            data.addProperty("launchLottery", lottery.get("status").getAsInt() == 1);
        }
        return result(0, "提交成功", data);
    }

    /** {liveId, liveUserId, status, activityId}: the open lotteries (status 1) this viewer has not drawn; {initialLotteryConfigList: [{lotteryAwardActivity: {id, name}}]}. */
    private static synchronized Object lotteryConfig(Store st, JsonObject b) {
        JsonArray list = new JsonArray();
        String drawer = str(b, "liveUserId");
        for (JsonElement e : extras(st, str(b, "liveId")).has("lotteries")
                ? extras(st, str(b, "liveId")).getAsJsonArray("lotteries") : new JsonArray()) {
            JsonObject lottery = e.getAsJsonObject();
            boolean wanted = str(b, "activityId").isEmpty() || str(b, "activityId").equals(str(lottery, "id"));
            boolean drawn = lottery.has("drawn") && lottery.getAsJsonObject("drawn").has(drawer);
            if (wanted && !drawn && str(lottery, "status").equals(str(b, "status"))) {
                JsonObject activity = new JsonObject();
                activity.addProperty("id", str(lottery, "id"));
                activity.addProperty("name", str(lottery, "name"));
                JsonObject award = new JsonObject();
                award.add("lotteryAwardActivity", activity);
                list.add(award);
            }
        }
        JsonObject data = new JsonObject();
        data.add("initialLotteryConfigList", list);
        return result(0, "success", data);
    }

    /** {liveId, liveUserId, userType, activityId}: one draw per viewer; the next prize left goes to the drawer, who joins the winners. */
    private static synchronized JsonObject draw(Store st, JsonObject b) {
        JsonObject lottery = find(extras(st, str(b, "liveId")), "lotteries", str(b, "activityId"));
        if (lottery == null || lottery.get("status").getAsInt() != 1) {
            return result(VmsHandlers.FAIL, "抽奖未开始或已结束", null);
        }
        String drawer = str(b, "liveUserId");
        if (!lottery.has("drawn")) {
            lottery.add("drawn", new JsonObject());
        }
        if (lottery.getAsJsonObject("drawn").has(drawer)) {
            return result(VmsHandlers.FAIL, "您已参与过本次抽奖", null);
        }
        JsonArray prizes = lottery.getAsJsonArray("prizes");
        String prize = prizes.isEmpty() ? "" : prizes.remove(0).getAsString();
        lottery.getAsJsonObject("drawn").addProperty(drawer, prize);
        JsonObject data = new JsonObject();
        if (!prize.isEmpty()) {
            JsonObject user = null;
            JsonObject guest = null;
            for (JsonElement u : st.seed.getAsJsonArray("users")) {
                user = "2".equals(str(b, "userType")) && str(u.getAsJsonObject(), "id").equals(drawer) ? u.getAsJsonObject() : user;
            }
            for (var g : guests(st).entrySet()) {
                guest = str(g.getValue().getAsJsonObject(), "userId").equals(drawer) ? g.getValue().getAsJsonObject() : guest;
            }
            JsonObject winner = new JsonObject();
            winner.addProperty("phone", user != null ? str(user, "mobilephone") : guest != null ? str(guest, "phone") : "");
            winner.addProperty("name", user != null ? str(user, "name") : guest != null ? str(guest, "name") : drawer);
            winner.addProperty("awardName", prize);
            lottery.getAsJsonArray("winners").add(winner);
            data.addProperty("awardName", prize);
        }
        return result(0, "success", data);
    }
}
