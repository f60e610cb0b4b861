package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Small working replacement for the videocache library's proxy (com.danikula:videocache is not served),
 * with only the members this app calls. A local HTTP server on 127.0.0.1: a proxy URL names the remote
 * video; the first request fetches it whole into the cache directory, every request is then served from
 * there (with "Range: bytes=N-"); the oldest files go when the count or size limit is passed. A video that
 * is already cached is handed back as a file:// URL, a URL that is not http(s) as it is.
 */
public class HttpProxyCacheServer {

  private static final String TAG = "HttpProxyCacheServer";

  private final File cacheDir;
  private final int maxFilesCount;
  private final long maxSize;
  private final ServerSocket serverSocket;

  private HttpProxyCacheServer(Builder builder) throws IOException {
    cacheDir = builder.cacheDir;
    maxFilesCount = builder.maxFilesCount;
    maxSize = builder.maxSize;
    if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
      throw new IOException("cannot create " + cacheDir);
    }
    serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(this::acceptRequests, TAG);
    thread.setDaemon(true);
    thread.start();
  }

  public String getProxyUrl(String url) {
    if (isCached(url)) {
      return Uri.fromFile(cacheFile(url)).toString();
    }
    if (!url.startsWith("http")) {
      return url;
    }
    try {
      return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
    } catch (IOException e) {
      return url;
    }
  }

  public boolean isCached(String url) {
    return cacheFile(url).isFile();
  }

  private File cacheFile(String url) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
      return new File(cacheDir, String.format(Locale.US, "%032x", new BigInteger(1, digest)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private void acceptRequests() {
    while (!serverSocket.isClosed()) {
      try {
        Socket socket = serverSocket.accept();
        new Thread(() -> serve(socket), TAG).start();
      } catch (IOException e) {
        Log.w(TAG, "accept failed", e);
      }
    }
  }

  /** Answers one GET /<encoded url> request from the cached copy. */
  private void serve(Socket socket) {
    try (Socket s = socket) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      String[] request = String.valueOf(reader.readLine()).split(" ");
      long offset = 0;
      for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
        String lower = line.toLowerCase(Locale.US);
        if (lower.startsWith("range: bytes=")) {
          offset = Long.parseLong(lower.substring(13, lower.indexOf('-')).trim());
        }
      }
      OutputStream out = s.getOutputStream();
      File file;
      try {
        file = fetch(URLDecoder.decode(request[1].substring(1), "UTF-8"));
      } catch (IOException | RuntimeException e) {
        Log.w(TAG, "fetch failed", e);
        out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        return;
      }
      long length = file.length();
      offset = Math.min(offset, length);
      String head = offset > 0
          ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n"
          : "HTTP/1.1 200 OK\r\n";
      out.write((head + "Accept-Ranges: bytes\r\nContent-Length: " + (length - offset)
          + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      try (InputStream in = new FileInputStream(file)) {
        in.skip(offset);
        copy(in, out);
      }
      out.flush();
    } catch (IOException e) {
      Log.w(TAG, "serve failed", e);
    }
  }

  /** The cached copy of url, fetched first when there is none. */
  private synchronized File fetch(String url) throws IOException {
    // The whole file is downloaded before serve writes a byte, and fetch is synchronized, so a
    // request for any URL waits for whatever download is running. The videocache library streams
    // to the player while it is still downloading.
    File file = cacheFile(url);
    if (!file.isFile()) {
      File part = new File(cacheDir, file.getName() + ".download");
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
        copy(in, out);
      } finally {
        connection.disconnect();
      }
      if (!part.renameTo(file)) {
        throw new IOException("cannot store " + file);
      }
    }
    file.setLastModified(System.currentTimeMillis());
    trim();
    return file;
  }

  /** Deletes the least recently used files until the count and size limits hold. */
  private void trim() {
    File[] files = cacheDir.listFiles(f -> f.isFile() && !f.getName().endsWith(".download"));
    if (files == null) {
      return;
    }
    List<File> lru = new ArrayList<>(Arrays.asList(files));
    lru.sort(Comparator.comparingLong(File::lastModified));
    long size = 0;
    for (File f : lru) {
      size += f.length();
    }
    while (lru.size() > 1 && (lru.size() > maxFilesCount || size > maxSize)) {
      File oldest = lru.remove(0);
      size -= oldest.length();
      oldest.delete();
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
      out.write(buffer, 0, n);
    }
  }

  public static final class Builder {
    private File cacheDir;
    /**
     * With no limits set, trim never deletes anything here, while the library's builder defaults
     * to a 512 MB total size limit.
     */
    private int maxFilesCount = Integer.MAX_VALUE;
    private long maxSize = Long.MAX_VALUE;

    public Builder(Context context) {
      cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public Builder cacheDirectory(File dir) {
      cacheDir = dir;
      return this;
    }

    public Builder maxCacheFilesCount(int count) {
      maxFilesCount = count;
      return this;
    }

    public Builder maxCacheSize(long bytes) {
      maxSize = bytes;
      return this;
    }

    /** Starts the proxy; throws IllegalStateException when it cannot. */
    public HttpProxyCacheServer build() {
      try {
        return new HttpProxyCacheServer(this);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
