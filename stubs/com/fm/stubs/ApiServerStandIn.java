/*
 * STAND-IN for the remote API server of the player (the host FmApiClient talks to), which can't be had
 * here. It is a small HTTP+JSON server on this machine (com.sun.net.httpserver) that serves the data of a
 * folder given at its start:
 *
 *   place.json       GET  /place               the place (address, point_name, place_id)
 *   config.json      GET  /config              app version, update file, service flags
 *   ads.json         GET  /ads, /ads/tracks    {"ads": [ScheduledAd...], "tracks": [TrackInfo...]}
 *   playlists.json   GET  /playlists, /playlists/{id}/tracks
 *                                              [{"id", "name", "like_count", "tracks": [TrackInfo...]}]
 *   limit.txt        GET  /playlists/limit     the most playlists a schedule may use (a number)
 *   schedule.json    {"schedule": {...}, "view_settings": {...}, "draft": {"schedule", "view_settings"}}:
 *                    the schedule on air and, while one is saved and not published, the draft
 *                    GET  /schedule            the draft if there is one, else the schedule on air (the editor)
 *                    GET  /schedule/published  the schedule on air (the player)
 *                    POST /schedule            keeps the schedule it is sent (json_schedule, json_settings)
 *                                              as the draft, and writes it back to the file
 *                    POST /schedule/publish    puts the draft on air and writes it back
 *   orders.json      GET  /orders              the guests' orders not handed out yet, each order once (none
 *                                              without the file): [{"id", "vip": 0|1, "track": TrackInfo}]
 *   files/           GET  /files/{path}        track files, covers (files/covers/{playlistId}.png), updates
 *                    POST /settings/quality    keeps the reported audio quality (in memory)
 *
 * The licence check (POST /license/check) and the key-by-code exchange (POST /auth/code) ALWAYS refuse
 * with an error text: this stand-in never accepts a licence. The SMS request (POST /auth/phone) answers as
 * a sign-in stand-in would: success, and nothing is sent to anybody.
 *
 * Start by hand: java ... com.fm.stubs.ApiServerStandIn <port> <data folder>   (port 0 = a free port)
 * From a test:   ApiServerStandIn.start(0, folder) ... getPort() ... stop()
 */
