// Stand-in for the school portal (school-portal.example): a small HTTP server answering from accounts.tsv
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class SchoolPortal {

    // login id, password, StudId, StudentName, ClassName, SectionName, InstName
    private final List<String[]> students;
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    public SchoolPortal(Path accounts) throws IOException {
        students = Files.readAllLines(accounts).stream().map(line -> line.split("\t")).toList();
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), answer = "[{\"ServiceStatus\":\"100\"}]";
        Map<String, String> query = new TreeMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
        }
        if (path.startsWith("/mw/user/")) {
            answer = "<h1>" + path.substring(9) + "</h1>";
        } else if ("1".equals(query.get("sid"))) {
            StringJoiner json = new StringJoiner(",", "[", "]");
            for (String[] row : students)
                if (row[0].equals(query.get("loginid")) && row[1].equals(query.get("loginpwd")))
                    json.add(String.format("{\"ServiceStatus\":\"100\",\"LogInId\":\"%s\",\"StudId\":\"%s\",\"StudentName\":\"%s\","
                            + "\"ClassName\":\"%s\",\"SectionName\":\"%s\",\"InstName\":\"%s\"}", row[0], row[2], row[3], row[4], row[5], row[6]));
            answer = json.length() > 2 ? json.toString() : "[{\"ServiceStatus\":\"101\"}]";
        } else if ("16".equals(query.get("sid"))) {
            registrations.add(query);
            System.out.println("registered " + query);
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new SchoolPortal(Path.of("stubs/portal/accounts.tsv")).start(Integer.parseInt(args[0]));
    }
}
