package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The backend stand-in's state, in memory. */
public class Store {
    /** The app version this backend offers, and its package, served from the media folder. */
    public String latestVersion = "1.0.0";
    public String downloadName = "update.apk";
    /** Channels whose start shows no consent dialogs or splash ad (showYinsi 0). */
    public final List<String> quietChannels = new ArrayList<>();

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final List<Map<String, String>> activations = new ArrayList<>();

    /** Favourite voices by user. */
    public final Map<String, java.util.Set<String>> favourites = new ConcurrentHashMap<>();
    /** Words synthesised by user and day ("uuid yyyy-MM-dd"). */
    public final Map<String, Integer> wordsByDay = new ConcurrentHashMap<>();
    /** The users' single-voice dubbing records, newest last. */
    public final List<Record> records = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The users' multi-speaker dubbing records, newest last. */
    public final List<DuoRecord> duoRecords = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** One multi-speaker dubbing: its paragraphs and the joined audio. */
    public static class DuoRecord {
        public String uuid = UUID.randomUUID().toString().replace("-", "");
        public String id_user;
        public transient String user;
        public List<Map<String, Object>> peiyin_info = new ArrayList<>();
        public String py_path;
        public int py_state = 1;
        public String create_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** The users' text-to-video jobs, newest last. */
    public final List<VideoEndpoints.VideoLog> videoLogs = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Music the users uploaded: each is kept in the media folder as bgm_<uuid>.mp3. */
    public final List<UserMusic> userMusic = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Which menu entries were used, "user come_from". */
    public final List<String> useLog = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** One dubbing: py_state 1 while it is being made, 2 when done, 3 when it failed. */
    public static class Record {
        public String uuid = UUID.randomUUID().toString().replace("-", "");
        public transient String user;
        public String py_text;
        public String py_path;
        public String id_peiyin_yuan;
        public String name_dubber;
        public String desc_dubber;
        public String img_dubber = "";
        public String speech_rate;
        public String pitch_rate;
        public String volume;
        public String qingxu_name;
        public int words_up;
        public int is_shoucang;
        public int py_state = 1;
        public String create_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    public static class UserMusic {
        public String uuid = UUID.randomUUID().toString().replace("-", "");
        public String user;
        public String title;
        public int seconds;
    }

    /** An order: made unpaid; only a completed payment marks it paid, and none can complete here. */
    public static class Order {
        public String orderNo;
        public String user;
        public String plan;
        public String method;
        public boolean paid;
        public long created = System.currentTimeMillis();
    }

    /** When each user's lifetime-plan offer ends. */
    public final Map<String, Long> offerEnds = new ConcurrentHashMap<>();
    public final List<Order> orders = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Changes of the users' points and words, newest last. */
    public final List<Map<String, Object>> allowanceLog = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static class User {
        public String uuid = UUID.randomUUID().toString().replace("-", "");
        public String phone = "";
        public String nick_name = "";
        public String wechat_photo = "";
        public String openid = "";
        public String unionid = "";
        /** Paid membership: set only by a completed payment (none can complete here). */
        public int is_member;
        public String time_to = "";
        public int member_type;
        /** Points (spent by AI writing) and bought words (spent by synthesis past the free words). */
        public int jifen;
        public int zishu;
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        User user = new User();
        user.phone = phone;
        user.nick_name = "用户" + phone.substring(phone.length() - 4);
        users.put(user.uuid, user);
        return user;
    }

    public User userByUnionid(String unionid, String openid) {
        for (User user : users.values()) {
            if (unionid.equals(user.unionid)) {
                return user;
            }
        }
        User user = new User();
        user.unionid = unionid;
        user.openid = openid;
        users.put(user.uuid, user);
        return user;
    }
}