package com.fm.stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServerStandIn
{
    public static final String LICENSE_REFUSAL_TEXT = "Лицензионный ключ не найден";
    public static final String CODE_REFUSAL_TEXT = "Код подтверждения не найден";

    private static final String PLACE_FILE = "place.json";
    private static final String CONFIG_FILE = "config.json";
    private static final String ADS_FILE = "ads.json";
    private static final String PLAYLISTS_FILE = "playlists.json";
    private static final String LIMIT_FILE = "limit.txt";
    private static final String SCHEDULE_FILE = "schedule.json";
    private static final String ORDERS_FILE = "orders.json";
    private static final String FILES_FOLDER = "files";
    private static final String DRAFT = "draft";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataFolder;
    private final ObjectMapper mapper;

    private final Object lock = new Object();
    /** The schedule on air with the draft, if any (read from schedule.json at the start). */
    private ObjectNode schedule;
    /** The audio quality last reported, null while none was. */
    private volatile String quality = null;
    /** The ids of the orders handed out so far. */
    private final Set<String> handedOutOrderIds = new HashSet<>();

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.err.println("Usage: ApiServerStandIn <port> <data folder>");
            System.exit(2);
            return;
        }
        ApiServerStandIn standIn = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("API server stand-in: http://localhost:" + standIn.getPort() + " serving "
                + standIn.dataFolder.toAbsolutePath());
    }

    /**
     * Starts the stand-in on this machine (the loopback address) at the port (0 = a free one), serving the folder.
     */
    public static ApiServerStandIn start(int port, Path dataFolder) throws IOException
    {
        ApiServerStandIn standIn = new ApiServerStandIn(port, dataFolder);
        standIn.server.start();
        return standIn;
    }

    private ApiServerStandIn(int port, Path dataFolder) throws IOException
    {
        if (!Files.isDirectory(dataFolder))
        {
            throw new IOException("No data folder: " + dataFolder.toAbsolutePath());
        }
        this.dataFolder = dataFolder.toAbsolutePath().normalize();
        this.mapper = new ObjectMapper();
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.mapper.enable(SerializationFeature.INDENT_OUTPUT);
        this.schedule = readSchedule();

        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newFixedThreadPool(4);
        this.server.setExecutor(executor);
        this.server.createContext("/", this::handle);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The audio quality last reported (null while none was).
     */
    public String getReportedQuality()
    {
        return quality;
    }




    /* Dispatch Region */

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/"))
            {
                path = path.substring(0, path.length() - 1);
            }

            if (method.equals("GET"))
            {
                handleGet(exchange, path);
            }
            else if (method.equals("POST"))
            {
                handlePost(exchange, path);
            }
            else
            {
                sendError(exchange, 405, "Method not allowed: " + method);
            }
        }
        catch (BadRequest ex)
        {
            sendJson(exchange, 400, refusal(ex.getMessage()));
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            sendError(exchange, 500, "Stand-in failure: " + ex);
        }
        finally
        {
            exchange.close();
        }
    }

    private void handleGet(HttpExchange exchange, String path) throws IOException
    {
        if (path.startsWith("/files/"))
        {
            sendFile(exchange, path.substring("/files/".length()));
            return;
        }
        switch (path)
        {
            case "/place":
            case "/config":
                sendJson(exchange, 200, readJsonFile(path.equals("/place") ? PLACE_FILE : CONFIG_FILE));
                return;
            case "/ads":
                sendJson(exchange, 200, arrayOrEmpty(readJsonFile(ADS_FILE).get("ads")));
                return;
            case "/ads/tracks":
                sendJson(exchange, 200, arrayOrEmpty(readJsonFile(ADS_FILE).get("tracks")));
                return;
            case "/playlists":
                sendJson(exchange, 200, describePlaylists());
                return;
            case "/orders":
                sendJson(exchange, 200, handOutNewOrders());
                return;
            case "/playlists/limit":
                sendJson(exchange, 200, describeLimit());
                return;
            case "/schedule":
            case "/schedule/published":
                synchronized (lock)
                {
                    boolean draft = path.equals("/schedule") && schedule.has(DRAFT);
                    ObjectNode answer = (draft ? schedule.get(DRAFT) : schedule).deepCopy();
                    answer.remove(DRAFT);
                    answer.put("success", 1);
                    sendJson(exchange, 200, answer);
                }
                return;
            default:
                break;
        }
        if (path.matches("/playlists/-?\\d+/tracks"))
        {
            long id = Long.parseLong(path.split("/")[2]);
            JsonNode playlist = findPlaylist(id);
            if (playlist == null)
            {
                sendError(exchange, 404, "No playlist " + id);
                return;
            }
            sendJson(exchange, 200, arrayOrEmpty(playlist.get("tracks")));
            return;
        }
        sendError(exchange, 404, "Unknown: GET " + path);
    }

    private void handlePost(HttpExchange exchange, String path) throws IOException
    {
        JsonNode body = readBody(exchange);
        switch (path)
        {
            case "/license/check":
                // never accepts a licence key
                sendJson(exchange, 200, refusal(LICENSE_REFUSAL_TEXT));
                return;
            case "/auth/code":
                // never gives a key for a code
                sendJson(exchange, 200, refusal(CODE_REFUSAL_TEXT));
                return;
            case "/auth/phone":
                requireText(body, "phone");
                // sign-in stand-in: answers as if the SMS was sent; nothing is sent
                sendJson(exchange, 200, success());
                return;
            case "/schedule":
                changeSchedule(body);
                sendJson(exchange, 200, success());
                return;
            case "/schedule/publish":
                synchronized (lock)
                {
                    JsonNode draft = schedule.remove(DRAFT);
                    if (draft != null)
                    {
                        schedule.setAll((ObjectNode) draft);
                    }
                    writeSchedule();
                }
                sendJson(exchange, 200, success());
                return;
            case "/settings/quality":
                quality = requireText(body, "quality");
                sendJson(exchange, 200, success());
                return;
            default:
                sendError(exchange, 404, "Unknown: POST " + path);
        }
    }

    /* Dispatch Region End */




    /* Data Region */

    /**
     * The user's playlists as the client reads them: {"playlist": {id, name, count_content, duration},
     * "likeCount", "tracks"} with the count and the length worked out from the tracks.
     */
    private ArrayNode describePlaylists() throws IOException
    {
        ArrayNode result = JsonNodeFactory.instance.arrayNode();
        for (JsonNode playlist : arrayOrEmpty(readJsonFile(PLAYLISTS_FILE)))
        {
            ArrayNode tracks = arrayOrEmpty(playlist.get("tracks"));
            long duration = 0;
            for (JsonNode track : tracks)
            {
                duration += track.path("duration_sec").asLong(0);
            }
            ObjectNode description = JsonNodeFactory.instance.objectNode();
            description.put("id", playlist.path("id").asInt());
            description.put("name", playlist.path("name").asText(""));
            description.put("count_content", tracks.size());
            description.put("duration", duration);

            ObjectNode entry = JsonNodeFactory.instance.objectNode();
            entry.set("playlist", description);
            entry.put("likeCount", playlist.path("like_count").asInt(0));
            entry.set("tracks", tracks);
            result.add(entry);
        }
        return result;
    }

    private JsonNode findPlaylist(long id) throws IOException
    {
        for (JsonNode playlist : arrayOrEmpty(readJsonFile(PLAYLISTS_FILE)))
        {
            if (playlist.path("id").asLong(Long.MIN_VALUE) == id)
            {
                return playlist;
            }
        }
        return null;
    }

    private ArrayNode handOutNewOrders() throws IOException
    {
        ArrayNode result = JsonNodeFactory.instance.arrayNode();
        if (!Files.isRegularFile(dataFolder.resolve(ORDERS_FILE)))
        {
            return result;
        }
        synchronized (lock)
        {
            for (JsonNode order : arrayOrEmpty(readJsonFile(ORDERS_FILE)))
            {
                if (handedOutOrderIds.add(order.path("id").asText()))
                {
                    result.add(order);
                }
            }
        }
        return result;
    }

    private ObjectNode describeLimit() throws IOException
    {
        String text = Files.readString(requireFile(LIMIT_FILE), StandardCharsets.UTF_8).trim();
        int limit;
        try
        {
            limit = Integer.parseInt(text);
        }
        catch (NumberFormatException ex)
        {
            throw new IOException(LIMIT_FILE + " does not hold a number: " + text, ex);
        }
        ObjectNode answer = success();
        answer.put("limit", limit);
        return answer;
    }

    /**
     * Keeps the sent schedule as the draft: json_schedule is {"0": [blocks], ... "6": [...]}, json_settings
     * is {"view_settings": {"0": {"ranges": [...]}, ...}}. Each block must name playlists of the user.
     */
    private void changeSchedule(JsonNode body) throws IOException
    {
        JsonNode newSchedule = parseEmbeddedJson(requireText(body, "json_schedule"), "json_schedule");
        JsonNode settings = parseEmbeddedJson(requireText(body, "json_settings"), "json_settings");
        if (!newSchedule.isObject())
        {
            throw new BadRequest("json_schedule is not an object");
        }
        JsonNode viewSettings = settings.get("view_settings");
        if (viewSettings == null || !viewSettings.isObject())
        {
            throw new BadRequest("json_settings has no view_settings");
        }
        checkBlocks(newSchedule);

        synchronized (lock)
        {
            ObjectNode draft = schedule.putObject(DRAFT);
            draft.set("schedule", newSchedule);
            draft.set("view_settings", viewSettings);
            writeSchedule();
        }
    }

    private void checkBlocks(JsonNode newSchedule) throws IOException
    {
        Set<Long> knownIds = new HashSet<>();
        for (JsonNode playlist : arrayOrEmpty(readJsonFile(PLAYLISTS_FILE)))
        {
            knownIds.add(playlist.path("id").asLong());
        }
        Iterator<Map.Entry<String, JsonNode>> days = newSchedule.fields();
        while (days.hasNext())
        {
            Map.Entry<String, JsonNode> day = days.next();
            if (!day.getKey().matches("[0-6]") || !day.getValue().isArray())
            {
                throw new BadRequest("Bad day in json_schedule: " + day.getKey());
            }
            for (JsonNode block : day.getValue())
            {
                if (!block.path("range").asText("").matches("\\d+;\\d+"))
                {
                    throw new BadRequest("Bad range in json_schedule: " + block.path("range").asText(""));
                }
                for (JsonNode id : arrayOrEmpty(block.get("ids")))
                {
                    if (!knownIds.contains(id.asLong()))
                    {
                        throw new BadRequest("Неизвестный плейлист: " + id.asText());
                    }
                }
            }
        }
    }

    private ObjectNode readSchedule() throws IOException
    {
        Path file = dataFolder.resolve(SCHEDULE_FILE);
        ObjectNode result;
        if (Files.isRegularFile(file))
        {
            JsonNode node = mapper.readTree(file.toFile());
            if (!node.isObject())
            {
                throw new IOException(SCHEDULE_FILE + " is not a JSON object");
            }
            result = (ObjectNode) node;
        }
        else
        {
            result = JsonNodeFactory.instance.objectNode();
        }
        if (!result.path("schedule").isObject())
        {
            result.set("schedule", JsonNodeFactory.instance.objectNode());
        }
        if (!result.path("view_settings").isObject())
        {
            result.set("view_settings", JsonNodeFactory.instance.objectNode());
        }
        result.remove("success");
        return result;
    }

    /** Called under lock. */
    private void writeSchedule() throws IOException
    {
        Path file = dataFolder.resolve(SCHEDULE_FILE);
        Path tmp = dataFolder.resolve(SCHEDULE_FILE + ".tmp");
        mapper.writeValue(tmp.toFile(), schedule);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    private JsonNode readJsonFile(String name) throws IOException
    {
        return mapper.readTree(requireFile(name).toFile());
    }

    private Path requireFile(String name) throws IOException
    {
        Path file = dataFolder.resolve(name);
        if (!Files.isRegularFile(file))
        {
            throw new IOException("The data folder has no " + name);
        }
        return file;
    }

    /* Data Region End */




    /* HTTP Region */

    private void sendFile(HttpExchange exchange, String encodedPath) throws IOException
    {
        String relative = URLDecoder.decode(encodedPath.replace("+", "%2B"), StandardCharsets.UTF_8);
        Path root = dataFolder.resolve(FILES_FOLDER).normalize();
        Path file = root.resolve(relative).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file))
        {
            sendError(exchange, 404, "No file: " + relative);
            return;
        }
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp3") ? "audio/mpeg"
                : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        long size = Files.size(file);
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        if (size > 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                Files.copy(file, out);
            }
        }
    }

    private JsonNode readBody(HttpExchange exchange) throws IOException
    {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody())
        {
            bytes = in.readAllBytes();
        }
        if (bytes.length == 0)
        {
            return JsonNodeFactory.instance.objectNode();
        }
        try
        {
            return mapper.readTree(bytes);
        }
        catch (IOException ex)
        {
            throw new BadRequest("The body is not JSON");
        }
    }

    private JsonNode parseEmbeddedJson(String text, String name)
    {
        try
        {
            return mapper.readTree(text);
        }
        catch (IOException ex)
        {
            throw new BadRequest(name + " is not JSON");
        }
    }

    private static String requireText(JsonNode body, String field)
    {
        JsonNode value = body.get(field);
        if (value == null || value.isNull() || value.asText().isEmpty())
        {
            throw new BadRequest("No " + field + " in the request");
        }
        return value.asText();
    }

    private void sendJson(HttpExchange exchange, int status, JsonNode answer) throws IOException
    {
        byte[] bytes = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /**
     * A failure that is not an answer of the API (no "success" field), so the client reports a connection
     * error.
     */
    private void sendError(HttpExchange exchange, int status, String text)
    {
        try
        {
            ObjectNode answer = JsonNodeFactory.instance.objectNode();
            answer.put("error", text);
            sendJson(exchange, status, answer);
        }
        catch (IOException ex)
        {
            // the client went away
        }
    }

    private static ObjectNode success()
    {
        ObjectNode answer = JsonNodeFactory.instance.objectNode();
        answer.put("success", 1);
        return answer;
    }

    private static ObjectNode refusal(String errorText)
    {
        ObjectNode answer = JsonNodeFactory.instance.objectNode();
        answer.put("success", 0);
        answer.put("error_text", errorText);
        return answer;
    }

    private static ArrayNode arrayOrEmpty(JsonNode node)
    {
        return node != null && node.isArray() ? (ArrayNode) node : JsonNodeFactory.instance.arrayNode();
    }

    private static class BadRequest extends RuntimeException
    {
        BadRequest(String message)
        {
            super(message);
        }
    }

    /* HTTP Region End */
}
