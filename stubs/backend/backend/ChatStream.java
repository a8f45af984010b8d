package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AI writer (a language model can't be had here): the answer is a short draft
 * built from the user's message, streamed as server-sent events in pieces the app joins. Each
 * answer costs one point; the checks answer with the app's codes 1011 (not logged in), 1012 (no
 * message), 1013 (no points) and 1014 (unreadable request).
 */
public class ChatStream {
    public static final int COST = 1;

    static void serve(Backend backend, HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            String user;
            String message;
            try {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                user = request.has("id_user") ? request.get("id_user").getAsString() : "";
                JsonArray messages = JsonParser.parseString(request.get("msg_json").getAsString()).getAsJsonArray();
                JsonElement last = messages.size() == 0 ? null : messages.get(messages.size() - 1);
                message = last == null || !last.getAsJsonObject().has("content") ? "" : last.getAsJsonObject().get("content").getAsString().trim();
            } catch (RuntimeException e) {
                send(out, "1014");
                return;
            }
            Store.User account = backend.store.users.get(user);
            if (account == null) {
                send(out, "1011");
            } else if (message.isEmpty()) {
                send(out, "1012");
            } else if (account.jifen < COST) {
                send(out, "1013");
            } else {
                account.jifen -= COST;
                PayEndpoints.logAllowance(backend.store, account, "-" + COST + "积分", "AI写作");
                List<String> pieces = pieces(answer(message));
                for (int i = 0; i < pieces.size(); i++) {
                    send(out, json(i + 1, false, pieces.get(i)));
                }
                send(out, json(pieces.size() + 1, true, ""));
            }
        }
    }

    /** A draft on the user's subject: the message itself, framed as an opening, body and close. */
    static String answer(String message) {
        String subject = message.replaceAll("[?？。!！]+$", "");
        return "关于“" + subject + "”，可以这样写：先点明主题，再讲清它和听众的关系，最后一句话收尾，呼应开头。";
    }

    private static List<String> pieces(String text) {
        List<String> pieces = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 8) {
            pieces.add(text.substring(i, Math.min(text.length(), i + 8)));
        }
        return pieces;
    }

    private static String json(int id, boolean end, String result) {
        Map<String, Object> event = new HashMap<>();
        event.put("sentence_id", id);
        event.put("is_end", end);
        event.put("result", result);
        return new Gson().toJson(event);
    }

    private static void send(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
