// Stand-in for the camera's firmware upload endpoint (the camera itself cannot be had): a small
// HTTP server on 127.0.0.1 that takes the multipart POST AirUploadManager.uploadFirmwareToCamera
// sends, checks it, and stores the firmware file it carries in a folder. The app finds it through
// the setting camera_firmware_upload_url (AirCamera.getFirmwareUploadUrl).
// Run alone: java ... com.melsatra.stubdevice.CameraFirmwareEndpoint [port] [folder]
package com.melsatra.stubdevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraFirmwareEndpoint {

    public static final String PATH = "/upload";

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File mFolder;
    private final List<File> mReceived = Collections.synchronizedList(new ArrayList<File>());
    private HttpServer mServer;

    public CameraFirmwareEndpoint(File folder) {
        mFolder = folder;
    }

    /**
     * Listens on 127.0.0.1; port 0 picks a free one.
     */
    public synchronized void start(int port) throws IOException {
        mFolder.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUploadUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /** The firmware files stored so far, oldest first. */
    public List<File> getReceived() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "POST only");
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) {
                reply(exchange, 400, "multipart boundary missing");
                return;
            }
            String boundary = contentType.substring(b + "boundary=".length()).trim();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String lengthHeader = exchange.getRequestHeaders().getFirst("Content-Length");
            if (lengthHeader != null && Long.parseLong(lengthHeader.trim()) != body.length) {
                reply(exchange, 400, "body shorter than announced");
                return;
            }
            byte[] open = ("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] close = ("\r\n--" + boundary + "--").getBytes(StandardCharsets.UTF_8);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            int headersStart = indexOf(body, open, 0);
            int headersEnd = headersStart < 0 ? -1 : indexOf(body, blank, headersStart);
            int dataEnd = headersEnd < 0 ? -1 : indexOf(body, close, headersEnd);
            if (headersStart != 0 || dataEnd < 0) {
                reply(exchange, 400, "not a multipart body");
                return;
            }
            String headers = new String(body, open.length, headersEnd - open.length, StandardCharsets.UTF_8);
            Matcher m = FILENAME.matcher(headers);
            String name = m.find() ? new File(m.group(1)).getName() : "firmware.bin";
            if (name.isEmpty()) {
                name = "firmware.bin";
            }
            File target = new File(mFolder, name);
            try (OutputStream os = new FileOutputStream(target)) {
                os.write(body, headersEnd + blank.length, dataEnd - headersEnd - blank.length);
            }
            mReceived.add(target);
            reply(exchange, 200, "stored " + name + " (" + target.length() + " bytes)");
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File folder = new File(args.length > 1 ? args[1] : "camera-firmware");
        CameraFirmwareEndpoint endpoint = new CameraFirmwareEndpoint(folder);
        endpoint.start(port);
        System.out.println("camera firmware endpoint at " + endpoint.getUploadUrl() + ", storing into " + folder.getAbsolutePath());
    }
}
