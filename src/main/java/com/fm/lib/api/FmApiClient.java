/*
 * Turns each server command into one HTTP exchange: newRequest builds the request with the base
 * URL, the Accept header and the session key; sendJson sends it and parses the JSON answer;
 * convert maps the tree onto a model type. The mapper and the session key are fetched from
 * Provider.getAppWrapper() on every request, so a key stored after the client was built is sent
 * with the next call. Commands that have a checked refusal exception read success and error_text
 * themselves. For that to work, sendJson passes a non-2xx answer through when it is an object with
 * "success". downloadFileCommand skips sendJson and streams the body straight into a file.
 */
package com.fm.lib.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fm.core.ChangeScheduleResponse;
import com.fm.core.ConfigSetting;
import com.fm.core.GetCodeByPhoneResponse;
import com.fm.core.GetKeyByCodeResponse;
import com.fm.core.GetScheduleResponse;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.PublishScheduleResponse;
import com.fm.core.ScheduledAd;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.lib.api.model.LicenseCheckResponse;
import com.fm.lib.api.model.OrderInfo;
import com.fm.lib.api.model.PlaceInfoResponse;
import com.fm.lib.api.model.PrivateSession;
import com.fm.lib.api.model.TrackInfo;
import com.fm.lib.app.Provider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Client of the API server: every command is an HTTP request with a JSON body and a JSON answer, sent to
 * the base URL given at construction (Config.getApiBaseUrl()). The key of the private session, if there is
 * one, goes in the header X-License-Key.
 * <p>
 * A failed exchange (no connection, a time-out, an error status, an unreadable answer) is thrown as the
 * unchecked {@link ApiConnectionException}, so callers show the connection error. A refusal the server
 * explains (success != 1 with error_text) is thrown as the command's own checked exception where the
 * command has one.
 */
public class FmApiClient
{
    public static final String LICENSE_KEY_HEADER = "X-License-Key";

    /**
     * The connect time-out is set on the shared HttpClient; the other two are set on each request,
     * with file downloads given far longer than JSON commands.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(30);
    private static final Duration DOWNLOAD_TIMEOUT = Duration.ofMinutes(10);
    /**
     * One buffer per download; progress is reported at most once per read into it.
     */
    private static final int DOWNLOAD_BUFFER_BYTES = 64 * 1024;

    /**
     * Shown when the server refuses but sends no error_text, or sends a blank one.
     */
    private static final String DEFAULT_LICENSE_ERROR_TEXT = "Лицензионный ключ не принят сервером";
    private static final String DEFAULT_PHONE_ERROR_TEXT = "Не удалось отправить СМС с кодом";
    private static final String DEFAULT_CODE_ERROR_TEXT = "Код не принят сервером";

    private final String baseUrl;
    /**
     * A single client is shared by all commands; Redirect.NORMAL follows redirects except from
     * HTTPS to HTTP.
     */
    private final HttpClient httpClient;

