// Stand-in for the game's records server (the scripts /php/CB_GET.php, CB_INS.php and CB_UPD.php
// that recordutilsCB posts its form-encoded records to). It listens on this machine only, keeps one
// row per player in memory (display name, VC and the 21 values) and answers each post with one line:
//   CB_GET  the player's row as one JSON object with "Usuario", or nothing for an unknown player;
//   CB_INS  inserts or replaces the player's row, and answers 1;
//   CB_UPD  replaces the row found by username, else by username2, renames it to username2 when
//           given, and answers 1 (0 when there is no such row).
// A post that lacks a value, or whose value is no number, answers 0 and changes nothing.
// Run: java -cp target/classes servidor.ServidorRecords 8080
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServidorRecords {

    static final String[] CAMPOS = {"PJF", "PGF", "PPF", "PJD", "PGD", "PPD", "PJ", "PG", "PP",
            "MejTmpF", "PerTmpF", "MejMovF", "PerMovF", "MejTmpD", "PerTmpD", "MejMovD", "PerMovD",
            "MejTmp", "PerTmp", "MejMov", "PerMov"};

    // username -> row: playername, VC and the 21 values, in CAMPOS order
    private final Map<String, Map<String, String>> filas = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer servidor = new ServidorRecords().iniciar(Integer.parseInt(args[0]));
        System.out.println("ServidorRecords en http://127.0.0.1:" + servidor.getAddress().getPort());
    }

    /** Starts listening on 127.0.0.1 at the given port (0 picks a free one). */
    public HttpServer iniciar(int puerto) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/php/", new HttpHandler() {
            public void handle(HttpExchange intercambio) throws IOException {
                String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> formulario = formulario(cuerpo);
                String ruta = intercambio.getRequestURI().getPath();
                String respuesta;
                if (ruta.equals("/php/CB_GET.php")) respuesta = get(formulario);
                else if (ruta.equals("/php/CB_INS.php")) respuesta = ins(formulario);
                else if (ruta.equals("/php/CB_UPD.php")) respuesta = upd(formulario);
                else respuesta = null;
                if (respuesta == null) {
                    intercambio.sendResponseHeaders(404, -1);
                } else {
                    byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
                    intercambio.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                    try (OutputStream salida = intercambio.getResponseBody()) {
                        salida.write(bytes);
                    }
                }
                intercambio.close();
            }
        });
        servidor.start();
        return servidor;
    }

    /** Reads a form-encoded body (key=value pairs joined with &). */
    public static Map<String, String> formulario(String cuerpo) {
        Map<String, String> campos = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return campos;
    }

    public synchronized String get(Map<String, String> formulario) {
        String usuario = formulario.get("username");
        Map<String, String> fila = usuario == null ? null : filas.get(usuario);
        if (fila == null) {
            return "";
        }
        StringBuilder json = new StringBuilder("{\"Usuario\":\"").append(textoJson(usuario)).append('"');
        for (String campo : CAMPOS) {
            json.append(",\"").append(campo).append("\":").append(fila.get(campo));
        }
        return json.append('}').toString();
    }

    public synchronized String ins(Map<String, String> formulario) {
        Map<String, String> fila = fila(formulario);
        if (fila == null || formulario.get("username") == null) {
            return "0";
        }
        filas.put(formulario.get("username"), fila);
        return "1";
    }

    public synchronized String upd(Map<String, String> formulario) {
        Map<String, String> fila = fila(formulario);
        String usuario = formulario.get("username");
        String usuario2 = formulario.get("username2");
        boolean renombra = usuario2 != null && !usuario2.isEmpty();
        if (fila == null) {
            return "0";
        }
        if (usuario == null || !filas.containsKey(usuario)) {
            usuario = renombra && filas.containsKey(usuario2) ? usuario2 : null;
        }
        if (usuario == null) {
            return "0";
        }
        filas.remove(usuario);
        filas.put(renombra ? usuario2 : usuario, fila);
        return "1";
    }

    // The stored row of a post, or null when a value is missing or no whole number.
    private static Map<String, String> fila(Map<String, String> formulario) {
        Map<String, String> fila = new LinkedHashMap<>();
        fila.put("playername", formulario.getOrDefault("playername", ""));
        fila.put("VC", formulario.getOrDefault("VC", ""));
        for (String campo : CAMPOS) {
            try {
                fila.put(campo, Long.toString(Long.parseLong(formulario.get(campo))));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return fila;
    }

    private static String textoJson(String texto) {
        StringBuilder salida = new StringBuilder();
        for (char c : texto.toCharArray()) {
            if (c == '"' || c == '\\') salida.append('\\').append(c);
            else if (c < 0x20) salida.append(String.format("\\u%04x", (int) c));
            else salida.append(c);
        }
        return salida.toString();
    }
}
