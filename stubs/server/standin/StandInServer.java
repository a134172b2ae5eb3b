// Stand-in for the app's servers, on 127.0.0.1 (the JDK's HTTP server), for the tests and the start:
//   GET  /config         the remote-config values: BASE_URL (the templates API) and ServerURL (the upload)
//   POST /api/templates  {"code":"200","Data":[...]}: the template records of data/templates.json, their
//                        image file names turned into URLs of this server
//   GET  /files/NAME     an image of data/ or an uploaded one
//   POST /upload         multipart/form-data: stores the "original_image" part and answers
//                        {"file": url, "processed_image": url}. Removing a photo's background cannot be
//                        done here, so the processed image is the stored image itself.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Pattern IMAGE_NAME = Pattern.compile("\"([\\w.-]+\\.png)\"");
    private final HttpServer http;
    private final File data;
    private final File uploads;

    public StandInServer(File data) throws IOException {
        this.data = data;
        uploads = Files.createTempDirectory("uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/config", exchange -> answer(exchange, 200, "application/json",
                ("{\"BASE_URL\": \"" + url() + "api/\", \"ServerURL\": \"" + url() + "upload\"}").getBytes(StandardCharsets.UTF_8)));
        http.createContext("/api/templates", this::templates);
        http.createContext("/files/", this::file);
        http.createContext("/upload", this::upload);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void templates(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String records = Files.readString(new File(data, "templates.json").toPath());
        Matcher names = IMAGE_NAME.matcher(records);
        String body = "{\"code\":\"200\",\"Data\":" + names.replaceAll("\"" + url() + "files/$1\"") + "}";
        answer(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(uploads, name).exists() ? new File(uploads, name) : new File(data, name);
        if (file.isFile()) {
            answer(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher header = Pattern.compile("name=\"original_image\"; filename=\"([\\w.-]+)\"").matcher(part);
            if (headerEnd < 0 || !header.find() || header.start() > headerEnd) {
                continue;
            }
            String name = System.currentTimeMillis() + "-" + header.group(1);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Files.write(new File(uploads, name).toPath(), content);
            String stored = url() + "files/" + name;
            answer(exchange, 200, "application/json",
                    ("{\"file\": \"" + stored + "\", \"processed_image\": \"" + stored + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 400, "application/json", "{\"error\": \"no original_image\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