    /**
     * baseUrl as Config.getApiBaseUrl() gives it: trimmed, without a trailing slash.
     */
    public FmApiClient(String baseUrl)
    {
        // Every path starts with "/" and is appended as is, so a trailing slash here would produce
        // "//" in each URL.
        this.baseUrl = baseUrl;
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(CONNECT_TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    /* Commands Region */

    /**
     * Asks whether the licence key is valid. A refusal is thrown as LicenseKeyException with the server's
     * text.
     */
    public LicenseCheckResponse checkLicenseKeyCommand(String key) throws LicenseKeyException
    {
        ObjectNode body = getMapper().createObjectNode();
        body.put("key", key);
        JsonNode answer = sendJson("POST", "/license/check", body);
        LicenseCheckResponse response = convert(answer, LicenseCheckResponse.class);
        // The answer is mapped before success is checked, so a refusal whose fields can't be
        // mapped fails as ApiConnectionException instead of LicenseKeyException.
        if (response.success != 1)
        {
            throw new LicenseKeyException(textOrDefault(response.error_text, DEFAULT_LICENSE_ERROR_TEXT));
        }
        return response;
    }

    /**
     * Asks the server to send a sign-in code by SMS to the phone ("7" and ten digits).
     */
    public GetCodeByPhoneResponse getCodeByPhoneCommand(String phone) throws GetCodeByPhoneNumberException
    {
        ObjectNode body = getMapper().createObjectNode();
        body.put("phone", phone);
        JsonNode answer = sendJson("POST", "/auth/phone", body);
        // A missing or non-numeric success counts as 0, so such an answer is treated as a refusal.
        if (getSuccess(answer) != 1)
        {
            throw new GetCodeByPhoneNumberException(textOrDefault(getErrorText(answer), DEFAULT_PHONE_ERROR_TEXT));
        }
        return convert(answer, GetCodeByPhoneResponse.class);
    }

    /**
     * Exchanges the SMS code for the licence key of the place.
     */
    public GetKeyByCodeResponse getKeyByCodeCommand(String smsCode) throws GetKeyByCodeException
    {
        ObjectNode body = getMapper().createObjectNode();
        body.put("code", smsCode);
        JsonNode answer = sendJson("POST", "/auth/code", body);
        if (getSuccess(answer) != 1)
        {
            throw new GetKeyByCodeException(textOrDefault(getErrorText(answer), DEFAULT_CODE_ERROR_TEXT));
        }
        return convert(answer, GetKeyByCodeResponse.class);
    }

    public PlaceInfoResponse getPlaceInfoCommand()
    {
        // No success check here: a non-2xx object with "success" that sendJson passes through is
        // mapped like a normal answer.
        return convert(sendJson("GET", "/place", null), PlaceInfoResponse.class);
    }

    /**
     * The schedule for the editor: the draft saved last, else the one on air; the blocks of every weekday
     * and the day-part settings.
     */
    public GetScheduleResponse getScheduleCommand()
    {
        return convert(sendJson("GET", "/schedule", null), GetScheduleResponse.class);
    }

    /**
     * The schedule on air: the one published last, without a draft saved since.
     */
    public GetScheduleResponse getPublishedScheduleCommand()
    {
        return convert(sendJson("GET", "/schedule/published", null), GetScheduleResponse.class);
    }

    /**
     * The playlists the user may put into the schedule.
     */
    public List<PlaylistInScheduleEdit> getUserPlaylistsCommand()
    {
        List<PlaylistInScheduleEdit> result = convert(sendJson("GET", "/playlists", null),
                new TypeReference<List<PlaylistInScheduleEdit>>() {});
        // sendJson only rejects an empty body, so a literal JSON null maps to null here; the empty
        // list lets callers iterate without a null check.
        return result == null ? new ArrayList<>() : result;
    }

    public List<TrackInfo> getPlaylistTracksCommand(long playlistId)
    {
        List<TrackInfo> result = convert(sendJson("GET", "/playlists/" + playlistId + "/tracks", null),
                new TypeReference<List<TrackInfo>>() {});
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * The most playlists the schedule may use, as text (e.g. "10").
     */
    public String getMaxPlaylistsCommand()
    {
        JsonNode answer = sendJson("GET", "/playlists/limit", null);
        // get returns null when the field is absent or the answer is not an object, and isNull
        // catches an explicit null; asText turns a number 10 into "10".
        JsonNode limit = answer.get("limit");
        if (limit == null || limit.isNull())
        {
            // Status 0 because the HTTP exchange itself succeeded and only the content is wrong.
            throw new ApiConnectionException("No limit in the answer of /playlists/limit", 0);
        }
        return limit.asText();
    }

    public ConfigSetting getConfigSettingCommand()
    {
        return convert(sendJson("GET", "/config", null), ConfigSetting.class);
    }

    public List<ScheduledAd> getAdsCommand()
    {
        List<ScheduledAd> result = convert(sendJson("GET", "/ads", null), new TypeReference<List<ScheduledAd>>() {});
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * The tracks the ads play (ScheduledAd.track_id is the id of one of them), with their files.
     */
    public List<TrackInfo> getAdTracksCommand()
    {
        List<TrackInfo> result = convert(sendJson("GET", "/ads/tracks", null), new TypeReference<List<TrackInfo>>() {});
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * The guests' orders the server has not handed out yet, with their tracks' files.
     */
    public List<OrderInfo> getNewOrdersCommand()
    {
        List<OrderInfo> result = convert(sendJson("GET", "/orders", null), new TypeReference<List<OrderInfo>>() {});
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * Saves the schedule (without publishing it). Both arguments are JSON texts: the blocks by weekday and
     * {"view_settings": ...}.
     */
    public ChangeScheduleResponse changeScheduleCommand(String jsonSchedule, String jsonSettings)
    {
        ObjectNode body = getMapper().createObjectNode();
        body.put("json_schedule", jsonSchedule);
        body.put("json_settings", jsonSettings);
        return convert(sendJson("POST", "/schedule", body), ChangeScheduleResponse.class);
    }

    /**
     * Publishes the schedule saved last.
     */
    public PublishScheduleResponse publishScheduleCommand()
    {
        return convert(sendJson("POST", "/schedule/publish", getMapper().createObjectNode()),
                PublishScheduleResponse.class);
    }

    /**
     * Reports the audio quality chosen on this player.
     */
    public void changeQualityCommand(ContentQualityEnum quality)
    {
        ObjectNode body = getMapper().createObjectNode();
        // A null quality is sent as JSON null rather than being left out.
        body.put("quality", quality == null ? null : quality.name());
        JsonNode answer = sendJson("POST", "/settings/quality", body);
        // This command has no checked refusal type, so a refusal surfaces as the unchecked
        // connection error with status 0.
        if (getSuccess(answer) != 1)
        {
            throw new ApiConnectionException("The server did not take the quality: "
                    + textOrDefault(getErrorText(answer), "no reason given"), 0);
        }
    }

    /**
     * Downloads a file the server keeps below /files/ (track files, covers) into target.
     */
    public void downloadFileCommand(String relativeUrl, File target)
    {
        // The no-op callback lets both overloads share one code path.
        downloadFileCommand(relativeUrl, target, (bytes, size) -> {});
    }

    /**
     * Downloads the file as above, straight into target; after each part written, progress is told the
     * bytes so far and the file's size (-1 when the server does not say).
     */
    public void downloadFileCommand(String relativeUrl, File target, BiConsumer<Long, Long> progress)
    {
        String path = relativeUrl == null ? "" : relativeUrl.trim();
        // Strips every leading slash: "//covers/a.jpg" becomes "covers/a.jpg", which is then
        // placed below /files.
        while (path.startsWith("/"))
        {
            path = path.substring(1);
        }
        if (path.isEmpty())
        {
            throw new IllegalArgumentException("Empty file name");
        }
        StringBuilder encoded = new StringBuilder("/files");
        // Each segment is encoded on its own so the slashes between them stay path separators.
        // URLEncoder does form encoding, which writes a space as "+", so that is rewritten to
        // "%20": "my song.mp3" becomes "my%20song.mp3". A real "+" was already encoded as "%2B",
        // so the rewrite does not touch it.
        for (String segment : path.split("/"))
        {
            encoded.append('/').append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
        }

        HttpRequest request = newRequest(encoded.toString(), DOWNLOAD_TIMEOUT).GET().build();
        try
        {
            // Creates any missing parent folders; createDirectories does nothing when they already
            // exist.
            Files.createDirectories(target.toPath().toAbsolutePath().getParent());
            // The body is read as a stream, so a large file is never held in memory as a whole.
            HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
            // The try-with-resources closes the body on every path, including the error-status
            // throw just below, which releases the connection.
            try (InputStream in = response.body())
            {
                // The status is checked before the target is opened, so an error answer leaves an
                // existing file untouched.
                if (response.statusCode() / 100 != 2)
                {
                    throw new ApiConnectionException("HTTP " + response.statusCode() + " for " + encoded,
                            response.statusCode());
                }
                // -1 is passed on to progress when the header is absent.
                long size = response.headers().firstValueAsLong("Content-Length").orElse(-1L);
                // newOutputStream with no options creates the file, or truncates it when it
                // already exists.
                try (OutputStream out = Files.newOutputStream(target.toPath()))
                {
                    byte[] buffer = new byte[DOWNLOAD_BUFFER_BYTES];
                    long done = 0L;
                    // The loop ends when read returns -1 at end of stream.
                    for (int read = in.read(buffer); read >= 0; read = in.read(buffer))
                    {
                        out.write(buffer, 0, read);
                        done += read;
                        // The callback runs on the downloading thread, once per chunk, with the
                        // running total; with a 100000-byte file and full reads it gets 65536 and
                        // then 100000.
                        progress.accept(done, size);
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // Covers connection failures, time-outs and write errors on the target alike, all with
            // status 0.
            throw new ApiConnectionException("Download of " + encoded + " failed: " + ex.getMessage(), 0, ex);
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up can still see it.
            Thread.currentThread().interrupt();
            throw new ApiConnectionException("Download of " + encoded + " interrupted", 0, ex);
        }
    }

    /* Commands Region End */




    /* Transport Region */

    /**
     * Sends one request and returns the JSON answer. An error status is still read when its body is a
     * JSON object with "success" (the server's refusal); anything else fails with ApiConnectionException.
     */
    protected JsonNode sendJson(String method, String path, JsonNode body)
    {
        // Any session key is added here, so JSON commands and downloads send the same headers.
        HttpRequest.Builder builder = newRequest(path, REQUEST_TIMEOUT);
        if (body != null)
        {
            String json;
            try
            {
                json = getMapper().writeValueAsString(body);
            }
            catch (JsonProcessingException ex)
            {
                // Writing a JsonNode built in this class is not a connection failure, so it is not
                // reported as one.
                throw new IllegalStateException(ex);
            }
            // Content-Type is sent only when there is a body; a request without one uses noBody
            // below.
            builder.header("Content-Type", "application/json; charset=utf-8");
            builder.method(method, HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
        }
        else
        {
            builder.method(method, HttpRequest.BodyPublishers.noBody());
        }

        HttpResponse<String> response;
        try
        {
            // The whole body is read into a UTF-8 string before parsing.
            response = httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        }
        catch (IOException ex)
        {
            throw new ApiConnectionException(method + " " + path + " failed: " + ex, 0, ex);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            throw new ApiConnectionException(method + " " + path + " interrupted", 0, ex);
        }

        int status = response.statusCode();
        JsonNode answer = null;
        try
        {
            String text = response.body();
            // A blank body leaves answer null: on 2xx that is the "empty answer" failure below, on
            // an error status it is a plain HTTP error.
            if (text != null && !text.isBlank())
            {
                answer = getMapper().readTree(text);
            }
        }
        catch (JsonProcessingException ex)
        {
            // Parsing comes before the status check, so an HTML error page with 502 fails here as
            // "unreadable answer" carrying status 502.
            throw new ApiConnectionException(method + " " + path + ": HTTP " + status + ", unreadable answer", status, ex);
        }

        if (status / 100 != 2)
        {
            // A 400 with {"success":0,"error_text":"..."} is returned so the command can throw its
            // own refusal; a 500 with any other body fails here.
            if (answer != null && answer.isObject() && answer.has("success"))
            {
                return answer;
            }
            throw new ApiConnectionException(method + " " + path + ": HTTP " + status, status);
        }
        if (answer == null)
        {
            throw new ApiConnectionException(method + " " + path + ": empty answer", status);
        }
        return answer;
    }

    protected HttpRequest.Builder newRequest(String path, Duration timeout)
    {
        // The base URL and the path are joined as text, e.g. the base plus "/place"; URI.create
        // throws IllegalArgumentException when the result is not a valid URI.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(timeout)
                .header("Accept", "application/json");
        // Read on every request, so a newly stored key takes effect without a new client; a null
        // or empty key sends no header.
        String key = getSessionKey();
        if (key != null && !key.isEmpty())
        {
            builder.header(LICENSE_KEY_HEADER, key);
        }
        return builder;
    }

    protected String getSessionKey()
    {
        // getPrivateSession reads its file only once, so this lookup does not touch the disk on
        // each request.
        PrivateSession privateSession = Provider.getAppWrapper().getPrivateSession();
        return privateSession == null ? null : privateSession.key;
    }

    protected ObjectMapper getMapper()
    {
        // The shared mapper, which AppWrapper sets up to ignore unknown properties, so extra
        // server fields do not break mapping.
        return Provider.getAppWrapper().getJacksonMapper();
    }

    protected <T> T convert(JsonNode answer, Class<T> type)
    {
        try
        {
            // Mapping failures become ApiConnectionException with status 0, so callers handle an
            // answer of the wrong shape like any other failed exchange.
            return getMapper().treeToValue(answer, type);
        }
        catch (JsonProcessingException | IllegalArgumentException ex)
        {
            throw new ApiConnectionException("Unexpected answer for " + type.getSimpleName() + ": " + ex.getMessage(), 0, ex);
        }
    }

    protected <T> T convert(JsonNode answer, TypeReference<T> type)
    {
        try
        {
            // Used for generic targets such as List<TrackInfo>, which a Class argument can't
            // express.
            return getMapper().readerFor(type).readValue(answer);
        }
        catch (IOException | IllegalArgumentException ex)
        {
            throw new ApiConnectionException("Unexpected answer: " + ex.getMessage(), 0, ex);
        }
    }

    private static int getSuccess(JsonNode answer)
    {
        JsonNode success = answer.get("success");
        // asInt(0) also gives 0 for a value that isn't numeric, so only a value that reads as 1
        // counts as success.
        return success == null ? 0 : success.asInt(0);
    }

    private static String getErrorText(JsonNode answer)
    {
        JsonNode errorText = answer.get("error_text");
        // An explicit JSON null counts as no text; any other value is taken as text.
        return errorText == null || errorText.isNull() ? null : errorText.asText();
    }

    private static String textOrDefault(String text, String defaultText)
    {
        // A blank text falls back just like a missing one.
        return text == null || text.isBlank() ? defaultText : text;
    }

    /* Transport Region End */




    /* Exceptions Region */

    /**
     * The exchange with the server failed: no connection, a time-out, an error status or an answer that
     * can't be read. statusCode is the HTTP status, or 0 when there was none.
     */
    public static class ApiConnectionException extends RuntimeException
    {
        /**
         * 0 whenever no HTTP status was received or the failure came after a successful exchange.
         */
        private final int statusCode;

        public ApiConnectionException(String message, int statusCode)
        {
            super(message);
            this.statusCode = statusCode;
        }

        public ApiConnectionException(String message, int statusCode, Throwable cause)
        {
            super(message, cause);
            this.statusCode = statusCode;
        }

        public int getStatusCode()
        {
            return statusCode;
        }
    }

    /**
     * Base of the refusals the server explains with a user-facing text.
     */
    public abstract static class ApiRefusalException extends Exception
    {
        /**
         * Kept apart from the message so callers get exactly the server's user-facing text.
         */
        private final String errorText;

        protected ApiRefusalException(String errorText)
        {
            super(errorText);
            this.errorText = errorText;
        }

        public String getErrorText()
        {
            return errorText;
        }
    }

    /** The server refused the licence key. */
    public static class LicenseKeyException extends ApiRefusalException
    {
        public LicenseKeyException(String errorText)
        {
            super(errorText);
        }
    }

    /** The server did not send the SMS code. */
    public static class GetCodeByPhoneNumberException extends ApiRefusalException
    {
        public GetCodeByPhoneNumberException(String errorText)
        {
            super(errorText);
        }
    }

    /** The server did not give a key for the SMS code. */
    public static class GetKeyByCodeException extends ApiRefusalException
    {
        public GetKeyByCodeException(String errorText)
        {
            super(errorText);
        }
    }

    /* Exceptions Region End */
}
